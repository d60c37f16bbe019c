// Stand-in for Minecraft's mob: name, persistence and target, and a server AI step that counts
// the ticks it has run.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends Entity {
    public String customName;
    public boolean persistenceRequired;
    public Entity target;
    public int aiSteps;

    public Mob(EntityType type, Level level) { super(type, level); }

    public boolean hasCustomName() { return customName != null; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public Entity getTarget() { return target; }

    @Override
    public void tick() {
        super.tick();
        if (!level.isClientSide) serverAiStep();
    }

    protected void serverAiStep() { aiSteps++; }
}
