// Stand-in for Create's kinetic block entity: speed, network, stress state, and a tick that
// counts how often its body ran.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class KineticBlockEntity extends BlockEntity {
    public boolean updateSpeed;
    public boolean networkDirty;
    protected Long network;
    protected float speed;
    protected boolean overStressed;
    public boolean removed;
    public int ticksRun;

    public KineticBlockEntity(Level level, BlockPos pos) { super(level, pos); }

    public void tick() { ticksRun++; }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public void onSpeedChanged(float previousSpeed) { updateSpeed = false; }

    public boolean hasNetwork() { return network != null; }

    public void setNetwork(Long network) {
        this.network = network;
        networkDirty = false;
    }

    public boolean isOverStressed() { return overStressed; }

    public void updateFromNetwork(float maxStress, float currentStress, int members) {
        overStressed = currentStress > maxStress;
        networkDirty = false;
    }

    public void attachKinetics() { updateSpeed = false; }

    public void detachKinetics() { networkDirty = true; }

    /**
     * Only the speed is zeroed in this stub; Create's removeSource also clears the source and
     * calls onSpeedChanged.
     */
    public void removeSource() { speed = 0; }

    public void clearKineticInformation() {
        speed = 0;
        network = null;
        overStressed = false;
    }

    public void remove() { removed = true; }
}
