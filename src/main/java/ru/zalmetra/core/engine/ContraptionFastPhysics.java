/*
 * Decides, on each call on the server, whether a contraption entity's collision pass can be
 * skipped, and only for entities that implement IFastContraption. Position change and motion
 * decide whether the contraption is stationary. A stationary one with no living player within 48
 * blocks has its collisions skipped except on a periodic call, tracked by a counter stored on the
 * entity through the interface. Skipped and executed passes, and block-check skips reported from
 * elsewhere, feed LongAdder counters. getSkippedPerSecond turns the skipped-collision total into a
 * rate once per second.
 */
package ru.zalmetra.core.engine;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;

import java.util.List;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import ru.zalmetra.core.config.MdCoreConfig;

public final class ContraptionFastPhysics {

    private static final LongAdder COLLISIONS_SKIPPED = new LongAdder();
    private static final LongAdder COLLISIONS_EXECUTED = new LongAdder();
    private static final LongAdder BLOCK_CHECKS_SKIPPED = new LongAdder();

    private static volatile long lastSampleTime = System.currentTimeMillis();
    private static volatile long lastSkippedSnapshot = 0;
    private static volatile double currentSkippedPerSec = 0;

    private ContraptionFastPhysics() {
    }

    public static boolean shouldSkipCollision(AbstractContraptionEntity contraption) {
        if (!MdCoreConfig.contraptionFastPhysicsEnabled) return false;
        Level level = contraption.level();
        if (level == null || level.isClientSide) return false;

        if (!(contraption instanceof IFastContraption fast)) return false;

        Vec3 pos = contraption.position();
        Vec3 prevPos = contraption.getPrevPositionVec();

        // With no previous position the distance defaults to 1.0, which counts as moving.
        double distSq = prevPos != null ? pos.distanceToSqr(prevPos) : 1.0;
        Vec3 motion = contraption.getDeltaMovement();
        double motionSq = motion != null ? motion.lengthSqr() : 0.0;

        // Both squared thresholds of 0.00001 correspond to roughly 0.003 blocks, so only near-zero
        // movement counts as stationary.
        boolean isStationary = distSq < 0.00001 && motionSq < 0.00001;

        fast.mdcore$setStationary(isStationary);

        // Movement or a nearby player resets the counter, so skipping starts again from zero once
        // the contraption is idle and deserted.
        if (!isStationary) {
            fast.mdcore$setPhysicsThrottle(0);
            COLLISIONS_EXECUTED.increment();
            return false;
        }

        List<? extends Player> players = level.players();
        double maxDistSq = 48.0 * 48.0;

        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            if (p != null && p.isAlive() && p.distanceToSqr(pos.x, pos.y, pos.z) < maxDistSq) {
                fast.mdcore$setPhysicsThrottle(0);
                COLLISIONS_EXECUTED.increment();
                return false;
            }
        }

        // The interval is at least 5 whatever the config says. With 5, the counter climbs from 0
        // to 5 over five skipped calls; the sixth call finds 5, resets it to 0 and runs, so
        // collisions run once every six calls.
        int targetInterval = Math.max(5, MdCoreConfig.desertedCollisionInterval);
        int throttle = fast.mdcore$getPhysicsThrottle();
        if (throttle < targetInterval) {
            fast.mdcore$setPhysicsThrottle(throttle + 1);
            COLLISIONS_SKIPPED.increment();
            return true;
        }

        fast.mdcore$setPhysicsThrottle(0);
        COLLISIONS_EXECUTED.increment();
        return false;
    }

    public static void recordBlockCheckSkipped() {
        BLOCK_CHECKS_SKIPPED.increment();
    }

    public static long getCollisionsSkipped() {
        return COLLISIONS_SKIPPED.sum();
    }

    public static long getCollisionsExecuted() {
        return COLLISIONS_EXECUTED.sum();
    }

    public static long getBlockChecksSkipped() {
        return BLOCK_CHECKS_SKIPPED.sum();
    }

    public static double getSkippedPerSecond() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastSampleTime;
        if (elapsed >= 1000) {
            synchronized (ContraptionFastPhysics.class) {
                if (now - lastSampleTime >= 1000) {
                    // Only skipped collisions enter this rate; executed passes and block-check
                    // skips do not.
                    long current = COLLISIONS_SKIPPED.sum();
                    double sec = elapsed / 1000.0;
                    currentSkippedPerSec = (current - lastSkippedSnapshot) / sec;
                    lastSkippedSnapshot = current;
                    lastSampleTime = now;
                }
            }
        }
        return currentSkippedPerSec;
    }
}
