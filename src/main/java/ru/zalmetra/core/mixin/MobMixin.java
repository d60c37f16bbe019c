/*
 * Cancels the rest of a mob's server AI step whenever EntityOptimizer.shouldThrottleMobAi reports
 * that mob as throttled, so the mob's vanilla AI runs only on the ticks the optimizer lets
 * through.
 */
package ru.zalmetra.core.mixin;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.engine.EntityOptimizer;

/**
 * Lets EntityOptimizer skip the server AI step of mobs far from every player.
 */
@Mixin(Mob.class)
public abstract class MobMixin {

    @Inject(method = "serverAiStep", at = @At("HEAD"), cancellable = true)
    private void mdcore$throttleDistantAi(CallbackInfo ci) {
        if (EntityOptimizer.shouldThrottleMobAi((Mob) (Object) this)) {
            ci.cancel();
        }
    }
}
