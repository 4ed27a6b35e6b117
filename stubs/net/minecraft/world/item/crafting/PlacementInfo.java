// Stand-in for Minecraft's net.minecraft.world.item.crafting.PlacementInfo (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

import java.util.List;

/** The ingredients the recipe book places into a grid; NOT_PLACEABLE for recipes it cannot place. */
public final class PlacementInfo {
    public static final PlacementInfo NOT_PLACEABLE = new PlacementInfo(List.of());

    private final List<Ingredient> ingredients;

    private PlacementInfo(List<Ingredient> ingredients) {
        this.ingredients = ingredients;
    }

    public static PlacementInfo create(Ingredient ingredient) {
        return create(List.of(ingredient));
    }

    public static PlacementInfo create(List<Ingredient> ingredients) {
        return ingredients.isEmpty() ? NOT_PLACEABLE : new PlacementInfo(List.copyOf(ingredients));
    }

    public List<Ingredient> ingredients() {
        return ingredients;
    }
}
