/*
 * Checks the Create optimizers by ticking block entities and contraption entities by hand and
 * reading their run counters and the optimizers' skip totals, which md status must also print.
 * Switches are flipped through md commands, while interval fields are set on MdCoreConfig directly
 * and set back at the end of a test.
 */
package ru.zalmetra.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ru.zalmetra.core.engine.ActiveFactoryOptimizer.*;
import static ru.zalmetra.core.engine.ContraptionFastPhysics.*;
import static ru.zalmetra.core.engine.KineticSleepEngine.*;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.kinetics.base.*;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;
import com.simibubi.create.content.kinetics.steamEngine.PoweredShaftBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import ru.zalmetra.core.config.MdCoreConfig;

class CreateTest {
    /**
     * A player placed near FAR leaves POS with nobody close, which the contraption and fan tests
     * use to tell watched blocks from deserted ones.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0), FAR = new BlockPos(1000, 64, 0);
    final ServerLevel level = new ServerLevel(Harness.SERVER, Level.OVERWORLD);
    /**
     * The true flag builds the client-side level; entities there are never throttled in these
     * tests.
     */
    final Level client = new Level(Level.OVERWORLD, true);
    final ServerPlayer op = Harness.player(Harness.SERVER.overworld(), 4);

    static int ticks(KineticBlockEntity be, int n) {
        for (int i = 0; i < n; i++) be.tick();
        // ticksRun is the running total of ticks that actually executed, not the count for this
        // call.
        return be.ticksRun;
    }

    static <T extends KineticBlockEntity> T kinetic(T be) {
        // A network id and a nonzero speed make the block entity an active member of a kinetic
        // network.
        be.setNetwork(1L);
        be.setSpeed(16);
        return be;
    }

    String collisions(BlockPos pos, Vec3 motion, int ticks) {
        var c = new AbstractContraptionEntity(null, level);
        c.setPos(pos.getX(), pos.getY(), pos.getZ());
        c.setDeltaMovement(motion);
        for (int i = 0; i < ticks; i++) c.tick();
        return c.entityCollisions + "/" + c.blockCollisions;
    }

    static String cooldownAndAirTicks(EncasedFanBlockEntity fan) {
        fan.setSpeed(16);
        fan.tick();
        return fan.getEntitySearchCooldown() + "/" + fan.airCurrent.ticksRun;
    }

    String status() { return String.join("\n", Harness.run(op, "md status")); }

    @Test
    void idleRelaySleepsWithHeartbeatAndWakesOnChange() {
        Harness.run(op, "md kineticsleep true");
        MdCoreConfig.sleepInterval = 5;
        long skipped = getTotalTicksSkipped();
        var relay = kinetic(new SimpleKineticBlockEntity(level, POS));
        // With sleepInterval 5, 25 ticks run 20 and skip 5, and the next 7 run 2 and skip 5. A
        // speed change and then a network change each wake the relay, so each later batch of 21
        // runs 20 and skips 1, for 5+5+1+1 = 12 skipped.
        assertEquals(20, ticks(relay, 25));
        assertEquals(22, ticks(relay, 7));
        relay.setSpeed(32);
        assertEquals(42, ticks(relay, 21));
        relay.setNetwork(2L);
        assertEquals(62, ticks(relay, 21));
        assertEquals(12, getTotalTicksSkipped() - skipped);
        assertTrue(status().contains("Total: " + getTotalTicksSkipped() + ")"));
        MdCoreConfig.sleepInterval = 20;
    }

    @Test
    void beltsShaftsGeneratorsClientsAndSwitchedOffNeverSleep() {
        Harness.run(op, "md kineticsleep true");
        for (var be : new KineticBlockEntity[] {new BeltBlockEntity(level, POS), new PoweredShaftBlockEntity(level, POS),
                new GeneratingKineticBlockEntity(level, POS), new SimpleKineticBlockEntity(client, POS)}) {
            // Belts, powered shafts, generators and client-side relays run all 30 ticks even with
            // sleep on.
            assertEquals(30, ticks(kinetic(be), 30));
        }
        Harness.run(op, "md kineticsleep false");
        assertEquals(30, ticks(kinetic(new SimpleKineticBlockEntity(level, POS)), 30));
    }

