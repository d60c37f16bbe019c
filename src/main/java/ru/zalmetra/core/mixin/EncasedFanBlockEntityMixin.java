package ru.zalmetra.core.mixin;

import com.simibubi.create.content.kinetics.fan.AirCurrent;
import com.simibubi.create.content.kinetics.fan.EncasedFanBlockEntity;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.engine.ActiveFactoryOptimizer;

/**
 * Реже ищет сущности у работающего вентилятора, если рядом нет игрока:
 * кулдаун поиска поднимается до 20 тиков.
 */
@Mixin(value = EncasedFanBlockEntity.class, remap = false)
public abstract class EncasedFanBlockEntityMixin {

    @Shadow
    public AirCurrent airCurrent;

    @Shadow
    protected int entitySearchCooldown;

    /**
     * The search cooldown as the tick began, so the hook at RETURN can tell that Create has just
     * searched and set its own cooldown.
     */
    @Unique
    private int mdcore$cooldownAtHead;

    @Inject(method = "tick", at = @At("HEAD"))
    private void mdcore$onFanTickHead(CallbackInfo ci) {
        mdcore$cooldownAtHead = entitySearchCooldown;
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void mdcore$onFanTick(CallbackInfo ci) {
        if (!MdCoreConfig.activeFactoryOptimizationEnabled) return;
        var self = (EncasedFanBlockEntity) (Object) this;
        var level = self.getLevel();
        if (level == null || level.isClientSide) return;

        // Если вентилятор стоит или airCurrent не инициализирован — ничего не меняем
        if (self.getSpeed() == 0 || airCurrent == null) return;

        // Проверяем, есть ли рядом игрок — если нет, увеличиваем cooldown для экономии
        BlockPos pos = self.getBlockPos();
        // The distance 32.0 is passed to isPlayerNear. While a player is in range, the cooldown is
        // left to Create.
        boolean playerNear = ActiveFactoryOptimizer.isPlayerNear(level, pos, 32.0);

        // Acts only right after Create's own search (the cooldown went up during this tick), so the
        // search still runs and a larger pending value is never shortened. Setting 20 gives one
        // entity search per 20 ticks, about one second at 20 ticks per second.
        if (!playerNear && entitySearchCooldown > mdcore$cooldownAtHead && entitySearchCooldown < 20) {
            // Увеличиваем cooldown до 20 тиков (1 сек) чтобы не искать каждый тик
            entitySearchCooldown = 20;
            ActiveFactoryOptimizer.recordFanSearchThrottled();
        }
    }
}
