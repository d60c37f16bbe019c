// Stand-in for Minecraft's villager base.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly; Minecraft's extends AgeableMob.
 */
public class AbstractVillager extends Mob {
    public AbstractVillager(EntityType type, Level level) { super(type, level); }
}
