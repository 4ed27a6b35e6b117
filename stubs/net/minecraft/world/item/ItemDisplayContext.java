// Stand-in for Minecraft's net.minecraft.world.item.ItemDisplayContext (host API), written from the mod's callers.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE
}
