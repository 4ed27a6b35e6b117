package prisaro.compat;

import prisaro.crusher.CrusherProcessing;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.recipe.AlloyingRecipe;
import prisaro.recipe.ExternalAlloying;
import prisaro.recipe.ExternalCooking;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmRecipes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** The data behind the recipe-viewer categories, kept free of the viewer API. */
public final class RecipeViewerData {

    private RecipeViewerData() {}

    /** The live crushing table; empty before any world has loaded. */
    public static List<CrusherProcessing.Display> crushing() {
        // The client's current level; it is null on the title screen and while no world is joined.
        Level level = Minecraft.getInstance().level;
        return level == null ? List.of() : CrusherProcessing.displays(level);
    }

    /**
     * The alloying list, with recipes that differ in a single slot folded together.
     * Without a loaded level there are no registries to read, so it falls back to the
     * recipes of the alloying type as they are.
     */
    public static List<RecipeHolder<AlloyingRecipe>> alloying(RecipeMap manager) {
        Level level = Minecraft.getInstance().level;
        // Both paths go through forDisplay, so barrier-sealed and unfillable recipes are dropped
        // either way.
        return forDisplay(level == null
                ? List.copyOf(manager.byType(DfmRecipes.ALLOYING.get()))
                : ExternalAlloying.all(manager, level.registryAccess()));
    }

    // ------------------- alloying display shaping -------------------

    /**
     * Group recipes that differ in exactly one slot into one display whose slot holds every
     * alternative. Only "or-slots" fold: same result, byproduct, time and counts, and identical
     * items on every other slot — so `{iron, iron, diamond}` and `{iron, diamond, diamond}` fold.
     * The merged slot holds exactly the union of the folded recipes, nothing is invented.
     */
    static List<RecipeHolder<AlloyingRecipe>> forDisplay(List<RecipeHolder<AlloyingRecipe>> recipes) {
        // One greedy pass in input order: each recipe folds into the first earlier display it
        // joins. Displays already in the list are never joined with each other afterwards, so the
        // grouping depends on the order of the input.
        List<RecipeHolder<AlloyingRecipe>> out = new ArrayList<>();
        for (RecipeHolder<AlloyingRecipe> candidate : recipes) {
            AlloyingRecipe recipe = candidate.value();
            if (!displayable(recipe)) {
                continue;
            }
            boolean folded = false;
            for (int i = 0; i < out.size() && !folded; i++) {
                AlloyingRecipe merged = join(out.get(i).value(), recipe);
                if (merged != null) {
                    // The group keeps the id of its first recipe; the ids of recipes folded into
                    // it do not appear.
                    out.set(i, new RecipeHolder<>(out.get(i).id(), merged));
                    folded = true;
                }
            }
            if (!folded) {
                out.add(candidate);
            }
        }
        return out;
    }

    /** A display needs a real result and every slot fillable; barrier-sealed slots are filtered. */
    private static boolean displayable(AlloyingRecipe recipe) {
        ItemStack result = recipe.result();
        // A recipe with no ingredient slots has nothing to show.
        if (result.isEmpty() || result.is(Items.BARRIER) || recipe.ingredients().isEmpty()) {
            return false;
        }
        for (SizedIngredient slot : recipe.ingredients()) {
            Set<Item> items = items(slot.ingredient());
            // An ingredient that yields no items could never be filled.
            if (items.isEmpty() || items.contains(Items.BARRIER)) {
                return false;
            }
        }
        return true;
    }

    /** a + b when they differ in at most one slot, else null. Returns a if equal. */
    private static AlloyingRecipe join(AlloyingRecipe a, AlloyingRecipe b) {
        List<SizedIngredient> as = a.ingredients();
        List<SizedIngredient> bs = b.ingredients();
        // Equal slot counts are checked first, so the index loop below cannot run past either
        // list.
        if (as.size() != bs.size() || a.processingTicks() != b.processingTicks()
                || !sameStack(a.result(), b.result()) || !sameByproduct(a, b)) {
            return null;
        }
        int differing = -1;
        Set<Item> union = null;
        for (int i = 0; i < as.size(); i++) {
            // Counts must match even on the slot that differs, because the merged slot keeps a's
            // count.
            if (as.get(i).count() != bs.get(i).count()) {
                return null;
            }
            Set<Item> left = items(as.get(i).ingredient());
            Set<Item> right = items(bs.get(i).ingredient());
            // Set equality ignores item order, so slots that list the same items in a different
            // order still count as the same.
            if (!left.equals(right)) {
                if (differing >= 0) {
                    return null; // two slots differ -> a real alternative combination, not an `or`
                }
                differing = i;
                // LinkedHashSet keeps a's items first and then b's new ones, so the merged slot
                // lists its items in a stable order.
                union = new LinkedHashSet<>(left);
                union.addAll(right);
            }
        }
        if (differing < 0) {
            // Every slot has the same items: b adds nothing, and a is kept unchanged.
            return a;
        }
        List<SizedIngredient> merged = new ArrayList<>(as);
        merged.set(differing,
                new SizedIngredient(Ingredient.of(union.toArray(Item[]::new)), as.get(differing).count()));
        // the rest is shared by construction; experience takes the higher of the two.
        return new AlloyingRecipe(merged, a.result(), a.byproduct(), a.processingTicks(),
                Math.max(a.experience(), b.experience()));
    }

