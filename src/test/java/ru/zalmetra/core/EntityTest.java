/*
 * Runs whole server ticks while forcing the recorded tick times, so the optimizers see a chosen
 * load. It checks the entity sweep, distant-mob AI throttling, natural-spawn gating and the
 * radiation listener throttle. Everything created through add is discarded after each test, and
 * restore writes back the settings the tests change.
 */
package ru.zalmetra.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.*;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.nuclearteam.createnuclear.RadiationCapability;

import org.junit.jupiter.api.*;

import ru.zalmetra.core.config.MdCoreConfig;

class EntityTest {
    static final ServerLevel OW = Harness.SERVER.overworld();
    final List<Entity> mine = new ArrayList<>();

    static void tick(int n, long ms) {
        for (int i = 0; i < n; i++) {
            // Every slot of the tick-time array holds ms before each server tick, e.g. 50 ms per
            // tick.
            Arrays.fill(Harness.SERVER.tickTimesNanos, ms * 1_000_000L);
            Harness.SERVER.tickServer();
        }
    }

    <T extends Entity> T add(T e, double x) {
        e.setPos(x, 64, 8);
        mine.add(e);
        // Players are positioned and tracked but not added with addFreshEntity.
        if (!(e instanceof ServerPlayer)) OW.addFreshEntity(e);
        return e;
    }

    Mob mob(double x) { return add(new Mob(EntityType.ZOMBIE, OW), x); }

    List<ItemEntity> items(double x, int old, int young) {
        return IntStream.range(0, old + young).mapToObj(i -> {
            ItemEntity it = add(new ItemEntity(OW, 0, 0, 0, new ItemStack(Items.STONE, 1)), x);
            // The first old items get ages 400, 401, and so on, and the rest get age 100.
            it.age = i < old ? 400 + i : 100;
            return it;
        }).toList();
    }

    static List<Boolean> removed(List<? extends Entity> list) { return list.stream().map(Entity::isRemoved).toList(); }

    @AfterEach
    void restore() {
        mine.stream().filter(e -> !e.isRemoved()).forEach(Entity::discard);
        MdCoreConfig.entityOptimizationEnabled = MdCoreConfig.radiationThrottleEnabled = true;
        MdCoreConfig.maxItemsPerChunk = 48;
        MdCoreConfig.maxMobsPerDimension = 450;
        MdCoreConfig.radiationThrottleInterval = 10;
        tick(1, 0);
    }

    @Test
    void sweepRemovesOldItemsStaleArrowsAndEchoes() {
        MdCoreConfig.entityOptimizationEnabled = true;
        MdCoreConfig.maxItemsPerChunk = 4;
        // Each group has its own chunk: x 160008, 160024 and 160040 fall in chunks 10000, 10001
        // and 10002. With maxItemsPerChunk 4, the 20-item chunk holds 5 old items and the 18-item
        // chunk holds one.
        List<ItemEntity> full = items(160_008, 5, 15), young = items(160_024, 1, 17);
        int x = 160_040;
        AbstractArrow stale = add(new AbstractArrow(OW), x), owned = add(new AbstractArrow(OW), x);
        Entity fresh = add(new AbstractArrow(OW), x), other = add(new Entity(EntityType.ARROW, OW), x);
        EntityType echoType = EntityType.register(ResourceLocation.fromNamespaceAndPath("alexsmobs", "cachalot_echo"));
        Entity echo = add(new Entity(echoType, OW), x), newEcho = add(new Entity(echoType, OW), x);
        stale.tickCount = owned.tickCount = other.tickCount = 601;
        echo.tickCount = 81;
        owned.owner = other;
        for (int i = 0; i < 40 && !stale.isRemoved(); i++) tick(1, 0);
        // Only the unowned arrow aged 601 and the echo aged 81 go; the owned arrow, the fresh one,
        // the plain entity of arrow type and the new echo stay.
        assertEquals(List.of(true, false, false, false, true, false), removed(List.of(stale, owned, fresh, other, echo, newEcho)));
        // In the crowded chunk the four old items aged 401 to 404 go, while the one aged 400 and
        // the young items stay; the other chunk loses exactly one item.
        assertEquals(List.of(false, true, true, true, true, false), removed(full.subList(0, 6)));
        assertEquals(1, Collections.frequency(removed(young), true));
    }

