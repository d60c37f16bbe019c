// Stand-in for Minecraft's tamable animal.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Extends Mob directly, unlike Minecraft's, which extends Animal.
 */
public class TamableAnimal extends Mob {
    public boolean tame;

    public TamableAnimal(EntityType type, Level level) { super(type, level); }

    public boolean isTame() { return tame; }
}
