// Stand-in for Minecraft's net.minecraft.world.item.crafting.SingleItemRecipe (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

/** A recipe from one ingredient to one result template. */
public abstract class SingleItemRecipe implements Recipe<SingleRecipeInput> {
    private final Recipe.CommonInfo commonInfo;
    private final Ingredient input;
    private final ItemStackTemplate result;

    protected SingleItemRecipe(Recipe.CommonInfo commonInfo, Ingredient input, ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.input = input;
        this.result = result;
    }

    public Ingredient input() {
        return input;
    }

    public ItemStackTemplate result() {
        return result;
    }

    protected Recipe.CommonInfo commonInfo() {
        return commonInfo;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return this.input.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return result.create();
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(input);
    }
}
