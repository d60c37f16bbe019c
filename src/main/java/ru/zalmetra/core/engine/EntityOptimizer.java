/*
 * Throttles server entity work using two values refreshed by onServerTick: the average tick time
 * in milliseconds and a mob count per dimension. shouldSkipChunkSpawn reads them to refuse
 * spawning. shouldThrottleMobAi reads them to run idle mobs' AI one tick in four. Every 40 ticks
 * the tick handler counts mobs, removes old ownerless arrows and aged entities of one fixed type,
 * and trims dropped items in crowded chunks. If onServerTick is not subscribed, the tick time
 * stays at 0 and the load-based branches never trigger.
 */
package ru.zalmetra.core.engine;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import ru.zalmetra.core.config.MdCoreConfig;

public final class EntityOptimizer {

    private static final ResourceLocation CACHALOT_ECHO_ID =
            ResourceLocation.fromNamespaceAndPath("alexsmobs", "cachalot_echo");

    private static final AtomicLong MOB_AI_SKIPPED = new AtomicLong(0);
    private static final AtomicLong ITEMS_CLEANED = new AtomicLong(0);
    private static final AtomicLong PROJECTILES_CLEANED = new AtomicLong(0);

    private static final AtomicLong SPAWN_CHUNKS_SKIPPED = new AtomicLong(0);
    /**
     * Refreshed per dimension by the 40-tick sweep and cleared while the sweep is off. A dimension
     * that has not been swept since reads 0.
     */
    private static final Map<ResourceLocation, Integer> DIM_MOB_COUNTS = new ConcurrentHashMap<>();
    private static volatile double currentMspt = 0.0;
    private static int tickCounter = 0;

    private EntityOptimizer() {
    }

    public static long getMobAiSkipped() {
        return MOB_AI_SKIPPED.get();
    }

    public static long getItemsCleaned() {
        return ITEMS_CLEANED.get();
    }

    public static long getProjectilesCleaned() {
        return PROJECTILES_CLEANED.get();
    }

    public static long getSpawnChunksSkipped() {
        return SPAWN_CHUNKS_SKIPPED.get();
    }

    /**
     * The checks run from strongest to mildest. At 55 ms or more every call is refused. At the
     * dimension's mob cap every call is refused. At 45 ms or more only game times divisible by 4
     * pass, so time 100 passes and 101 to 103 are refused. Each refusal is counted once.
     */
    public static boolean shouldSkipChunkSpawn(ServerLevel level) {
        if (!MdCoreConfig.adaptiveMobCapEnabled || level == null) return false;
        if (currentMspt >= 55.0) {
            SPAWN_CHUNKS_SKIPPED.incrementAndGet();
            return true;
        }
        int mobCount = DIM_MOB_COUNTS.getOrDefault(level.dimension().location(), 0);
        if (mobCount >= MdCoreConfig.maxMobsPerDimension) {
            SPAWN_CHUNKS_SKIPPED.incrementAndGet();
            return true;
        }
        if (currentMspt >= 45.0 && (level.getGameTime() & 3L) != 0) {
            SPAWN_CHUNKS_SKIPPED.incrementAndGet();
            return true;
        }
        return false;
    }

    public static double getCurrentMspt() {
        return currentMspt;
    }

    /**
     * The exemptions come first, so the costlier player search below runs only for mobs that are
     * unnamed, not persistent, without a target, on the ground, untamed and not villagers.
     */
    public static boolean shouldThrottleMobAi(Mob mob) {
        if (!MdCoreConfig.entityOptimizationEnabled) return false;
        if (mob.level().isClientSide || mob.isRemoved()) return false;
        if (mob.hasCustomName() || mob.isPersistenceRequired()) return false;
        if (mob.getTarget() != null) return false;
        if (!mob.onGround()) return false;
        if (mob instanceof TamableAnimal tamable && tamable.isTame()) return false;
        if (mob instanceof AbstractVillager) return false;

        int range = MdCoreConfig.mobActivationRange;
        // Under load the activation range is capped at 24 blocks, so more mobs count as far from
        // players and get throttled.
        if (currentMspt >= 45.0) {
            range = Math.min(range, 24);
        }

        if (mob.level().getNearestPlayer(mob, range) != null) return false;

        // Let the AI run one tick out of four, staggered by entity id
        if (((mob.tickCount + mob.getId()) & 3) != 0) {
            // For example, a mob with id 7 runs on tickCount 13, 17 and 21, because 13 + 7 = 20
            // and 20 & 3 is 0; its other ticks are skipped. Different ids spread mobs across the
            // four phases.
            MOB_AI_SKIPPED.incrementAndGet();
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        if (server == null) return;

        // This runs on every tick, even with entity optimization off, so spawn throttling still
        // sees the current load.
        currentMspt = server.getAverageTickTimeNanos() / 1_000_000.0;

        // Without the sweep the mob counts would go stale, so they are dropped and read 0.
        if (!MdCoreConfig.entityOptimizationEnabled) {
            DIM_MOB_COUNTS.clear();
            return;
        }
        tickCounter++;
        // The sweep runs on every 40th call after the increment, for example ticks 40, 80 and 120.
        if (tickCounter % 40 != 0) return;

        int maxItems = Math.max(16, MdCoreConfig.maxItemsPerChunk);
        Map<Long, List<ItemEntity>> itemsByChunk = new HashMap<>();

        for (ServerLevel level : server.getAllLevels()) {
            // The map is reused across dimensions and is cleared here, so one dimension's items
            // are never trimmed together with another's.
            itemsByChunk.clear();
            List<Entity> toRemove = new ArrayList<>();
            int mobCount = 0;

            for (Entity entity : level.getAllEntities()) {
                if (entity.isRemoved()) continue;

                if (entity instanceof Mob) {
                    mobCount++;
                }

                if (entity instanceof ItemEntity item) {
                    long chunkKey = ChunkPos.asLong(item.blockPosition());
                    itemsByChunk.computeIfAbsent(chunkKey, k -> new ArrayList<>()).add(item);
                } else if (entity instanceof AbstractArrow arrow) {
                    // Arrows are removed after 600 ticks, and only when they have no owner.
                    if (arrow.tickCount > 600 && arrow.getOwner() == null) {
                        toRemove.add(arrow);
                    }
                } else {
                    ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
                    if (CACHALOT_ECHO_ID.equals(id) && entity.tickCount > 80) {
                        toRemove.add(entity);
                    }
                }
            }

            DIM_MOB_COUNTS.put(level.dimension().location(), mobCount);

            // Entities are discarded only after the scan, so the level's entity collection is not
            // changed while it is being iterated.
            for (Entity e : toRemove) {
                e.discard();
                PROJECTILES_CLEANED.incrementAndGet();
            }

            for (List<ItemEntity> list : itemsByChunk.values()) {
                if (list.size() <= maxItems) continue;
                // Sorting by age, largest first, puts the oldest items at the front. With 20 items
                // and a cap of 16, the first 4 are candidates, and any of them younger than 200
                // ticks survives, so a chunk can stay above the cap.
                list.sort(Comparator.<ItemEntity>comparingInt(ItemEntity::getAge).reversed());
                int excess = list.size() - maxItems;
                for (int i = 0; i < excess; i++) {
                    ItemEntity old = list.get(i);
                    if (old.getAge() >= 200) {
                        old.discard();
                        ITEMS_CLEANED.incrementAndGet();
                    }
                }
            }
        }
    }
}
