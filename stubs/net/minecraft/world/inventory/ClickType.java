// Stand-in for Minecraft's net.minecraft.world.inventory.ClickType (host API), written from the mod's callers.
package net.minecraft.world.inventory;

/** How a menu slot is clicked. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    CLONE
}
