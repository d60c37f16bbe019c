// Stand-in for Minecraft's dropped item: a stack with an age, and the stack merging rules.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private final ItemStack item;
    public int age;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() { return item; }
    public int getAge() { return age; }

    @Override
    public void tick() {
        super.tick();
        age++;
    }

    /** Same item and components, and room left in the first stack. */
    public static boolean areMergable(ItemStack into, ItemStack from) {
        return ItemStack.isSameItemSameComponents(into, from) && into.getCount() < into.getMaxStackSize();
    }

    /** Moves items from origin into destination, up to max (and the item's stack size). */
    public static ItemStack merge(ItemStack destination, ItemStack origin, int max) {
        int moved = Math.max(0, Math.min(Math.min(max, destination.getMaxStackSize()) - destination.getCount(), origin.getCount()));
        destination.grow(moved);
        origin.shrink(moved);
        return destination;
    }
}
