// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeBookCategories (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

/**
 * Unlike Minecraft, these categories are not registered, and CRAFTING_EQUIPMENT, SMOKER_FOOD,
 * SMITHING and CAMPFIRE are absent.
 */
public final class RecipeBookCategories {
    public static final RecipeBookCategory CRAFTING_BUILDING_BLOCKS = new RecipeBookCategory();
    public static final RecipeBookCategory CRAFTING_REDSTONE = new RecipeBookCategory();
    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory();
    public static final RecipeBookCategory FURNACE_FOOD = new RecipeBookCategory();
    public static final RecipeBookCategory FURNACE_BLOCKS = new RecipeBookCategory();
    public static final RecipeBookCategory FURNACE_MISC = new RecipeBookCategory();
    public static final RecipeBookCategory BLAST_FURNACE_BLOCKS = new RecipeBookCategory();
    public static final RecipeBookCategory BLAST_FURNACE_MISC = new RecipeBookCategory();
    public static final RecipeBookCategory STONECUTTER = new RecipeBookCategory();

    private RecipeBookCategories() {
    }
}
