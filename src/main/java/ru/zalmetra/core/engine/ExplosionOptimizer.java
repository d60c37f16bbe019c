/*
 * Supports explosion handling in three ways: a cheaper exposure estimate for an entity,
 * suppression of neighbor updates aimed at blocks the current explosion is destroying, and merging
 * of dropped item stacks under a per-explosion stack cap. The destroyed-block set and an exploding
 * flag live in thread-locals. Callers must therefore call onExplosionStart with the block list
 * before the block updates and onExplosionEnd after them, on the same thread. Two public volatile
 * fields switch the behavior and set the cap, and the getters expose the counters.
 */
package ru.zalmetra.core.engine;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ExplosionOptimizer {

    public static volatile boolean explosionOptimizationEnabled = true;
    public static volatile int maxDropStacksPerExplosion = 32;

    private static final AtomicLong seenRaycastsSaved = new AtomicLong();
    private static final AtomicLong neighborUpdatesSuppressed = new AtomicLong();
    private static final AtomicLong dropsConsolidated = new AtomicLong();
    private static final AtomicLong looseEntitiesPrevented = new AtomicLong();
    private static final AtomicLong totalExplosionsHandled = new AtomicLong();

    private static final ThreadLocal<LongOpenHashSet> ACTIVE_EXPLOSION_BLOCKS = ThreadLocal.withInitial(LongOpenHashSet::new);
    private static final ThreadLocal<Boolean> IS_EXPLODING = ThreadLocal.withInitial(() -> false);

    private ExplosionOptimizer() {
    }

    /**
     * Returns -1 when disabled, which lies outside the 0-to-1 range of the other results.
     */
    public static float calculateFastSeenPercent(Vec3 explosionCenter, Entity entity) {
        if (!explosionOptimizationEnabled) return -1.0f;

        AABB aabb = entity.getBoundingBox();
        Level level = entity.level();

        // A clear line from the center counts as fully exposed without testing the corners
        Vec3 center = aabb.getCenter();
        ClipContext centerClip = new ClipContext(center, explosionCenter,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
        if (level.clip(centerClip).getType() == HitResult.Type.MISS) {
            seenRaycastsSaved.addAndGet(95);
            return 1.0f;
        }

        // The eight corner rays start 0.05 in from each face of the box. The result is the
        // fraction of corners with a clear line, for example 3 of 8 gives 0.375.
        double minX = aabb.minX + 0.05;
        double maxX = aabb.maxX - 0.05;
        double minY = aabb.minY + 0.05;
        double maxY = aabb.maxY - 0.05;
        double minZ = aabb.minZ + 0.05;
        double maxZ = aabb.maxZ - 0.05;

        double[] xs = {minX, maxX};
        double[] ys = {minY, maxY};
        double[] zs = {minZ, maxZ};

        int hits = 0;
        for (double x : xs) {
            for (double y : ys) {
                for (double z : zs) {
                    Vec3 corner = new Vec3(x, y, z);
                    ClipContext clip = new ClipContext(corner, explosionCenter,
                            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
                    if (level.clip(clip).getType() == HitResult.Type.MISS) {
                        hits++;
                    }
                }
            }
        }
        seenRaycastsSaved.addAndGet(88);
        return hits / 8.0f;
    }

    /**
     * With the optimization off, or with no blocks, nothing is recorded and the exploding flag is
     * left as it was.
     */
    public static void onExplosionStart(List<BlockPos> toBlow) {
        if (!explosionOptimizationEnabled || toBlow == null || toBlow.isEmpty()) return;

        totalExplosionsHandled.incrementAndGet();
        LongOpenHashSet set = ACTIVE_EXPLOSION_BLOCKS.get();
        // The set is cleared before filling. Positions are packed with BlockPos.asLong, the same
        // key that shouldSkipNeighborUpdate looks up.
        set.clear();
        for (BlockPos pos : toBlow) {
            set.add(pos.asLong());
        }
        IS_EXPLODING.set(true);
    }

    public static void onExplosionEnd() {
        ACTIVE_EXPLOSION_BLOCKS.get().clear();
        IS_EXPLODING.set(false);
    }

    /**
     * The lookup happens only while this thread's flag is set; a target found in the destroyed set
     * is skipped and counted.
     */
    public static boolean shouldSkipNeighborUpdate(BlockPos targetPos) {
        if (!explosionOptimizationEnabled || !IS_EXPLODING.get() || targetPos == null) {
            return false;
        }
        boolean skip = ACTIVE_EXPLOSION_BLOCKS.get().contains(targetPos.asLong());
        if (skip) neighborUpdatesSuppressed.incrementAndGet();
        return skip;
    }

    public static void addOrAppendStackOptimized(List<Pair<ItemStack, BlockPos>> list, ItemStack newStack, BlockPos pos) {
        if (newStack.isEmpty()) return;

        // On the disabled path, each matching entry is merged up to 16 items per stack, whatever
        // remains is appended, and nothing is counted.
        if (!explosionOptimizationEnabled) {
            for (int i = 0; i < list.size(); i++) {
                Pair<ItemStack, BlockPos> pair = list.get(i);
                ItemStack existing = pair.getFirst();
                if (ItemEntity.areMergable(existing, newStack)) {
                    list.set(i, Pair.of(ItemEntity.merge(existing, newStack, 16), pair.getSecond()));
                    if (newStack.isEmpty()) return;
                }
            }
            list.add(Pair.of(newStack, pos));
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            Pair<ItemStack, BlockPos> pair = list.get(i);
            ItemStack existing = pair.getFirst();

            // ItemEntity.merge moves items from newStack into the stored entry, up to that stack's
            // own maximum, and shrinks newStack. Once newStack is empty, the drop needs no entry
            // of its own.
            if (ItemEntity.areMergable(existing, newStack)) {
                int max = existing.getMaxStackSize();
                list.set(i, Pair.of(ItemEntity.merge(existing, newStack, max), pair.getSecond()));
                dropsConsolidated.incrementAndGet();

                if (newStack.isEmpty()) {
                    looseEntitiesPrevented.incrementAndGet();
                    return;
                }
            }
        }

        // Below the cap (32 by default), the remainder becomes a new entry. At the cap it is
        // folded into a matching entry instead. If no entry matches, it is appended anyway, so the
        // list can still grow past the cap.
        if (list.size() < maxDropStacksPerExplosion) {
            list.add(Pair.of(newStack, pos));
        } else {
            // Drop cap reached: fold into a stack of the same item and components, even past its
            // max size
            for (int i = 0; i < list.size(); i++) {
                Pair<ItemStack, BlockPos> pair = list.get(i);
                ItemStack existing = pair.getFirst();
                if (ItemStack.isSameItemSameComponents(existing, newStack)) {
                    existing.grow(newStack.getCount());
                    dropsConsolidated.incrementAndGet();
                    looseEntitiesPrevented.incrementAndGet();
                    return;
                }
            }
            list.add(Pair.of(newStack, pos));
        }
    }

    public static long getSeenRaycastsSaved() {
        return seenRaycastsSaved.get();
    }

    public static long getNeighborUpdatesSuppressed() {
        return neighborUpdatesSuppressed.get();
    }

    public static long getDropsConsolidated() {
        return dropsConsolidated.get();
    }

    public static long getLooseEntitiesPrevented() {
        return looseEntitiesPrevented.get();
    }

    public static long getTotalExplosionsHandled() {
        return totalExplosionsHandled.get();
    }
}