    private static boolean sameByproduct(AlloyingRecipe a, AlloyingRecipe b) {
        if (a.byproduct().isPresent() != b.byproduct().isPresent()) {
            return false;
        }
        // && binds tighter than ||, so two recipes with no byproduct are equal, and two with one
        // must match in both chance and stack.
        return a.byproduct().isEmpty()
                || a.byproduct().get().chance() == b.byproduct().get().chance()
                        && sameStack(a.byproduct().get().stack(), b.byproduct().get().stack());
    }

    /** Same item, components and count. */
    private static boolean sameStack(ItemStack a, ItemStack b) {
        // isSameItemSameComponents ignores the count, so the count is compared separately.
        return a.getCount() == b.getCount() && ItemStack.isSameItemSameComponents(a, b);
    }

    /** The distinct items an ingredient accepts, in order. */
    private static Set<Item> items(Ingredient ingredient) {
        Set<Item> items = new LinkedHashSet<>();
        for (ItemStack stack : Recipes.stacks(ingredient)) {
            // Empty stacks are skipped, so an ingredient made only of empty stacks reads as
            // unfillable.
            if (!stack.isEmpty()) {
                items.add(stack.getItem());
            }
        }
        return items;
    }

    // ------------------- electric furnace smelting -------------------

    /**
     * One row in the Electric Furnace category. Blasting, smelting and external cooking
     * recipes share one list.
     */
    public record FurnaceDisplay(
            Identifier id, Ingredient input, int inputCount, ItemStack output, boolean bulk, int cookTicks) {}

    /**
     * blasting ∪ smelting ∪ mods' plain cooking. Precedence is blasting → smelting → external;
     * a recipe whose inputs are all covered by an earlier type is skipped.
     */
    public static List<FurnaceDisplay> electricFurnaceSmelting(RecipeMap manager, RegistryAccess registries) {
        List<FurnaceDisplay> out = new ArrayList<>();
        // These sets hold the items already shown by an earlier type, and they drive the
        // precedence.
        Set<Item> blasting = new HashSet<>();
        Set<Item> smelting = new HashSet<>();
        for (RecipeHolder<?> holder : manager.byType(RecipeType.BLASTING)) {
            var r = (AbstractCookingRecipe) holder.value();
            // Every blasting option is marked as covered, even when add later drops the recipe.
            for (ItemStack option : Recipes.stacks(r.input())) {
                blasting.add(option.getItem());
            }
            add(out, holder.id().identifier(), r, registries);
        }
        for (RecipeHolder<?> holder : manager.byType(RecipeType.SMELTING)) {
            var r = (AbstractCookingRecipe) holder.value();
            ItemStack[] options = Recipes.stacks(r.input());
            // A smelting input with no options never counts as covered; add then skips it.
            boolean allCovered = options.length > 0;
            for (ItemStack option : options) {
                allCovered &= blasting.contains(option.getItem());
                // Smelting items are recorded even for a skipped recipe, so external recipes are
                // also checked against them.
                smelting.add(option.getItem());
            }
            if (!allCovered) { // fully blasting-covered -> subsumed
                add(out, holder.id().identifier(), r, registries);
            }
        }
        for (RecipeHolder<SmeltingRecipe> holder
                : ExternalCooking.all(manager, registries)) {
            ItemStack[] options = Recipes.stacks(holder.value().input());
            // Starts as true, so an external recipe with no input options counts as covered and is
            // skipped.
            boolean covered = true;
            for (ItemStack option : options) {
                covered &= blasting.contains(option.getItem()) || smelting.contains(option.getItem());
            }
            if (!covered) {
                add(out, holder.id().identifier(), holder.value(), registries);
            }
        }
        return out;
    }

    private static void add(
            List<FurnaceDisplay> out, Identifier id, AbstractCookingRecipe r,
            RegistryAccess registries) {
        Ingredient input = r.input();
        ItemStack[] inputs = Recipes.stacks(input);
        if (inputs.length == 0) {
            return;
        }
        // The output comes from the first input option only, and that result stands for every
        // option.
        ItemStack output = r.assemble(new SingleRecipeInput(inputs[0]));
        if (output.isEmpty()) {
            return;
        }
        boolean bulk = false;
        for (ItemStack in : inputs) {
            // The row is marked bulk if any one option is a raw-to-ingot pair with this output.
            bulk |= ElectricFurnaceBlockEntity.isRawToIngot(in, output);
        }
        // A bulk row shows 2 inputs giving 3 outputs; the cook time is the recipe's own.
        out.add(new FurnaceDisplay(id, input, bulk ? 2 : 1, bulk ? output.copyWithCount(3) : output.copy(), bulk,
                r.cookingTime()));
    }

    // ------------------- per-category copy -------------------

    public static Component upgradeLine(CrusherProcessing.Display display) {
        // The upgraded output count fills the translation's argument.
        return Component.translatable("recipe_viewer.prisaro.crushing.upgrade",
                display.upgradedOutput().getCount());
    }

    public static Component bulkLine() {
        return Component.translatable("recipe_viewer.prisaro.smelting.bulk");
    }

    public static Component chanceLine(float chance) {
        // Math.round on a float gives an int, so a chance of 0.25 shows as 25.
        return Component.translatable("recipe_viewer.prisaro.chance", Math.round(chance * 100));
    }
}
