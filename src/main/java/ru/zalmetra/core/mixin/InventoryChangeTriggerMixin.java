/*
 * Debounces the inventory-change advancement trigger per player. If the same item reaches the
 * trigger again within the configured number of game ticks since the last accepted call, that call
 * is cancelled. Two static maps keyed by player UUID hold the tick and item of the last accepted
 * call; all trigger instances share them, and they are written only when a call passes.
 */
package ru.zalmetra.core.mixin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalmetra.core.config.MdCoreConfig;

/**
 * Throttle / debounce инвентарных триггеров: повтор с тем же предметом
 * в пределах интервала отменяется.
 */
@Mixin(value = InventoryChangeTrigger.class, remap = false)
public abstract class InventoryChangeTriggerMixin {

    @Unique
    private static final Map<UUID, Long> MDCORE_LAST_TICK = new ConcurrentHashMap<>();

    @Unique
    private static final Map<UUID, Item> MDCORE_LAST_ITEM = new ConcurrentHashMap<>();

    @Inject(method = "trigger", at = @At("HEAD"), cancellable = true)
    private void mdcore$throttleInventoryTrigger(ServerPlayer player, Inventory inventory, ItemStack stack, CallbackInfo info) {
        if (!MdCoreConfig.inventoryTriggerOptimizeEnabled || player == null) {
            return;
        }

        // Config values below 1 are raised to 1, and an interval of 1 turns the debounce off.
        int max = Math.max(1, MdCoreConfig.inventoryTriggerInterval);
        if (max <= 1) {
            return;
        }

        UUID uuid = player.getUUID();
        long gameTime = player.level().getGameTime();
        // Null and empty stacks both map to air, so repeated empty-slot triggers are debounced
        // together.
        Item item = stack == null || stack.isEmpty() ? Items.AIR : stack.getItem();

        Long lastTick = MDCORE_LAST_TICK.get(uuid);
        Item lastItem = MDCORE_LAST_ITEM.get(uuid);
        // With an interval of 5, an accepted call at tick 100 blocks the same item at ticks 101 to
        // 104. The call at 105 passes and becomes the new reference. A different item passes at
        // once, and blocked calls never move the reference tick.
        if (lastTick != null && gameTime - lastTick < max && item == lastItem) {
            info.cancel();
            return;
        }

        MDCORE_LAST_TICK.put(uuid, gameTime);
        MDCORE_LAST_ITEM.put(uuid, item);
    }
}
