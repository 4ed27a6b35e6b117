// Stand-in for Minecraft's net.minecraft.world.item.crafting.display.RecipeDisplay (host API), written from the mod's callers.
package net.minecraft.world.item.crafting.display;

/** How a recipe viewer shows a recipe: at least its result. */
public interface RecipeDisplay {
    SlotDisplay result();
}
