package ru.zalmetra.core.engine;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.server.MinecraftServer;

import org.joml.Vector3d;
import org.joml.Vector3dc;

import ru.zalmetra.core.config.MdCoreConfig;

/**
 * Sable Sub-Level Physics Optimization Engine.
 */
public final class SableOptimizer {

    private static final LongAdder ACTORS_SKIPPED = new LongAdder();
    private static final LongAdder ACTORS_TICKED = new LongAdder();
    private static final LongAdder SUBSTEPS_REDUCED = new LongAdder();
    private static final LongAdder MASS_UPDATES_SKIPPED = new LongAdder();
    private static final LongAdder SPEED_CAPPED = new LongAdder();

    private static final Vector3dc ZERO_ANGULAR = new Vector3d(0, 0, 0);

    /**
     * Per-actor throttle counters for stationary ship actor ticks.
     * Maps actor → ticks since its last tick; weak, so removed actors drop out.
     */
    private static final Map<BlockEntitySubLevelActor, Integer> ACTOR_THROTTLE_MAP = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The configured (default) substep count saved on first dynamic adjustment.
     */
    private static volatile int configuredSubsteps = -1;

    private SableOptimizer() {}

    // -------------------------------------------------------------------------
    //  BlockEntityActor Throttle for Stationary Ships
    // -------------------------------------------------------------------------

    /**
     * Determines whether the given actor's tick on the given sub-level
     * should be skipped.
     */
    public static boolean shouldSkipActorTick(
            ServerSubLevel subLevel,
            BlockEntitySubLevelActor actor) {

        if (!MdCoreConfig.sableOptimizationEnabled) {
            ACTORS_TICKED.increment();
            return false;
        }

        // Always full-speed when players are tracking the sub-level
        Collection<?> trackingPlayers = subLevel.getTrackingPlayers();
        // Sub-levels watched by any player are never throttled.
        if (trackingPlayers != null && !trackingPlayers.isEmpty()) {
            ACTORS_TICKED.increment();
            return false;
        }

        // Check if the ship is moving
        Vector3dc linearVel = subLevel.latestLinearVelocity;
        Vector3dc angularVel = subLevel.latestAngularVelocity;
        // A squared length under 0.0001 means a speed under 0.01 per tick counts as stationary.
        boolean stationaryLinear = linearVel == null || linearVel.lengthSquared() < 0.0001;
        boolean stationaryAngular = angularVel == null || angularVel.lengthSquared() < 0.0001;
        boolean isStationary = stationaryLinear && stationaryAngular;

        if (!isStationary) {
            ACTORS_TICKED.increment();
            return false;
        }

        // If the sub-level has no UUID, full speed
        UUID uuid = subLevel.getUniqueId();
        if (uuid == null) {
            ACTORS_TICKED.increment();
            return false;
        }

        // With interval N, counter values 0 to N-1 skip and N ticks and resets, so one actor tick
        // runs in N+1; N of 0 or less never skips.
        int interval = MdCoreConfig.sableStationaryActorInterval;
        int counter = ACTOR_THROTTLE_MAP.getOrDefault(actor, 0);

        if (counter < interval) {
            ACTOR_THROTTLE_MAP.put(actor, counter + 1);
            ACTORS_SKIPPED.increment();
            return true;
        } else {
            ACTOR_THROTTLE_MAP.put(actor, 0);
            ACTORS_TICKED.increment();
            return false;
        }
    }

    // -------------------------------------------------------------------------
    //  Dynamic Physics Substeps
    // -------------------------------------------------------------------------

