// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag (host API), written from the mod's callers.
package net.minecraft.world.item;

/** Whether a tooltip shows advanced details; the host's tooltips are normal ones. */
public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
