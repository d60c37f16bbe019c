package ru.zalmetra.core.mixin;

import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.engine.ActiveFactoryOptimizer;

/**
 * Считает в статистике тики контроллеров лент, на которых нет предметов.
 * Сам тик ленты не отменяется.
 */
@Mixin(value = BeltBlockEntity.class, remap = false)
public abstract class BeltBlockEntityMixin {

    @Unique
    private int mdcore$emptyBeltThrottle = 0;

    @Shadow
    public abstract boolean isController();

    @Shadow
    public abstract BeltInventory getInventory();

    /**
     * The hook is not cancellable, so it can only count. The belt always runs its normal tick.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void mdcore$onBeltTick(CallbackInfo ci) {
        if (!MdCoreConfig.activeFactoryOptimizationEnabled) return;
        // Only the controller is counted, so a belt of any length adds at most one empty tick per
        // tick.
        if (!isController()) return; // сегменты обрабатываются контроллером
        var self = (BeltBlockEntity) (Object) this;
        var level = self.getLevel();
        if (level == null || level.isClientSide) return;

        var inv = getInventory();
        // A missing inventory is neither counted nor touched.
        if (inv == null) return;

        // Если на ленте нет предметов — засчитываем пустой тик в статистику
        if (inv.getTransportedItems().isEmpty()) {
            ActiveFactoryOptimizer.recordBeltTickSkipped();
            // НЕ cancel — ванильный код продолжает работать, только статистика.
        }
    }
}
