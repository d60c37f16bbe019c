// Stand-in for Minecraft's explosion: the blocks it destroys, how much of an entity it sees, and
// the drops it gathers and spawns when finalized.
package net.minecraft.world.level;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Explosion {
    private final Level level;
    private final Vec3 center;
    private final ObjectArrayList<BlockPos> toBlow = new ObjectArrayList<>();

    public Explosion(Level level, double x, double y, double z) {
        this.level = level;
        this.center = new Vec3(x, y, z);
    }

    public List<BlockPos> getToBlow() { return toBlow; }

    /** Share of sample points on the entity's box (a 3 by 3 by 3 grid) with a clear line to the center. */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        int clear = 0, total = 0;
        // Always 27 points: the box's corners, edge and face midpoints and centre; Minecraft
        // spaces its samples by the box size.
        for (int i = 0; i <= 2; i++) {
            for (int j = 0; j <= 2; j++) {
                for (int k = 0; k <= 2; k++) {
                    Vec3 point = new Vec3(box.minX + (box.maxX - box.minX) * i / 2, box.minY + (box.maxY - box.minY) * j / 2,
                            box.minZ + (box.maxZ - box.minZ) * k / 2);
                    ClipContext ray = new ClipContext(point, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity);
                    if (entity.level().clip(ray).getType() == HitResult.Type.MISS) clear++;
                    total++;
                }
            }
        }
        return (float) clear / total;
    }

    /** Merges the stack into the first stack of its item (up to 16), else appends it. */
    public static void addOrAppendStack(List<Pair<ItemStack, BlockPos>> list, ItemStack stack, BlockPos pos) {
        for (int i = 0; i < list.size(); i++) {
            Pair<ItemStack, BlockPos> pair = list.get(i);
            if (ItemEntity.areMergable(pair.getFirst(), stack)) {
                list.set(i, Pair.of(ItemEntity.merge(pair.getFirst(), stack, 16), pair.getSecond()));
                if (stack.isEmpty()) return;
            }
        }
        list.add(Pair.of(stack, pos));
    }

    /**
     * spawnParticles is ignored and no sound or fire comes; each non-air block drops one of its
     * item at the block's centre, where Minecraft uses loot tables and scatters drops.
     */
    public void finalizeExplosion(boolean spawnParticles) {
        List<Pair<ItemStack, BlockPos>> drops = new ArrayList<>();
        for (BlockPos pos : toBlow) {
            BlockState state = level.getBlockState(pos);
            if (state.isAir()) continue;
            addOrAppendStack(drops, new ItemStack(state.getBlock().asItem(), 1), pos);
            level.setBlock(pos, Blocks.AIR.defaultBlockState());
        }
        for (Pair<ItemStack, BlockPos> drop : drops) {
            BlockPos pos = drop.getSecond();
            level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, drop.getFirst()));
        }
    }
}
