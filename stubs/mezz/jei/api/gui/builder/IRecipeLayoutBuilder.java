// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeLayoutBuilder (integration API), written from the mod's callers.
package mezz.jei.api.gui.builder;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;

import java.util.ArrayList;
import java.util.List;

/** Collects the slots a category lays out for one recipe; the same object is the slots view handed to draw. */
public final class IRecipeLayoutBuilder implements IRecipeSlotsView {
    private final List<IRecipeSlotBuilder> slots = new ArrayList<>();

    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        IRecipeSlotBuilder slot = new IRecipeSlotBuilder(role, x, y);
        slots.add(slot);
        return slot;
    }

    public IRecipeSlotBuilder addInputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.INPUT, x, y);
    }

    public IRecipeSlotBuilder addOutputSlot(int x, int y) {
        return addSlot(RecipeIngredientRole.OUTPUT, x, y);
    }

    public List<IRecipeSlotBuilder> getSlots() {
        return List.copyOf(slots);
    }
}
