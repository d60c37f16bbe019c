// Stand-in for NeoForge's player interaction events: a right click on a block, cancellable.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends PlayerEvent {
    private final ItemStack stack;
    private final BlockPos pos;

    protected PlayerInteractEvent(Player player, ItemStack stack, BlockPos pos) {
        super(player);
        this.stack = stack;
        this.pos = pos;
    }

    public ItemStack getItemStack() { return stack; }
    public BlockPos getPos() { return pos; }
    public Level getLevel() { return getEntity().level(); }

    /**
     * Carries no hand, face, hit, or use-block and use-item results, unlike NeoForge's event.
     */
    public static class RightClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        public RightClickBlock(Player player, ItemStack stack, BlockPos pos) { super(player, stack, pos); }
    }
}
