/*
 * When fast physics is enabled in config, cuts short two Create collision passes for a contraption
 * before they start. Entity collision is cancelled whenever
 * ContraptionFastPhysics.shouldSkipCollision agrees. Block collision returns false without
 * running, and the skip is counted, when the contraption's motion is null or its squared length is
 * below 1e-5.
 */
package ru.zalmetra.core.mixin;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.ContraptionCollider;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.engine.ContraptionFastPhysics;

/**
 * Пропуск проверок столкновений для неподвижных контрапшенов.
 *
 * - collideEntities: cancel(), если ContraptionFastPhysics разрешает пропуск
 * - collideBlocks: возвращает false, если сдвиг отсутствует или почти нулевой
 */
@Mixin(value = ContraptionCollider.class, remap = false)
public abstract class ContraptionColliderMixin {

    @Inject(
        method = "collideEntities",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void mdcore$onCollideEntities(AbstractContraptionEntity contraptionEntity, CallbackInfo ci) {
        if (!MdCoreConfig.contraptionFastPhysicsEnabled) return;
        // The decision rests entirely with ContraptionFastPhysics; this hook only applies it.
        if (ContraptionFastPhysics.shouldSkipCollision(contraptionEntity)) {
            ci.cancel();
        }
    }

    @Inject(
        method = "collideBlocks",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void mdcore$onCollideBlocks(AbstractContraptionEntity contraptionEntity, CallbackInfoReturnable<Boolean> cir) {
        if (!MdCoreConfig.contraptionFastPhysicsEnabled) return;
        Vec3 delta = contraptionEntity.getDeltaMovement();
        // The test uses squared length, so 1e-5 means a speed under about 0.0032 blocks per tick.
        // A motion of (0.002, 0, 0.002) gives 8e-6 and is skipped, while (0.003, 0, 0.003) gives
        // 1.8e-5 and the check runs.
        if (delta == null || delta.lengthSqr() < 1e-5) {
            ContraptionFastPhysics.recordBlockCheckSkipped();
            // The forced false replaces whatever Create's own check would have returned.
            cir.setReturnValue(false);
        }
    }
}
