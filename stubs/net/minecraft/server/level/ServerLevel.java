// Stand-in for Minecraft's server level: its players, loaded chunks, spawn point and tick
// (natural spawning per loaded chunk, then an EntityTickEvent.Pre and a tick per entity).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<Long, LevelChunk> chunks = new LinkedHashMap<>();
    public BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() { return players; }
    public Iterable<Entity> getAllEntities() { return entities; }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }

    public LevelChunk getChunk(int x, int z) {
        return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(new ChunkPos(x, z)));
    }

    @Override
    public void addFreshEntity(Entity entity) {
        super.addFreshEntity(entity);
        if (entity instanceof ServerPlayer player) players.add(player);
    }

    @Override
    public void removeEntity(Entity entity) {
        super.removeEntity(entity);
        players.remove(entity);
    }

    public void tick() {
        gameTime++;
        NaturalSpawner.SpawnState spawnState = new NaturalSpawner.SpawnState();
        // Every chunk ever fetched through getChunk goes through spawning each tick, whereas
        // Minecraft only ticks chunks near players.
        for (LevelChunk chunk : List.copyOf(chunks.values())) NaturalSpawner.spawnForChunk(this, chunk, spawnState, true, true, false);
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isRemoved()) continue;
            if (!((ICancellableEvent) NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(entity))).isCanceled()) entity.tick();
        }
    }
}
