// Stand-in for Minecraft's neighbour updater: executeUpdate, where every neighbour update ends.
package net.minecraft.world.level.redstone;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public interface NeighborUpdater {
    /** Tells the block at pos that its neighbour at neighborPos changed. */
    static void executeUpdate(Level level, BlockState state, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        level.neighborUpdates.add(pos);
    }
}