    @Test
    void stationaryDesertedContraptionSkipsCollisions() {
        Harness.run(op, "md contraption true");
        MdCoreConfig.desertedCollisionInterval = 1;
        long skipped = getCollisionsSkipped(), blocks = getBlockChecksSkipped();
        Harness.player(level, 0).setPos(1000, 64, 40);
        // With the only player far away, a still contraption at POS skips every check over 5 ticks
        // and runs just 2 entity checks over 12. Moving, it runs all 6 of both; at FAR, near the
        // player, only block checks are skipped. That makes 5+10 = 15 entity skips and 5+12+6 = 23
        // block skips.
        assertEquals("0/0", collisions(POS, Vec3.ZERO, 5));
        assertEquals("2/0", collisions(POS, Vec3.ZERO, 12));
        assertEquals("6/6", collisions(POS, new Vec3(0.1, 0, 0), 6));
        assertEquals("6/0", collisions(FAR, Vec3.ZERO, 6));
        assertEquals(15, getCollisionsSkipped() - skipped);
        assertEquals(23, getBlockChecksSkipped() - blocks);
        String status = status();
        assertTrue(status.contains("Cached: §a" + getCollisionsSkipped()) && status.contains("Skips: §a" + getBlockChecksSkipped()));
        MdCoreConfig.desertedCollisionInterval = 20;
        Harness.run(op, "md contraption false");
        // Switched off, even a still, deserted contraption runs all 6 of both checks.
        assertEquals("6/6", collisions(POS, Vec3.ZERO, 6));
    }

    @Test
    void factoryThrottlesIdleAirCurrentsAndDesertedFansAndCountsEmptyBelts() {
        Harness.run(op, "md factory true");
        long air = getAirCurrentTicksSkipped(), belts = getBeltTicksSkipped();
        Harness.player(level, 0).setPos(1000, 64, 20);
        var watched = new EncasedFanBlockEntity(level, FAR);
        watched.airCurrent.getCaughtEntities().add(new Entity(null, level));
        var deserted = new EncasedFanBlockEntity(level, POS);
        // A deserted fan gets an entity search cooldown of 20 and skips its air current tick; 21
        // more ticks give it only 2 searches.
        assertEquals("20/0", cooldownAndAirTicks(deserted));
        for (int i = 0; i < 21; i++) deserted.tick();
        assertEquals(2, deserted.entitySearches);
        // A fan near a player that holds a caught entity, and a client-side fan, keep a cooldown
        // of 5 and run the air current.
        assertEquals("5/1", cooldownAndAirTicks(watched));
        assertEquals("5/1", cooldownAndAirTicks(new EncasedFanBlockEntity(client, POS)));
        var belt = new BeltBlockEntity(level, POS);
        belt.tick();
        belt.getInventory().getTransportedItems().add(new ItemStack(Items.STONE, 1));
        // ticksRun reaches 2, so the empty first tick still ran, yet it counts once in the belt
        // skip total; the loaded tick does not.
        assertEquals(2, ticks(belt, 1));
        // The 22 air ticks are 1 from the first deserted call plus 21 from the loop.
        assertEquals(22, getAirCurrentTicksSkipped() - air);
        assertEquals(1, getBeltTicksSkipped() - belts);
        String status = status();
        assertTrue(status.contains("Throttled: §a" + getAirCurrentTicksSkipped()) && status.contains("Skipped: §a" + getBeltTicksSkipped()));
        Harness.run(op, "md factory false");
        assertEquals("5/1", cooldownAndAirTicks(new EncasedFanBlockEntity(level, POS)));
        new BeltBlockEntity(level, POS).tick();
        assertEquals(1, getBeltTicksSkipped() - belts);
        Harness.run(op, "md factory true");
    }
}
