/*
 * Per-contraption collision skip counter and stationary flag that ContraptionFastPhysics reads and
 * writes.
 */
package ru.zalmetra.core.engine;

public interface IFastContraption {
    int mdcore$getPhysicsThrottle();
    void mdcore$setPhysicsThrottle(int throttle);
    boolean mdcore$isStationary();
    void mdcore$setStationary(boolean stationary);
}
