// Stand-in for Minecraft's block list: the few blocks the mod and the stand-in world use.
package net.minecraft.world.level.block;

import net.minecraft.world.item.Items;

public final class Blocks {
    public static final Block AIR = new Block(Items.AIR);
    public static final Block STONE = new Block(Items.STONE);
    public static final Block END_PORTAL_FRAME = new EndPortalFrameBlock();

    private Blocks() {}
}
