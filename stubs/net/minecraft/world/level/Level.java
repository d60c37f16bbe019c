// Stand-in for Minecraft's level: its dimension, blocks, entities, game time, ray clipping and
// neighbour notifications.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.redstone.NeighborUpdater;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = new ResourceKey<>(ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    /** Every position whose block was told of a neighbour change, in order. */
    public final List<BlockPos> neighborUpdates = new ArrayList<>();
    protected long gameTime;

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public MinecraftServer getServer() { return null; }
    public long getGameTime() { return gameTime; }
    /**
     * Empty here, so getNearestPlayer finds no one unless a subclass overrides this.
     */
    public List<? extends Player> players() { return List.of(); }

    public void addFreshEntity(Entity entity) { entities.add(entity); }
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /**
     * A negative range acts as its absolute value, not as Minecraft's no limit.
     */
    public Player getNearestPlayer(Entity entity, double range) {
        Player nearest = null;
        double best = range * range;
        for (Player p : players()) {
            double d = p.distanceToSqr(entity.position().x, entity.position().y, entity.position().z);
            if (p.isAlive() && d < best) {
                best = d;
                nearest = p;
            }
        }
        return nearest;
    }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /** Sets the block and tells its six neighbours. */
    public void setBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) blocks.remove(pos); else blocks.put(pos, state);
        // Neighbours go east, west, up, down, south, north; Minecraft goes west, east, down, up,
        // north, south.
        for (int[] d : new int[][] {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}}) {
            BlockPos neighbor = pos.offset(d[0], d[1], d[2]);
            NeighborUpdater.executeUpdate(this, getBlockState(neighbor), neighbor, state.getBlock(), pos, false);
        }
    }

    /**
     * Fixed for every dimension; Minecraft's Nether and End start at 0.
     */
    public int getMinBuildHeight() { return -64; }

    /** One above the highest solid block of the column, or the minimum build height. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinBuildHeight();
        for (BlockPos pos : blocks.keySet()) {
            if (pos.getX() == x && pos.getZ() == z) top = Math.max(top, pos.getY() + 1);
        }
        return top;
    }

    /** Steps along the segment and reports BLOCK at the first solid block, else MISS. */
    public HitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        int steps = (int) Math.ceil(Math.sqrt(from.distanceToSqr(to)) / 0.05);
        for (int i = 0; i <= steps; i++) {
            double t = steps == 0 ? 0 : (double) i / steps;
            BlockPos pos = BlockPos.containing(from.x + (to.x - from.x) * t, from.y + (to.y - from.y) * t, from.z + (to.z - from.z) * t);
            if (!getBlockState(pos).isAir()) return new HitResult(HitResult.Type.BLOCK);
        }
        return new HitResult(HitResult.Type.MISS);
    }
}
