/*
 * Tests the mod's Sable ship optimizations against the shared harness server, driving real
 * sub-level and physics-system objects and reading the optimizer's global counters. Tests set
 * static MdCoreConfig fields or the server's tick-time array directly, and several restore them in
 * finally blocks because every test shares one server and one config. The optimizer counters are
 * cumulative, so tests that read them take a baseline first and assert only on the difference. The
 * sable on/off switch goes through the md command run as an op-level-4 player, so that check also
 * covers the command path.
 */
package ru.zalmetra.core;

import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import java.util.Arrays;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.engine.SableOptimizer;

class SableTest {
    /**
     * Created once per class; building it triggers Harness's static start, so the server is
     * running before any test.
     */
    private static final ServerPlayer OP = Harness.player(Harness.SERVER.overworld(), 4);

    /** Runs of each of the ship's actors over the given physics ticks. */
    private static List<Integer> actorRuns(ServerSubLevel ship, int actors, int ticks) {
        int[] runs = new int[actors];
        for (int a = 0; a < actors; a++) {
            // Each actor bumps only its own slot, and the copy into i is needed because the lambda
            // may capture only an effectively final variable.
            int i = a;
            ship.getPlot().actors.add(s -> runs[i]++);
        }
        // A fresh one-ship container and physics system per call, so counts start at zero; actors
        // stay on the ship afterwards, so callers pass a new ship each time.
        SubLevelContainer container = new ServerSubLevelContainer(1);
        container.getAllSubLevels().add(ship);
        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(Harness.SERVER.overworld());
        for (int i = 0; i < ticks; i++) physics.tick(container);
        return Arrays.stream(runs).boxed().toList();
    }

    /**
     * Every call builds a new ship, so state a test sets on one ship never reaches another.
     */
    private static ServerSubLevel ship() { return new ServerSubLevel(new LevelPlot(new ChunkPos(0, 0))); }

    @Test
    void stationaryUnwatchedShipActorsAreThrottled() {
        Harness.run(OP, "md sable true");
        MdCoreConfig.sableStationaryActorInterval = 3;
        // Only the counter's growth past this baseline is checked.
        long cut = SableOptimizer.getActorsSkipped();
        // With interval 3 over 8 ticks, each of the 2 actors is expected to run only 2 times.
        assertEquals(List.of(2, 2), actorRuns(ship(), 2, 8));
        // 12 skipped runs = 2 actors × (8 ticks − 2 runs).
        assertEquals(12, SableOptimizer.getActorsSkipped() - cut);
        ServerSubLevel moving = ship(), turning = ship(), watched = ship();
        moving.latestLinearVelocity = new Vector3d(0.02, 0, 0);
        turning.latestAngularVelocity = new Vector3d(0, 0.02, 0);
        watched.trackingPlayers.add(new ServerPlayer(Harness.SERVER, Harness.SERVER.overworld(), "w"));
        // Linear speed, turning or one tracking player is each enough to keep the actor running on
        // all 8 ticks.
        for (ServerSubLevel s : List.of(moving, turning, watched)) assertEquals(List.of(8), actorRuns(s, 1, 8));
        // An interval of 0 turns the throttle off even for an idle, unwatched ship.
        MdCoreConfig.sableStationaryActorInterval = 0;
        assertEquals(List.of(8), actorRuns(ship(), 1, 8));
        // Set back to 3 so the next check shows the command switch, not the interval, lifting the
        // throttle.
        MdCoreConfig.sableStationaryActorInterval = 3;
        try {
            Harness.run(OP, "md sable false");
            assertEquals(List.of(8), actorRuns(ship(), 1, 8));
        } finally {
            // In finally so a failed assertion does not leave the optimizer off for the other
            // tests on this server.
            Harness.run(OP, "md sable true");
        }
    }

