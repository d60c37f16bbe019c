/*
 * Tests whether any living player is near a block position, and keeps three LongAdder counters
 * that callers bump when fan searches, air-current ticks or belt ticks are throttled. The counters
 * only ever grow. getSkippedPerSecond turns their combined total into a rate by comparing it with
 * a snapshot. It takes a new snapshot at most once per second, and it is the only method that uses
 * the three volatile sampling fields.
 */
package ru.zalmetra.core.engine;

import java.util.List;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class ActiveFactoryOptimizer {

    private static final LongAdder FAN_SEARCHES_THROTTLED = new LongAdder();
    private static final LongAdder AIR_CURRENT_TICKS_SKIPPED = new LongAdder();
    private static final LongAdder BELT_TICKS_SKIPPED = new LongAdder();

    /**
     * The sampling window starts at class load, so the first rate covers all time since then.
     */
    private static volatile long lastSampleTime = System.currentTimeMillis();
    private static volatile long lastSkippedSnapshot = 0;
    private static volatile double currentSkippedPerSec = 0;

    private ActiveFactoryOptimizer() {
    }

    /**
     * Squared distances are compared with the block's center, so no square root is taken: a
     * maxDistance of 32 becomes 1024. Null or dead players never count, and a null level gives
     * false.
     */
    public static boolean isPlayerNear(Level level, BlockPos pos, double maxDistance) {
        if (level == null) return false;
        List<? extends Player> players = level.players();
        double maxDistSq = maxDistance * maxDistance;

        double px = pos.getX() + 0.5;
        double py = pos.getY() + 0.5;
        double pz = pos.getZ() + 0.5;

        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            if (p != null && p.isAlive() && p.distanceToSqr(px, py, pz) < maxDistSq) {
                return true;
            }
        }
        return false;
    }

    public static void recordFanSearchThrottled() {
        FAN_SEARCHES_THROTTLED.increment();
    }

    public static void recordAirCurrentSkipped() {
        AIR_CURRENT_TICKS_SKIPPED.increment();
    }

    public static void recordBeltTickSkipped() {
        BELT_TICKS_SKIPPED.increment();
    }

    public static long getFanSearchesThrottled() {
        return FAN_SEARCHES_THROTTLED.sum();
    }

    public static long getAirCurrentTicksSkipped() {
        return AIR_CURRENT_TICKS_SKIPPED.sum();
    }

    public static long getBeltTicksSkipped() {
        return BELT_TICKS_SKIPPED.sum();
    }

    public static double getSkippedPerSecond() {
        long now = System.currentTimeMillis();
        long elapsed = now - lastSampleTime;
        if (elapsed >= 1000) {
            synchronized (ActiveFactoryOptimizer.class) {
                // The time is checked again inside the lock so that only one of several threads
                // arriving together moves the window. For example, a total of 1500 now, a snapshot
                // of 900 and 1200 ms elapsed give 600 / 1.2 = 500 per second. Until a full second
                // has passed, the previous rate is returned unchanged.
                if (now - lastSampleTime >= 1000) {
                    long current = AIR_CURRENT_TICKS_SKIPPED.sum() + BELT_TICKS_SKIPPED.sum() + FAN_SEARCHES_THROTTLED.sum();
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
