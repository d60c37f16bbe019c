// Stand-in for Create's belt inventory: the items riding the belt.
package com.simibubi.create.content.kinetics.belt.transport;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class BeltInventory {
    private final List<ItemStack> items = new ArrayList<>();

    public List<ItemStack> getTransportedItems() { return items; }
}
