// Stand-in for Minecraft's heightmap kinds.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types { MOTION_BLOCKING, MOTION_BLOCKING_NO_LEAVES }

    private Heightmap() {}
}
