package ru.zalmetra.core.engine;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.steamEngine.PoweredShaftBlockEntity;

import java.util.concurrent.atomic.LongAdder;

import net.minecraft.world.level.Level;

import ru.zalmetra.core.config.MdCoreConfig;

/**
 * Kinetic Sleep Engine — puts idle kinetic block entities to sleep.
 *
 * How it works:
 * 1. Every tick, each relay's {@link ISleepingKinetic#mdcore$getSleepTicks()}
 *    is incremented.
 * 2. When sleepTicks >= 20, the relay is eligible for sleep.
 * 3. Every sleep interval ticks it is allowed one heartbeat tick, after which
 *    the counter returns to 20.
 * 4. BeltBlockEntity, PoweredShaftBlockEntity and GeneratingKineticBlockEntity
 *    are never allowed to sleep.
 * 5. Speed updates, dirty networks, missing networks and overstress wake the
 *    entity up immediately.
 */
public final class KineticSleepEngine {

    private static final LongAdder TICKS_SKIPPED = new LongAdder();
    private static final LongAdder HEARTBEAT_TICKS = new LongAdder();

    // Skipped-ticks-per-second sampling
    private static volatile long lastSampleTime = System.currentTimeMillis();
    private static volatile long lastSkippedSnapshot = 0L;
    private static volatile double currentSkippedPerSec = 0.0;

    private KineticSleepEngine() {}

    /**
     * Returns {@code true} if the tick of the given kinetic block entity should be skipped.
     */
    public static boolean shouldSkipTick(KineticBlockEntity be, ISleepingKinetic sleeper) {
        if (!MdCoreConfig.kineticSleepEnabled) return false;
        Level level = be.getLevel();
        // A missing level or the client side never skips, so only the server tick is ever
        // throttled.
        if (level == null || level.isClientSide) return false;

        // Conditions that always force waking up:
        // speed changed, network changed, not in a kinetic network,
        // overstressed, or one of the excluded types.
        if (be.updateSpeed
                || be.networkDirty
                || !be.hasNetwork()
                || be.isOverStressed()
                || be instanceof BeltBlockEntity
                || be instanceof PoweredShaftBlockEntity
                || be instanceof GeneratingKineticBlockEntity) {
            sleeper.mdcore$wakeUp();
            return false;
        }

        if (!sleeper.mdcore$isRelay()) {
            return false; // Non-relay kinetics always process fully (safe default)
        }

        // Minimum activity window before sleeping starts
        int current = sleeper.mdcore$getSleepTicks();
        // The first 20 ticks after the counter starts at or below 20 always run in full before any
        // skipping begins.
        if (current < 20) {
            sleeper.mdcore$setSleepTicks(current + 1);
            return false; // still "awake"
        }

        // End of the sleep interval — do a heartbeat tick
        int interval = Math.max(5, MdCoreConfig.sleepInterval);
        // With interval 5, counts 20 to 24 are skipped and 25 runs as a heartbeat and resets to
        // 20, so one tick in six runs while asleep.
        if (current >= 20 + interval) {
            sleeper.mdcore$setSleepTicks(20); // reset to beginning of sleepable phase
            HEARTBEAT_TICKS.increment();
            return false; // don't skip this one
        }

        // We are sleeping — skip processing
        sleeper.mdcore$setSleepTicks(current + 1);
        TICKS_SKIPPED.increment();
        return true;
    }

    /**
     * Wakes the given sleeper up immediately; {@code null} is ignored.
     */
    public static void wakeUp(ISleepingKinetic sleeper) {
        if (sleeper != null) {
            sleeper.mdcore$wakeUp();
        }
    }

    public static long getTotalTicksSkipped() { return TICKS_SKIPPED.sum(); }
    public static long getTotalHeartbeats() { return HEARTBEAT_TICKS.sum(); }

    /**
     * Returns approximate skipped ticks per second (sampled once per second).
     * Safe to call from any thread.
     */
    public static double getSkippedPerSecond() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastSampleTime;
        if (elapsed >= 1000L) {
            synchronized (KineticSleepEngine.class) {
                // Re-checked under the lock so that callers who passed the first check together
                // take only one sample.
                if (now - lastSampleTime >= 1000L) {
                    long currentTotal = TICKS_SKIPPED.sum();
                    long delta = currentTotal - lastSkippedSnapshot;
                    double seconds = elapsed / 1000.0;
                    // For example, 3000 skipped ticks over 1500 ms gives 2000 per second.
                    currentSkippedPerSec = delta / seconds;
                    lastSkippedSnapshot = currentTotal;
                    lastSampleTime = now;
                }
            }
        }
        // Between samples the last computed rate is returned; it is 0.0 until the first full
        // second has passed.
        return currentSkippedPerSec;
    }
}
