// Stand-in for Minecraft's net.minecraft.world.item.crafting.CraftingBookCategory (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

/**
 * Minecraft's enum also has EQUIPMENT, so here a "category" of "equipment" fails to decode.
 */
public enum CraftingBookCategory implements StringRepresentable {
    BUILDING("building", RecipeBookCategories.CRAFTING_BUILDING_BLOCKS),
    REDSTONE("redstone", RecipeBookCategories.CRAFTING_REDSTONE),
    MISC("misc", RecipeBookCategories.CRAFTING_MISC);

    public static final Codec<CraftingBookCategory> CODEC = StringRepresentable.fromEnum(CraftingBookCategory::values);

    private final String name;
    private final RecipeBookCategory bookCategory;

    CraftingBookCategory(String name, RecipeBookCategory bookCategory) {
        this.name = name;
        this.bookCategory = bookCategory;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    RecipeBookCategory bookCategory() {
        return bookCategory;
    }
}
