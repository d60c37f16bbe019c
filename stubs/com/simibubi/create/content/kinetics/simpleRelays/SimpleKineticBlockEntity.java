// Stand-in for Create's plain relay (shafts, cogwheels).
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class SimpleKineticBlockEntity extends KineticBlockEntity {
    /**
     * Takes a level, where Create's constructor takes block type and state.
     */
    public SimpleKineticBlockEntity(Level level, BlockPos pos) { super(level, pos); }
}
