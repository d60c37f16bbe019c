// Stand-in for Minecraft's ray hit result.
package net.minecraft.world.phys;

public record HitResult(Type getType) {
    public enum Type { MISS, BLOCK }
}
