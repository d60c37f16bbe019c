// Stand-in for Sable's container of plots in a level: a grid of 16 by 16 chunk plots, whose
// chunks are populated only where inBounds allows, and the sub-levels living in them. A plain one
// stands for the client's.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class SubLevelContainer {
    public static final int PLOT_CHUNKS = 16;
    private final int plotsPerSide;
    private final Map<Long, LevelPlot> plots = new HashMap<>();
    private final List<ServerSubLevel> subLevels = new ArrayList<>();

    public SubLevelContainer(int plotsPerSide) { this.plotsPerSide = plotsPerSide; }

    public List<ServerSubLevel> getAllSubLevels() { return subLevels; }

    public LevelPlot addPlot(int plotX, int plotZ) {
        LevelPlot plot = new LevelPlot(new ChunkPos(plotX * PLOT_CHUNKS, plotZ * PLOT_CHUNKS));
        plots.put(ChunkPos.asLong(plotX, plotZ), plot);
        return plot;
    }

    public LevelPlot getPlot(ChunkPos position) {
        return plots.get(ChunkPos.asLong(Math.floorDiv(position.x, PLOT_CHUNKS), Math.floorDiv(position.z, PLOT_CHUNKS)));
    }

    public boolean inBounds(ChunkPos position) {
        int size = plotsPerSide * PLOT_CHUNKS;
        return position.x >= 0 && position.z >= 0 && position.x < size && position.z < size;
    }

    /** Records a freshly populated chunk in its plot, if the position is in bounds. */
    public void newPopulatedChunk(ChunkPos position, LevelChunk chunk) {
        LevelPlot plot = getPlot(position);
        if (plot != null && inBounds(position)) plot.setChunkHolder(plot.toLocal(position), chunk);
    }
}
