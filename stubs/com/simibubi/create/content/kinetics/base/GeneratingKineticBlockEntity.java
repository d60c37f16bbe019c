// Stand-in for Create's speed source base (motors, engines).
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class GeneratingKineticBlockEntity extends KineticBlockEntity {
    public GeneratingKineticBlockEntity(Level level, BlockPos pos) { super(level, pos); }
}
