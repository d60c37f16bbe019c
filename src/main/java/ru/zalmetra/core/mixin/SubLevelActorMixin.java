/*
 * Replaces the physics tick's direct call to each block-entity actor's sable$tick with a wrapper.
 * The wrapper asks SableOptimizer.shouldSkipActorTick with the sub-level and actor first, so a
 * skipped actor misses only that one tick and is offered the next one as usual.
 */
package ru.zalmetra.core.mixin;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import ru.zalmetra.core.engine.SableOptimizer;

/**
 * Ticks each block-entity actor of a sub-level, in the physics system's tick, only when
 * SableOptimizer does not skip it.
 */
@Mixin(value = SubLevelPhysicsSystem.class, remap = false)
public abstract class SubLevelActorMixin {

    @Redirect(
            method = "tick",
            at = @At(value = "INVOKE", target = "Ldev/ryanhcode/sable/api/block/BlockEntitySubLevelActor;sable$tick(Ldev/ryanhcode/sable/sublevel/ServerSubLevel;)V")
    )
    private void mdcore$throttleActorTick(BlockEntitySubLevelActor actor, ServerSubLevel subLevel) {
        if (!SableOptimizer.shouldSkipActorTick(subLevel, actor)) {
            actor.sable$tick(subLevel);
        }
    }
}
