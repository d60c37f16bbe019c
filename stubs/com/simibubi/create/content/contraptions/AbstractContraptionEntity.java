// Stand-in for Create's moving contraption: it moves by its motion each tick, then collides with
// entities and blocks.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class AbstractContraptionEntity extends Entity {
    private Vec3 prevPosition;
    public int entityCollisions, blockCollisions;

    public AbstractContraptionEntity(EntityType type, Level level) { super(type, level); }

    public Vec3 getPrevPositionVec() { return prevPosition; }

    @Override
    public void tick() {
        super.tick();
        prevPosition = position();
        Vec3 motion = getDeltaMovement();
        setPos(prevPosition.x + motion.x, prevPosition.y + motion.y, prevPosition.z + motion.z);
        ContraptionCollider.collideEntities(this);
        ContraptionCollider.collideBlocks(this);
    }
}
