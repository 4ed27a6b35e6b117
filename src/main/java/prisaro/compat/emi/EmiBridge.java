package prisaro.compat.emi;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.recipe.EmiRecipeCategory;

import net.minecraft.resources.Identifier;

/** EMI-only calls, kept in their own class. */
public final class EmiBridge {
    private EmiBridge() {
    }

    /** Show the EMI category registered with this id, if there is one. */
    public static void show(Identifier category) {
        // Linear search by id. If no category matches, nothing happens.
        for (EmiRecipeCategory candidate : EmiApi.getRecipeManager().getCategories()) {
            if (candidate.getId().equals(category)) {
                EmiApi.displayRecipeCategory(candidate);
                return;
            }
        }
    }
}
