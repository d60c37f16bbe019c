/*
 * Cancels a server-side air current tick before it runs when the current has no caught entities
 * and no affected item handlers, and counts each cancelled tick in ActiveFactoryOptimizer. If the
 * tick cannot be checked because the config is off, there is no source or world, or the code runs
 * on the client, the tick runs as normal.
 */
package ru.zalmetra.core.mixin;

import com.simibubi.create.content.kinetics.fan.AirCurrent;
import com.simibubi.create.content.kinetics.fan.IAirCurrentSource;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.engine.ActiveFactoryOptimizer;

/**
 * На сервере пропускает тик воздушного потока, если в нём нет
 * захваченных сущностей и затронутых обработчиков предметов.
 */
@Mixin(value = AirCurrent.class, remap = false)
public abstract class AirCurrentMixin {

    @Shadow
    public IAirCurrentSource source;

    @Shadow
    protected java.util.List<Entity> caughtEntities;

    @Shadow
    protected java.util.List<?> affectedItemHandlers;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void mdcore$onAirCurrentTick(CallbackInfo ci) {
        if (!MdCoreConfig.activeFactoryOptimizationEnabled) return;
        // Without a source there is no world to test, so the tick is left alone.
        if (source == null) return;
        var level = source.getAirCurrentWorld();
        // Client ticks are never skipped; only the server's lists are checked.
        if (level == null || level.isClientSide) return;

        // Пропускаем тик если нет захваченных сущностей и обработчиков предметов
        if ((caughtEntities == null || caughtEntities.isEmpty())
                && (affectedItemHandlers == null || affectedItemHandlers.isEmpty())) {
            // A null list counts as empty, so a current whose lists were never filled is skipped
            // too. The counter goes up once per cancelled tick, before the cancel.
            ActiveFactoryOptimizer.recordAirCurrentSkipped();
            ci.cancel();
        }
    }
}
