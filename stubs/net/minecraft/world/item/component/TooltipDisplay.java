// Stand-in for Minecraft's net.minecraft.world.item.component.TooltipDisplay (host API), written from the mod's callers.
package net.minecraft.world.item.component;

/** Which tooltip parts an item hides; the stand-in draws no tooltips. */
public record TooltipDisplay() {
}
