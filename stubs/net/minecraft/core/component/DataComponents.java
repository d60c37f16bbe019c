// Stand-in for Minecraft's data component types: the custom name alone.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;

public final class DataComponents {
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>() {};

    private DataComponents() {}
}
