// Stand-in for JEI's mezz.jei.api.gui.builder.IRecipeSlotBuilder (integration API), written from the mod's callers.
package mezz.jei.api.gui.builder;

import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/** One slot of a recipe layout: its role, the alternatives it cycles through, and how it draws them and their tooltip. */
public final class IRecipeSlotBuilder implements IRecipeSlotView {
    private final RecipeIngredientRole role;
    private final List<Object> ingredients = new ArrayList<>();
    private final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();
    private IIngredientRenderer<?> renderer;

    IRecipeSlotBuilder(RecipeIngredientRole role, int x, int y) {
        this.role = role;
    }

    public IRecipeSlotBuilder setStandardSlotBackground() {
        return this;
    }

    /** One alternative per item the ingredient accepts. */
    public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
        ingredient.items().map(ItemStack::new).forEach(ingredients::add);
        return this;
    }

    public IRecipeSlotBuilder addItemStack(ItemStack stack) {
        ingredients.add(stack);
        return this;
    }

    public IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks) {
        ingredients.addAll(stacks);
        return this;
    }

    public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount, DataComponentPatch components) {
        ingredients.add(new FluidStack(fluid, (int) amount, components));
        return this;
    }

    /** The slot's ingredients are drawn, and their tooltip given, by this renderer. */
    public <T> IRecipeSlotBuilder setCustomRenderer(IIngredientType<T> type, IIngredientRenderer<T> renderer) {
        this.renderer = renderer;
        return this;
    }

    public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
        tooltipCallbacks.add(callback);
        return this;
    }

    public RecipeIngredientRole getRole() {
        return role;
    }

    public List<Object> getIngredients() {
        return List.copyOf(ingredients);
    }

    /**
     * The lines the mod gives the tooltip over the slot while it shows its first alternative: the custom renderer's
     * for that ingredient (an item's own lines are the host's and left out), then those the tooltip callbacks add.
     */
    @SuppressWarnings("unchecked")
    public List<Component> getTooltip() {
        ITooltipBuilder tooltip = new ITooltipBuilder();
        if (renderer != null && !ingredients.isEmpty()) {
            ((IIngredientRenderer<Object>) renderer).getTooltip(ingredients.getFirst(), TooltipFlag.NORMAL).forEach(tooltip::add);
        }
        tooltipCallbacks.forEach(callback -> callback.onRichTooltip(this, tooltip));
        return List.copyOf(tooltip.lines);
    }
}
