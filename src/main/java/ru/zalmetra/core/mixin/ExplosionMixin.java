/*
 * Routes parts of the vanilla explosion through ExplosionOptimizer. Seen-percent is replaced only
 * when the optimizer returns a non-negative value. finalizeExplosion is wrapped by start and end
 * calls, with the block list passed in at start, so the optimizer can keep per-explosion state
 * between them. Drop merging in addOrAppendStack is always done by the optimizer, and the vanilla
 * body never runs. None of these hooks checks a config flag.
 */
package ru.zalmetra.core.mixin;

import com.mojang.datafixers.util.Pair;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ru.zalmetra.core.engine.ExplosionOptimizer;

/**
 * Передаёт расчёты взрыва в ExplosionOptimizer.
 * Targets vanilla Explosion with remapping on, unlike the Create mixins here.
 */
@Mixin(Explosion.class)
public abstract class ExplosionMixin {

    /**
     * Holds the positions the explosion will destroy, shadowed so the list can be passed on when
     * finalizeExplosion starts.
     */
    @Shadow
    @Final
    private ObjectArrayList<BlockPos> toBlow;

    /**
     * Процент видимости сущности от центра взрыва; отрицательный результат
     * оптимизатора оставляет ванильный расчёт
     */
    @Inject(method = "getSeenPercent", at = @At("HEAD"), cancellable = true)
    private static void mdcore$fastSeenPercent(Vec3 explosionCenter, Entity entity, CallbackInfoReturnable<Float> cir) {
        float res = ExplosionOptimizer.calculateFastSeenPercent(explosionCenter, entity);
        // A negative result such as -1 means the optimizer declines and vanilla computes the
        // value; 0.0 is a real result and is returned.
        if (res >= 0.0F) {
            cir.setReturnValue(res);
        }
    }

    /**
     * Начало и конец finalizeExplosion сообщаются оптимизатору
     */
    @Inject(method = "finalizeExplosion", at = @At("HEAD"))
    private void mdcore$onFinalizeExplosionHead(boolean spawnParticles, CallbackInfo ci) {
        // Runs before any vanilla finalize work, so the optimizer sees toBlow as it stands then.
        ExplosionOptimizer.onExplosionStart(toBlow);
    }

    @Inject(method = "finalizeExplosion", at = @At("RETURN"))
    private void mdcore$onFinalizeExplosionReturn(boolean spawnParticles, CallbackInfo ci) {
        // RETURN hooks fire only on normal returns, so if finalizeExplosion throws, onExplosionEnd
        // is not reached.
        ExplosionOptimizer.onExplosionEnd();
    }

    /**
     * Сбор выпавших предметов (addOrAppendStack) полностью заменяется оптимизатором
     */
    @Inject(method = "addOrAppendStack", at = @At("HEAD"), cancellable = true)
    private static void mdcore$fastAddOrAppendStack(List<Pair<ItemStack, BlockPos>> list, ItemStack stack, BlockPos pos, CallbackInfo ci) {
        ExplosionOptimizer.addOrAppendStackOptimized(list, stack, pos);
        // The cancel is unconditional, so the optimizer must add or merge the stack into the list
        // itself.
        ci.cancel();
    }
}
