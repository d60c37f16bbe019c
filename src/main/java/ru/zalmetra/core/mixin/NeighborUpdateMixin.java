package ru.zalmetra.core.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.NeighborUpdater;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.engine.ExplosionOptimizer;

/**
 * Cuts neighbour updates sent to blocks that the current explosion is destroying anyway.
 */
@Mixin(NeighborUpdater.class)
public interface NeighborUpdateMixin {

    @Inject(method = "executeUpdate", at = @At("HEAD"), cancellable = true)
    private static void mdcore$skipCraterNeighborUpdate(Level level, BlockState state, BlockPos pos, Block neighborBlock,
            BlockPos neighborPos, boolean movedByPiston, CallbackInfo ci) {
        // ExplosionOptimizer knows the blocks of the explosion running on this thread, if any.
        if (ExplosionOptimizer.shouldSkipNeighborUpdate(pos)) {
            ci.cancel();
        }
    }
}
