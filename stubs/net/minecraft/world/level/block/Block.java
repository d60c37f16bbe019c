// Stand-in for Minecraft's block: its default state and the item it drops.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final Item item;
    protected BlockState defaultState = new BlockState(this, Map.of());

    public Block(Item item) { this.item = item; }

    public BlockState defaultBlockState() { return defaultState; }
    public Item asItem() { return item; }
}
