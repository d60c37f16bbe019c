// Stand-in for Minecraft's natural spawner: one mob a call on the chunk's surface, under a cap of
// 70 mobs a level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public final class NaturalSpawner {
    private NaturalSpawner() {}

    /** The mob counts of one spawning pass. */
    public static class SpawnState {}

    public static void spawnForChunk(ServerLevel level, LevelChunk chunk, SpawnState spawnState, boolean spawnFriendlies,
            boolean spawnMonsters, boolean forcedDespawn) {
        int mobs = 0;
        for (Entity e : level.getAllEntities()) if (e instanceof Mob) mobs++;
        if (mobs >= 70) return;
        int x = chunk.getPos().getMiddleBlockX(), z = chunk.getPos().getMiddleBlockZ();
        Mob mob = new Mob(EntityType.ZOMBIE, level);
        mob.setPos(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5);
        level.addFreshEntity(mob);
    }
}
