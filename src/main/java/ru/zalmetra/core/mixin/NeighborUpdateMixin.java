package ru.zalmetra.core.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.engine.ExplosionOptimizer;

/**
 * Cuts neighbour updates sent to blocks that the current explosion is destroying anyway.
 */
@Mixin(Level.class)
public abstract class NeighborUpdateMixin {

    @Inject(method = "neighborChanged", at = @At("HEAD"), cancellable = true)
    private void mdcore$skipCraterNeighborUpdate(BlockPos pos, Block block, BlockPos fromPos, CallbackInfo ci) {
        // ExplosionOptimizer knows the blocks of the explosion running on this thread, if any.
        if (ExplosionOptimizer.shouldSkipNeighborUpdate(pos)) {
            ci.cancel();
        }
    }
}
