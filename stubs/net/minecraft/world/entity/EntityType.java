// Stand-in for Minecraft's entity type: an id registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class EntityType {
    public static final EntityType PLAYER = register(ResourceLocation.withDefaultNamespace("player"));
    public static final EntityType ITEM = register(ResourceLocation.withDefaultNamespace("item"));
    public static final EntityType ARROW = register(ResourceLocation.withDefaultNamespace("arrow"));
    public static final EntityType ZOMBIE = register(ResourceLocation.withDefaultNamespace("zombie"));

    /**
     * Registers a bare type with no factory, size or category, unlike Minecraft's built entity
     * types.
     */
    public static EntityType register(ResourceLocation id) {
        return BuiltInRegistries.ENTITY_TYPE.register(id, new EntityType());
    }
}
