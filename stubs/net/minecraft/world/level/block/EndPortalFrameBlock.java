// Stand-in for Minecraft's End portal frame: a block whose state says if it holds an eye.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class EndPortalFrameBlock extends Block {
    public static final BooleanProperty HAS_EYE = new BooleanProperty("eye");

    public EndPortalFrameBlock() {
        super(Items.END_PORTAL_FRAME);
        defaultState = defaultState.setValue(HAS_EYE, false);
    }
}
