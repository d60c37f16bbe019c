// Stand-in for Sable's plot: the square of chunks a sub-level lives in, the chunks populated in it
// (by local position), its block-entity actors, and the Create contraptions aboard.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.api.block.BlockEntitySubLevelActor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class LevelPlot {
    private final ChunkPos origin;
    private final Map<ChunkPos, LevelChunk> chunkHolders = new HashMap<>();
    private final List<Object> contraptions = new ArrayList<>();
    public final List<BlockEntitySubLevelActor> actors = new ArrayList<>();

    public LevelPlot(ChunkPos origin) { this.origin = origin; }

    public List<Object> getContraptions() { return contraptions; }
    public ChunkPos toLocal(ChunkPos global) { return new ChunkPos(global.x - origin.x, global.z - origin.z); }
    public LevelChunk getChunkHolder(ChunkPos local) { return chunkHolders.get(local); }
    public void setChunkHolder(ChunkPos local, LevelChunk chunk) { chunkHolders.put(local, chunk); }
}
