/*
 * Hands the physics system to SableOptimizer.onPrePhysicsTick at the start of every tick call,
 * before any of that tick's work, so whatever the optimizer changes on the system applies to that
 * same tick.
 */
package ru.zalmetra.core.mixin;

import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.engine.SableOptimizer;

/**
 * Adjusts the physics substeps to the server load before each physics tick.
 */
@Mixin(value = SubLevelPhysicsSystem.class, remap = false)
public abstract class SubLevelPhysicsSystemMixin {

    @Inject(method = "tick", at = @At("HEAD"))
    private void mdcore$onPrePhysicsTick(CallbackInfo ci) {
        SableOptimizer.onPrePhysicsTick((SubLevelPhysicsSystem) (Object) this);
    }
}
