// Stand-in for Minecraft's item list: the few items the mod and the stand-in world use.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(64);
    public static final Item STONE = new Item(64);
    public static final Item ENDER_EYE = new Item(16);
    public static final Item END_PORTAL_FRAME = new Item(64);

    private Items() {}
}
