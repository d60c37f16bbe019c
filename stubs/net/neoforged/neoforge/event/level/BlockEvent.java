// Stand-in for NeoForge's block events: a Nether portal about to form, cancellable.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

/**
 * No block state here; NeoForge's BlockEvent also carries one.
 */
public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    protected BlockEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    public static class PortalSpawnEvent extends BlockEvent implements net.neoforged.bus.api.ICancellableEvent {
        public PortalSpawnEvent(Level level, BlockPos pos) { super(level, pos); }
    }
}
