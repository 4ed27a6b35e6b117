// Stand-in for Minecraft's net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay (host API), written from the mod's callers.
package net.minecraft.world.item.crafting.display;

import java.util.List;

public record ShapedCraftingRecipeDisplay(int width, int height, List<SlotDisplay> ingredients, SlotDisplay result,
        SlotDisplay craftingStation) implements RecipeDisplay {
}
