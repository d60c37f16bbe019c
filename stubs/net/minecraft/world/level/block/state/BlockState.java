// Stand-in for Minecraft's block state: a block and its boolean property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public record BlockState(Block getBlock, Map<BooleanProperty, Boolean> values) {
    public boolean is(Block block) { return getBlock == block; }
    public boolean isAir() { return getBlock == Blocks.AIR; }
    public boolean hasProperty(BooleanProperty property) { return values.containsKey(property); }
    /**
     * An absent property gives null; Minecraft throws.
     */
    public Boolean getValue(BooleanProperty property) { return values.get(property); }

    /**
     * Absent properties get added; Minecraft throws.
     */
    public BlockState setValue(BooleanProperty property, boolean value) {
        Map<BooleanProperty, Boolean> copy = new HashMap<>(values);
        copy.put(property, value);
        return new BlockState(getBlock, copy);
    }
}
