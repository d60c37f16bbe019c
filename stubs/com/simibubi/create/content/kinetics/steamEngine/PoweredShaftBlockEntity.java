// Stand-in for Create's shaft driven by a steam engine.
package com.simibubi.create.content.kinetics.steamEngine;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class PoweredShaftBlockEntity extends GeneratingKineticBlockEntity {
    public PoweredShaftBlockEntity(Level level, BlockPos pos) { super(level, pos); }
}
