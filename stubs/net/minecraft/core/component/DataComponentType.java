// Stand-in for Minecraft's data component type: a key for a value an item stack may carry.
package net.minecraft.core.component;

public interface DataComponentType<T> {
}
