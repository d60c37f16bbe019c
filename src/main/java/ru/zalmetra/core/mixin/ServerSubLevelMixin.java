/*
 * Hooks two steps of a Sable server sub-level into SableOptimizer. The merged mass update can be
 * cancelled before it starts whenever the optimizer says so. After queued forces are applied, the
 * optimizer gets the rigid body handle so it can cap speed. Neither hook reads a config flag here.
 */
package ru.zalmetra.core.mixin;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.engine.SableOptimizer;

@Mixin(value = ServerSubLevel.class, remap = false)
public abstract class ServerSubLevelMixin {

    @Inject(
            method = "updateMergedMassData",
            at = @At("HEAD"),
            cancellable = true
    )
    private void mdcore$optimizeMassData(float massFactor, CallbackInfo info) {
        ServerSubLevel self = (ServerSubLevel)(Object)this;
        // When the update is skipped, the mass data keeps its previous values and massFactor goes
        // unused.
        if (SableOptimizer.shouldSkipMassUpdate(self)) {
            info.cancel();
        }
    }

    @Inject(
            method = "applyQueuedForces",
            at = @At("TAIL")
    )
    private void mdcore$enforceSpeedCap(SubLevelPhysicsSystem system, RigidBodyHandle handle, double timeStep, CallbackInfo info) {
        ServerSubLevel self = (ServerSubLevel)(Object)this;
        // TAIL runs after the method's last queued force, so the cap applies to the velocity those
        // forces produced.
        SableOptimizer.enforceSpeedCap(self, handle);
    }
}
