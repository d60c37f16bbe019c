/*
 * Declares sleep-tick accessors, a wake-up call and a relay query.
 */
package ru.zalmetra.core.engine;

public interface ISleepingKinetic {
    int mdcore$getSleepTicks();
    void mdcore$setSleepTicks(int ticks);
    void mdcore$wakeUp();
    boolean mdcore$isRelay();
}
