/*
 * Builds explosions on fresh levels and calls Explosion's static helpers directly, comparing
 * results with ExplosionOptimizer switched on and off; it also checks the debounce of the
 * inventory-change trigger. ExplosionOptimizer's own fields are set directly and reset in finally,
 * since later tests read them.
 */
package ru.zalmetra.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.engine.ExplosionOptimizer;

class ExplosionTest {
    private static final BlockPos O = new BlockPos(0, 0, 0);

    private static ServerLevel level() { return new ServerLevel(Harness.SERVER, Level.OVERWORLD); }

    private static ItemStack stack(Item item, int count) { return new ItemStack(item, count); }

    /**
     * Lines up count stone blocks along x, all marked to blow, and returns how many item entities
     * the level holds after finalizing.
     */
    private static int stone(ServerLevel level, int count, boolean optimize) {
        ExplosionOptimizer.explosionOptimizationEnabled = optimize;
        Explosion explosion = new Explosion(level, 0, 0, 0);
        for (int x = 0; x < count; x++) {
            level.setBlock(new BlockPos(x, 0, 0), Blocks.STONE.defaultBlockState());
            explosion.getToBlow().add(new BlockPos(x, 0, 0));
        }
        // Cleared so that only the updates sent while the explosion finalizes are left to inspect.
        level.neighborUpdates.clear();
        explosion.finalizeExplosion(false);
        int items = 0;
        for (Entity e : level.getAllEntities()) items += e instanceof ItemEntity ? 1 : 0;
        return items;
    }

    @Test
    void seenPercentCountsClearCornerRays() {
        ServerPlayer op = Harness.player(Harness.SERVER.overworld(), 4);
        ServerLevel level = level();
        level.setBlock(new BlockPos(2, 0, 0), Blocks.STONE.defaultBlockState());
        // Stone at x 2 lies between the center at x 5.5 and the target at x 0.5; nothing lies
        // between the center and the open target at z 10.5.
        Entity open = new ItemEntity(level, 0.5, 0, 10.5, null), halfHidden = new ItemEntity(level, 0.5, 0, 0.5, null);
        Harness.run(op, "md explosion true");
        assertEquals(1.0f, Explosion.getSeenPercent(new Vec3(5.5, 0.9, 10.5), open));
        // Optimized, half of the sampled rays to the half-hidden target are clear, giving 0.5; the
        // unoptimized result for the same target is 1/3.
        assertEquals(0.5f, Explosion.getSeenPercent(new Vec3(5.5, 0.9, 0.5), halfHidden));
        try {
            Harness.run(op, "md explosion false");
            assertEquals(1 / 3f, Explosion.getSeenPercent(new Vec3(5.5, 0.9, 0.5), halfHidden), 1e-6);
        } finally {
            Harness.run(op, "md explosion true");
        }
    }

    @Test
    void dropsMergeIntoFewerStacks() {
        try {
            // For 40 stone drops, the optimized merge makes one stack, while the unoptimized merge
            // stops at 16, giving 16 + 16 + 8 = 3 stacks.
            assertEquals(1, stone(level(), 40, true));
            assertEquals(3, stone(level(), 40, false));
        } finally {
            ExplosionOptimizer.explosionOptimizationEnabled = true;
        }
    }

    @Test
    void dropCapFoldsAndDisabledMergeStopsAt16() {
        ExplosionOptimizer.explosionOptimizationEnabled = true;
        ExplosionOptimizer.maxDropStacksPerExplosion = 2;
        try {
            List<Pair<ItemStack, BlockPos>> drops = new ArrayList<>(List.of(
                    Pair.of(stack(Items.STONE, 64), O), Pair.of(stack(Items.ENDER_EYE, 1), O)));
            Explosion.addOrAppendStack(drops, stack(Items.STONE, 3), O);
            assertEquals(2, drops.size());
            // With the cap of 2 already reached, 3 more stone fold into the first stack, taking it
            // to 67, above the usual 64.
            assertEquals(67, drops.get(0).getFirst().getCount());
            ItemStack named = stack(Items.STONE, 3);
            named.set(DataComponents.CUSTOM_NAME, Component.literal("Named"));
            Explosion.addOrAppendStack(drops, named, O);
            // A custom-named stack cannot merge, so the same instance is appended as a third entry
            // past the cap.
            assertSame(named, drops.get(2).getFirst());

            ExplosionOptimizer.explosionOptimizationEnabled = false;
            drops = new ArrayList<>(List.of(Pair.of(stack(Items.STONE, 10), O)));
            Explosion.addOrAppendStack(drops, stack(Items.STONE, 10), O);
            // Off, 10 + 10 stops at 16 and leaves 4 in a new stack.
            assertEquals(List.of(16, 4), drops.stream().map(p -> p.getFirst().getCount()).toList());
        } finally {
            ExplosionOptimizer.explosionOptimizationEnabled = true;
            ExplosionOptimizer.maxDropStacksPerExplosion = MdCoreConfig.maxDropStacksPerExplosion;
        }
    }

    @Test
    void craterNeighborUpdatesAreCut() {
        ServerLevel level = level();
        long cut = ExplosionOptimizer.getNeighborUpdatesSuppressed();
        stone(level, 2, true);
        // Updates addressed to the blown blocks at x 0 and 1 are cut, 2 in the counter, while the
        // intact block at x 2 still gets one.
        assertFalse(level.neighborUpdates.contains(new BlockPos(1, 0, 0)) || level.neighborUpdates.contains(O));
        assertTrue(level.neighborUpdates.contains(new BlockPos(2, 0, 0)));
        assertEquals(2, ExplosionOptimizer.getNeighborUpdatesSuppressed() - cut);
        level.setBlock(new BlockPos(0, 1, 0), Blocks.STONE.defaultBlockState());
        // Outside an explosion, updates reach (0, 0, 0) again, so the cut lasts only while that
        // explosion finalizes.
        assertTrue(level.neighborUpdates.contains(new BlockPos(0, 0, 0)));
    }

    @Test
    void inventoryTriggerDebouncesSameItem() {
        ServerLevel level = level();
        ServerPlayer player = new ServerPlayer(Harness.SERVER, level, "inv");
        InventoryChangeTrigger trigger = new InventoryChangeTrigger();
        Consumer<Item> fire = item -> trigger.trigger(player, new Inventory(), stack(item, 1));
        MdCoreConfig.inventoryTriggerOptimizeEnabled = true;
        MdCoreConfig.inventoryTriggerInterval = 10;
        try {
            List.of(Items.STONE, Items.STONE, Items.ENDER_EYE, Items.STONE).forEach(fire);
            // At interval 10, the sequence stone, stone, eye, stone gives 3 checks: the second
            // stone repeats the item just checked, and the different item in between lets the last
            // stone through.
            assertEquals(3, trigger.checks);
            for (int i = 0; i < 9; i++) level.tick();
            fire.accept(Items.STONE);
            // 9 ticks after the last stone check another stone is still skipped; on the 10th tick
            // it is checked.
            assertEquals(3, trigger.checks);
            level.tick();
            fire.accept(Items.STONE);
            assertEquals(4, trigger.checks);
            MdCoreConfig.inventoryTriggerOptimizeEnabled = false;
            fire.accept(Items.STONE);
            fire.accept(Items.STONE);
            // Off, every call is checked.
            assertEquals(6, trigger.checks);
        } finally {
            MdCoreConfig.inventoryTriggerOptimizeEnabled = true;
        }
    }
}
