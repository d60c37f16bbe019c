// Stand-in for Minecraft's chunk position and its long packing.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int x, z;

    public ChunkPos(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkPos(long packed) { this((int) packed, (int) (packed >> 32)); }

    public static long asLong(int x, int z) { return (x & 0xFFFFFFFFL) | (long) z << 32; }
    public static long asLong(BlockPos pos) { return asLong(pos.getX() >> 4, pos.getZ() >> 4); }

    public long toLong() { return asLong(x, z); }
    public int getMiddleBlockX() { return (x << 4) + 8; }
    public int getMiddleBlockZ() { return (z << 4) + 8; }

    @Override public boolean equals(Object o) { return o instanceof ChunkPos p && p.x == x && p.z == z; }
    /**
     * Minecraft hashes chunk positions by its own formula, not by this packed long.
     */
    @Override public int hashCode() { return Long.hashCode(toLong()); }
    @Override public String toString() { return "[" + x + ", " + z + "]"; }
}