    /**
     * Called before each physics tick.
     *
     * Measures MSPT (ms per server tick) and reduces the number of physics
     * substeps to 1 or 2 when the server is overloaded, restoring the
     * configured value once it recovers.
     */
    public static void onPrePhysicsTick(SubLevelPhysicsSystem physicsSystem) {
        if (!MdCoreConfig.sableDynamicSubstepsEnabled) return;

        // Save the originally configured value on first call
        if (configuredSubsteps < 0) {
            // Captured on the first call, before this method has lowered it, so it can be restored
            // later.
            configuredSubsteps = physicsSystem.getConfig().substepsPerTick;
        }

        MinecraftServer server = physicsSystem.getLevel().getServer();
        if (server == null) return;

        double mspt = server.getAverageTickTimeNanos() / 1_000_000.0;
        // 50 ms is the full budget of one tick at 20 ticks per second.
        boolean isOverloaded = mspt > 50.0;

        if (isOverloaded) {
            // Aggressive reduction if severely lagged (> 65ms)
            if (physicsSystem.getConfig().substepsPerTick > 1) {
                // Above 65 ms substeps drop to 1, between 50 and 65 ms to 2; the counter rises on
                // every call where the value was above 1.
                physicsSystem.getConfig().substepsPerTick = mspt > 65.0 ? 1 : 2;
                SUBSTEPS_REDUCED.increment();
            }
        } else if (mspt < 40.0) {
            // Restore to originally configured value when MSPT recovers
            if (configuredSubsteps > 0) {
                // Between 40 and 50 ms nothing changes, so the value does not flip back and forth
                // around the threshold.
                physicsSystem.getConfig().substepsPerTick = configuredSubsteps;
            }
        }
    }

    // -------------------------------------------------------------------------
    //  Mass Tracker Update Skip (Empty Ships)
    // -------------------------------------------------------------------------

    /**
     * Returns true if the mass tracker update should be skipped for an empty
     * (no Create contraptions) sub-level that already has its mass calculated.
     */
    public static boolean shouldSkipMassUpdate(ServerSubLevel subLevel) {
        if (!MdCoreConfig.sableOptimizationEnabled) return false;

        // Only sub-levels without contraptions whose mass is already positive are skipped; a mass
        // of 0 still updates.
        if (subLevel.getPlot() != null && subLevel.getPlot().getContraptions().isEmpty()) {
            if (subLevel.getMassTracker() != null && subLevel.getMassTracker().getMass() > 0) {
                MASS_UPDATES_SKIPPED.increment();
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    //  Speed Cap
    // -------------------------------------------------------------------------

    /**
     * If the sub-level speed exceeds {@link MdCoreConfig#sableMaxShipSpeed},
     * the part of the speed above the cap is cut to a quarter.
     */
    public static void enforceSpeedCap(ServerSubLevel subLevel, RigidBodyHandle handle) {
        if (!MdCoreConfig.sableSpeedCapEnabled) return;
        // A cap of zero or less turns the speed cap off.
        if (MdCoreConfig.sableMaxShipSpeed <= 0) return;
        if (handle == null) return;

        try {
            Vector3dc vel = handle.getLinearVelocity();
            if (vel == null) return;

            double maxSpeed = MdCoreConfig.sableMaxShipSpeed;
            double speedSq = vel.lengthSquared();

            // Squares are compared, so the square root is taken only when the cap is exceeded.
            if (speedSq > (maxSpeed * maxSpeed)) {
                double speed = Math.sqrt(speedSq);
                double factor = 0.25;
                // For example, cap 10 and speed 30 give 10 + 20 × 0.25 = 15, a scale of 0.5.
                double targetSpeed = maxSpeed + (speed - maxSpeed) * factor;
                double scale = targetSpeed / speed;

                Vector3d nextVel = new Vector3d(
                        vel.x() * scale, vel.y() * scale, vel.z() * scale);

                // The change is applied as a velocity delta; the zero angular vector leaves
                // rotation unchanged.
                handle.addLinearAndAngularVelocity(
                        new Vector3d(nextVel.x() - vel.x(), nextVel.y() - vel.y(), nextVel.z() - vel.z()),
                        ZERO_ANGULAR
                );
                SPEED_CAPPED.increment();
            }
        } catch (Throwable ignore) {
            // Velocity could not be read or changed; leave it as is
        }
    }

    // -------------------------------------------------------------------------
    //  Statistics
    // -------------------------------------------------------------------------

    public static long getActorsSkipped()       { return ACTORS_SKIPPED.sum(); }
    public static long getActorsTicked()        { return ACTORS_TICKED.sum(); }
    public static long getSubstepsReduced()     { return SUBSTEPS_REDUCED.sum(); }
    public static long getSpeedCapped()         { return SPEED_CAPPED.sum(); }
    public static long getMassUpdatesSkipped()  { return MASS_UPDATES_SKIPPED.sum(); }
}
