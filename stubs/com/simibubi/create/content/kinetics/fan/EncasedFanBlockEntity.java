// Stand-in for Create's fan: it searches for entities in its air current when its cooldown runs
// out (then waits 5 ticks), and ticks the current.
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class EncasedFanBlockEntity extends KineticBlockEntity implements IAirCurrentSource {
    public AirCurrent airCurrent = new AirCurrent(this);
    protected int entitySearchCooldown;
    public int entitySearches;

    public EncasedFanBlockEntity(Level level, BlockPos pos) { super(level, pos); }

    public int getEntitySearchCooldown() { return entitySearchCooldown; }

    @Override
    public Level getAirCurrentWorld() { return level; }

    @Override
    public void tick() {
        super.tick();
        if (entitySearchCooldown-- <= 0) {
            entitySearchCooldown = 5;
            entitySearches++;
        }
        airCurrent.tick();
    }
}
