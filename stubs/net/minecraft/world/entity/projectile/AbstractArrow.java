// Stand-in for Minecraft's arrow: an entity with an optional owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Entity {
    public Entity owner;

    public AbstractArrow(Level level) { super(EntityType.ARROW, level); }

    public Entity getOwner() { return owner; }
}
