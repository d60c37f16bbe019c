// Stand-in for Create's belt: a controller segment holds the inventory of items on the belt.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class BeltBlockEntity extends KineticBlockEntity {
    public boolean controller = true;
    private final BeltInventory inventory = new BeltInventory();

    public BeltBlockEntity(Level level, BlockPos pos) { super(level, pos); }

    public boolean isController() { return controller; }

    public BeltInventory getInventory() { return controller ? inventory : null; }

    @Override
    public void tick() { super.tick(); }
}
