/*
 * Wraps three item stacks as a recipe input with a fixed size of three, counting empty lanes.
 * AlloyingRecipe reads it lane by lane.
 */
package prisaro.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** Recipe input exposing the alloy's three independent ingredient lanes. */
public record AlloyRecipeInput(ItemStack lane1, ItemStack lane2, ItemStack lane3) implements RecipeInput {
    public static final int LANES = 3;

    @Override
    public ItemStack getItem(int index) {
        return switch (index) {
            case 0 -> lane1;
            case 1 -> lane2;
            case 2 -> lane3;
            // An index outside 0 to 2 throws instead of returning an empty stack, so loops must
            // stop below LANES.
            default -> throw new IllegalArgumentException("No alloy lane " + index);
        };
    }

    @Override
    public int size() {
        return LANES;
    }
}