    @Test
    void substepsFollowServerLoad() {
        MdCoreConfig.sableDynamicSubstepsEnabled = true;
        // The array is faked in place to simulate load, so a copy is kept for restoring.
        long[] times = Harness.SERVER.tickTimesNanos, saved = times.clone();
        SubLevelPhysicsSystem physics = new SubLevelPhysicsSystem(Harness.SERVER.overworld());
        long reduced = SableOptimizer.getSubstepsReduced();
        try {
            // Pairs of milliseconds per tick and the substeps expected on that tick; the same load
            // maps to different counts by history (55 ms gives 2 first but 1 after 70 ms, 45 ms
            // gives 1 after heavy load but 4 after 30 ms), so row order matters.
            int[][] msptToSubsteps = {{55, 2}, {70, 1}, {55, 1}, {45, 1}, {30, 4}, {45, 4}, {70, 1}};
            for (int[] step : msptToSubsteps) {
                // Every slot gets the same value, e.g. 55 ms = 55_000_000 ns, so the whole sample
                // reads as that load.
                Arrays.fill(times, step[0] * 1_000_000L);
                // substepsRun is cumulative, so one tick's substeps are the difference.
                int before = physics.substepsRun;
                physics.tick(new SubLevelContainer(1));
                assertEquals(step[1], physics.substepsRun - before, "at " + step[0] + " ms");
            }
            assertEquals(3, SableOptimizer.getSubstepsReduced() - reduced);
            MdCoreConfig.sableDynamicSubstepsEnabled = false;
            Arrays.fill(times, 10_000_000L);
            physics.tick(new SubLevelContainer(1));
            // With dynamic substeps off, even a light 10 ms tick leaves substepsPerTick at 1, the
            // value the last 70 ms row set.
            assertEquals(1, physics.getConfig().substepsPerTick);
        } finally {
            MdCoreConfig.sableDynamicSubstepsEnabled = true;
            // Copied back element by element because times is the server's own array; reassigning
            // the local would leave the faked values in place.
            System.arraycopy(saved, 0, times, 0, times.length);
        }
    }

    @Test
    void emptyShipWithMassSkipsMassUpdate() {
        MdCoreConfig.sableOptimizationEnabled = true;
        ServerSubLevel empty = ship(), loaded = ship(), massless = ship();
        empty.getMassTracker().mass = 5;
        loaded.getMassTracker().mass = 5;
        loaded.getPlot().getContraptions().add(new Object());
        massless.mergedMass = -1;
        for (ServerSubLevel s : new ServerSubLevel[] {empty, loaded, massless}) s.updateMergedMassData(2);
        assertEquals(0, empty.mergedMass);
        // 10 = tracked mass 5 × the argument 2, while the contentless empty ship ends at 0 despite
        // the same mass.
        assertEquals(10, loaded.mergedMass);
        assertEquals(0, massless.mergedMass);
    }

    @Test
    void fastShipIsSlowedAfterQueuedForces() {
        double cap = MdCoreConfig.sableMaxShipSpeed;
        MdCoreConfig.sableSpeedCapEnabled = true;
        MdCoreConfig.sableMaxShipSpeed = 10;
        try {
            // 30 plus a force of 10 gives 40; with a limit of 10 the result is expected to be
            // 17.5, not the limit itself.
            assertEquals(17.5, speedAfterForces(30, 10), 1e-9);
            // 5 plus 4 gives 9, under the limit, so it passes unchanged.
            assertEquals(9, speedAfterForces(5, 4), 1e-9);
            // A limit of 0 turns the cap off: the full 30 + 10 = 40 remains.
            MdCoreConfig.sableMaxShipSpeed = 0;
            assertEquals(40, speedAfterForces(30, 10), 1e-9);
        } finally {
            MdCoreConfig.sableMaxShipSpeed = cap;
        }
    }

    /**
     * The body starts moving along z and the force is queued along z, so uncapped the resulting
     * speed is the plain sum of the two.
     */
    private static double speedAfterForces(double speed, double force) {
        ServerSubLevel ship = ship();
        RigidBodyHandle body = new RigidBodyHandle();
        body.addLinearAndAngularVelocity(new Vector3d(0, 0, speed), new Vector3d());
        ship.queuedForce.set(0, 0, force);
        ship.applyQueuedForces(null, body, 1);
        return body.getLinearVelocity().length();
    }

    @Test
    void serverContainerRejectsChunksWithoutPlotOrHolder() {
        ServerSubLevelContainer server = new ServerSubLevelContainer(2);
        server.addPlot(0, 0);
        ChunkPos populated = new ChunkPos(1, 1), holderless = new ChunkPos(2, 1), plotless = new ChunkPos(17, 0);
        // Not in bounds until a loaded chunk is registered at that position.
        assertFalse(server.inBounds(populated));
        server.newPopulatedChunk(populated, new LevelChunk(populated));
        assertTrue(server.inBounds(populated));
        assertFalse(server.inBounds(holderless));
        assertFalse(server.inBounds(plotless));
        assertFalse(server.inBounds(new ChunkPos(40, 0)));
        // The base container lacks both checks, so chunks without a plot or a loaded chunk still
        // count as in bounds.
        SubLevelContainer client = new SubLevelContainer(2);
        client.addPlot(0, 0);
        assertTrue(client.inBounds(holderless));
        assertTrue(client.inBounds(plotless));
    }
}
