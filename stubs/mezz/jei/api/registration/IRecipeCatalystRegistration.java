// Stand-in for JEI's mezz.jei.api.registration.IRecipeCatalystRegistration (integration API), written from the mod's callers.
package mezz.jei.api.registration;

import mezz.jei.api.recipe.types.IRecipeType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Keeps the items that craft each recipe type. */
public final class IRecipeCatalystRegistration {
    private final Map<IRecipeType<?>, List<ItemStack>> catalysts = new HashMap<>();

    public void addRecipeCatalyst(ItemLike item, IRecipeType<?>... recipeTypes) {
        for (IRecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(new ItemStack(item));
        }
    }

    public List<ItemStack> getCatalysts(IRecipeType<?> recipeType) {
        return List.copyOf(catalysts.getOrDefault(recipeType, List.of()));
    }
}
