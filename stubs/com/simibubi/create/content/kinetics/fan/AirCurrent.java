// Stand-in for Create's air current: the entities and item handlers it acts on, and a tick that
// pushes each caught entity and counts its runs.
package com.simibubi.create.content.kinetics.fan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class AirCurrent {
    public IAirCurrentSource source;
    protected List<Entity> caughtEntities = new ArrayList<>();
    protected List<?> affectedItemHandlers = new ArrayList<>();
    public int ticksRun;

    public AirCurrent(IAirCurrentSource source) { this.source = source; }

    public void tick() {
        ticksRun++;
        for (Entity e : caughtEntities) e.setDeltaMovement(e.getDeltaMovement().add(0, 0, 0.1));
    }

    public List<Entity> getCaughtEntities() { return caughtEntities; }
}
