// Stand-in for Minecraft's typed registry key, here a dimension id.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {}