    @Test
    void distantMobAiRunsOneTickInFour() {
        MdCoreConfig.entityOptimizationEnabled = true;
        MdCoreConfig.mobActivationRange = 36;
        ServerPlayer player = add(Harness.player(OW, 0), 320_000);
        Mob named = mob(320_100), persistent = mob(320_100), targeting = mob(320_100), airborne = mob(320_100);
        TamableAnimal tamed = add(new TamableAnimal(EntityType.ZOMBIE, OW), 320_100);
        named.customName = "n";
        persistent.persistenceRequired = true;
        targeting.target = player;
        airborne.setOnGround(false);
        tamed.tame = true;
        List<Mob> all = List.of(mob(320_100), mob(320_030), mob(320_020), named, persistent, targeting, airborne, tamed,
                add(new AbstractVillager(EntityType.ZOMBIE, OW), 320_100));
        for (long ms : new long[] {0, 50}) {
            tick(1, ms);
            // Counters are cleared after one tick at the new load, so all 8 counted ticks run
            // under it.
            all.forEach(m -> m.aiSteps = 0);
            tick(8, ms);
            // At range 36 a mob 100 blocks away runs 2 of 8 steps, one in four. The mob at 30
            // blocks is throttled only at 50 ms, so load shrinks the range below 30 but not to 20.
            // Named, persistent, targeting, airborne, tamed and villager mobs run every step.
            assertEquals(List.of(2, ms > 0 ? 2 : 8, 8, 8, 8, 8, 8, 8, 8), all.stream().map(m -> m.aiSteps).toList());
        }
    }

    @Test
    void naturalSpawnsCutAtMobCapAndUnderLoad() {
        MdCoreConfig.adaptiveMobCapEnabled = MdCoreConfig.entityOptimizationEnabled = true;
        ServerLevel level = new ServerLevel(Harness.SERVER, Level.OVERWORLD);
        level.getChunk(0, 0);
        // One loaded chunk spawns one mob per tick at no load.
        assertEquals(4, spawns(level, 4, 0));
        MdCoreConfig.entityOptimizationEnabled = false;
        assertEquals(0, spawns(level, 4, 56));
        MdCoreConfig.entityOptimizationEnabled = true;
        // At 50 ms only 2 of 8 ticks spawn.
        assertEquals(2, spawns(level, 8, 50));
        MdCoreConfig.maxMobsPerDimension = 1;
        Mob last = mob(560_000);
        tick(40, 60);
        // After 40 ticks at 60 ms, with a cap of 1 and one mob present, even unloaded ticks spawn
        // nothing.
        assertEquals(0, spawns(level, 4, 0));
        MdCoreConfig.entityOptimizationEnabled = false;
        last.discard();
        // With the optimizer off and the mob gone, spawning is back to one per tick.
        assertEquals(4, spawns(level, 4, 0));
    }

    /** Mobs spawned by the level's own tick (the spawner on its loaded chunk), after each server tick. */
    static long spawns(ServerLevel level, int ticks, long ms) {
        // Counts all entities before and after, so any entity the level adds counts. Each round
        // runs a server tick at the given load and then the level's own tick.
        long before = StreamSupport.stream(level.getAllEntities().spliterator(), false).count();
        for (int i = 0; i < ticks; i++) {
            tick(1, ms);
            level.tick();
        }
        return StreamSupport.stream(level.getAllEntities().spliterator(), false).count() - before;
    }

    @Test
    void radiationListenerThrottledForNonPlayers() {
        MdCoreConfig.radiationThrottleEnabled = true;
        MdCoreConfig.radiationThrottleInterval = 4;
        var checks = RadiationCapability.CHECKS;
        ServerPlayer player = add(Harness.player(OW, 0), 480_000);
        Entity other = add(new Entity(EntityType.ZOMBIE, OW), 480_000);
        tick(8, 0);
        assertEquals(8, checks.get(player.getId()));
        // With interval 4 the player is checked on all 8 ticks and the other entity on 2. Switched
        // off, the other entity is checked on all 4 following ticks, 2 + 4 = 6.
        assertEquals(2, checks.get(other.getId()));
        MdCoreConfig.radiationThrottleEnabled = false;
        tick(4, 0);
        assertEquals(6, checks.get(other.getId()));
    }
}
