// Stand-in for Minecraft's inventory-changed advancement trigger; counts the criteria checks it runs.
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class InventoryChangeTrigger {
    public int checks;

    public void trigger(ServerPlayer player, Inventory inventory, ItemStack stack) { checks++; }
}
