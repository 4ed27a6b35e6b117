package prisaro.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import dev.emi.emi.api.EmiApi;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;
import me.shedaniel.rei.api.client.view.ViewSearchBuilder;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.entry.comparison.ItemComparatorRegistry;
import me.shedaniel.rei.api.common.util.EntryStacks;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.Host;
import prisaro.client.screen.DfmScreen;
import prisaro.compat.emi.DfmEmiPlugin;
import prisaro.compat.jei.DfmJeiPlugin;
import prisaro.compat.rei.DfmReiCommonPlugin;
import prisaro.compat.rei.DfmReiPlugin;
import prisaro.crusher.CrusherProcessing;
import prisaro.recipe.AlloyingRecipe;
import prisaro.recipe.Recipes;
import prisaro.recipe.TankContainerRecipe;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmRecipes;
import prisaro.tank.CreativeTanks;

/** X1-X3: the recipe viewers, each handed its registrations as it would, show the mod's recipes and open from the screens. */
class RecipeViewersTest {
    private static final StandInLauncher HOST = Compat.HOST;
    private static final Minecraft MC = Compat.MC;

    private static List<TankContainerRecipe> tankRecipes() {
        List<TankContainerRecipe> recipes = Recipes.byType(MC.level, DfmRecipes.TANK_CONTAINER.get()).stream().map(RecipeHolder::value).toList();
        assertFalse(recipes.isEmpty(), "the data packs hold tank container recipes");
        return recipes;
    }

    private static boolean crushesIronIngotToDust(List<ItemStack> inputs, ItemStack output) {
        return inputs.stream().anyMatch(stack -> stack.is(Items.IRON_INGOT)) && output.is(DfmItems.DUSTS.get("iron").get());
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> jeiRecipes(IRecipeRegistration recipes, Map<Identifier, IRecipeCategory<?>> byId, Identifier id) {
        return (List<T>) recipes.getRecipes(byId.get(id).getRecipeType());
    }

    @SuppressWarnings("unchecked")
    private static <T> IRecipeCategory<T> category(IRecipeCategory<?> category) {
        return (IRecipeCategory<T>) category;
    }

    /** The player opens a crusher's screen (the check looks at it) and clicks its recipe area. */
    private static void clickCrusherRecipeArea(Consumer<DfmScreen<?>> check) {
        var pos = Compat.spot();
        Compat.place(pos, DfmBlocks.MECHANICAL_CRUSHER.get());
        try {
            check.accept(Compat.open(pos));
            Compat.click("gui.prisaro.show_recipes");
        } finally {
            Host.closeMenu();
        }
    }

    @Test
    void x1JeiShowsTheFourCategoriesWithCatalystsSubtypesAndHandlersAndOpensFromTheScreens() {
        DfmJeiPlugin plugin = new DfmJeiPlugin();
        var subtypes = new ISubtypeRegistration();
        var categories = new IRecipeCategoryRegistration(new IJeiHelpers());
        var recipes = new IRecipeRegistration();
        var catalysts = new IRecipeCatalystRegistration();
        var handlers = new IGuiHandlerRegistration();
        plugin.registerItemSubtypes(subtypes);
        plugin.registerCategories(categories);
        plugin.registerRecipes(recipes);
        plugin.registerRecipeCatalysts(catalysts);
        plugin.registerGuiHandlers(handlers);
        Map<Identifier, IRecipeCategory<?>> byId = categories.getCategories().stream()
                .collect(Collectors.toMap(category -> category.getRecipeType().getUid(), Function.identity()));
        assertEquals(List.of(RecipeViewers.ALLOYING, RecipeViewers.CRUSHING, RecipeViewers.SMELTING, RecipeViewers.TANK_CONTAINER),
                byId.keySet().stream().sorted().toList());

        // Recipes from the synced recipe map and the crusher's and furnace's own rules.
        var tank = byId.get(RecipeViewers.TANK_CONTAINER);
        assertEquals(tankRecipes(), jeiRecipes(recipes, byId, RecipeViewers.TANK_CONTAINER));
        List<CrusherProcessing.Display> crushing = jeiRecipes(recipes, byId, RecipeViewers.CRUSHING);
        assertTrue(crushing.stream().anyMatch(display -> crushesIronIngotToDust(display.inputs(), display.output())), "iron ingot to dust");
        List<RecipeViewerData.FurnaceDisplay> smelting = jeiRecipes(recipes, byId, RecipeViewers.SMELTING);
        assertTrue(smelting.stream().anyMatch(row -> row.bulk() && row.inputCount() == 2 && row.input().test(new ItemStack(Items.RAW_IRON))
                && row.output().is(Items.IRON_INGOT) && row.output().getCount() == 3), "two raw iron give three ingots");
        List<RecipeHolder<AlloyingRecipe>> alloying = jeiRecipes(recipes, byId, RecipeViewers.ALLOYING);
        assertTrue(alloying.stream().anyMatch(holder -> holder.value().result().is(DfmItems.INGOT_STEEL.get())), "steel");

        // A filling recipe takes its fluid in, a draining one gives it out.
        for (TankContainerRecipe recipe : tankRecipes()) {
            var layout = new IRecipeLayoutBuilder();
            RecipeViewersTest.<TankContainerRecipe>category(tank).setRecipe(layout, recipe, null);
            var fluid = layout.getSlots().getLast();
            assertEquals(recipe.filling() ? RecipeIngredientRole.INPUT : RecipeIngredientRole.OUTPUT, fluid.getRole());
            assertEquals(recipe.fluids().size(), fluid.getIngredients().size());
        }

        assertEquals(List.of(new ItemStack(DfmBlocks.MECHANICAL_CRUSHER.get())).toString(),
                catalysts.getCatalysts(byId.get(RecipeViewers.CRUSHING).getRecipeType()).toString());
        assertTrue(catalysts.getCatalysts(byId.get(RecipeViewers.ALLOYING).getRecipeType()).getFirst().is(DfmBlocks.ELECTRIC_FURNACE.get().asItem()));
        assertTrue(catalysts.getCatalysts(byId.get(RecipeViewers.SMELTING).getRecipeType()).getFirst().is(DfmBlocks.ELECTRIC_FURNACE.get().asItem()));
        assertTrue(catalysts.getCatalysts(tank.getRecipeType()).getFirst().is(DfmBlocks.DIMENSIONAL_TANK.get().asItem()));

        // Each fluid's creative tank is its own ingredient.
        assertNotEquals(subtypes.getSubtype(CreativeTanks.filled(Fluids.WATER)), subtypes.getSubtype(CreativeTanks.filled(Fluids.LAVA)));
        assertEquals(subtypes.getSubtype(CreativeTanks.filled(Fluids.WATER)), subtypes.getSubtype(CreativeTanks.filled(Fluids.WATER)));

        // Once JEI runs, the crusher screen's recipe area opens the crushing category; its side panels stay clear.
        IJeiRuntime runtime = new IJeiRuntime(categories.getCategories());
        plugin.onRuntimeAvailable(runtime);
        try {
            Compat.withMods(() -> clickCrusherRecipeArea(screen -> {
                assertFalse(screen.outsideAreas().isEmpty());
                assertEquals(screen.outsideAreas(), handlers.getGuiExtraAreas(screen));
            }), "jei");
            assertEquals(List.of(byId.get(RecipeViewers.CRUSHING).getRecipeType()), runtime.getRecipesGui().getShownTypes());
        } finally {
            plugin.onRuntimeUnavailable();
        }
    }

    @Test
    void x2ReiShowsTheSameCategoriesEntriesAndExclusionZonesAndStandsDownForEmi() {
        DfmReiPlugin plugin = new DfmReiPlugin();
        var categories = new CategoryRegistry();
        var displays = new DisplayRegistry();
        var entries = new EntryRegistry(BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR)
                .map(item -> EntryStacks.of(new ItemStack(item))).toList());
        var zones = new ExclusionZones();
        var comparators = new ItemComparatorRegistry();
        new DfmReiCommonPlugin().registerItemComparators(comparators);
        Compat.withMods(() -> {
            plugin.registerEntries(entries);
            plugin.registerCategories(categories);
            plugin.registerDisplays(displays);
            plugin.registerExclusionZones(zones);
            clickCrusherRecipeArea(screen -> assertEquals(screen.outsideAreas().stream()
                    .map(area -> new Rectangle(area.getX(), area.getY(), area.getWidth(), area.getHeight())).toList(), zones.getExclusionZones(screen)));
        }, "roughlyenoughitems");

        assertEquals(List.of(RecipeViewers.CRUSHING, RecipeViewers.SMELTING, RecipeViewers.ALLOYING, RecipeViewers.TANK_CONTAINER),
                categories.getCategories().stream().map(category -> category.getCategoryIdentifier().identifier()).toList());
        var crushing = CategoryIdentifier.of(RecipeViewers.CRUSHING);
        assertTrue(((ItemStack) categories.getWorkstations(crushing).getFirst().getValue()).is(DfmBlocks.MECHANICAL_CRUSHER.get().asItem()));
        assertEquals(tankRecipes().size(), displays.getDisplays(CategoryIdentifier.of(RecipeViewers.TANK_CONTAINER)).size());
        assertTrue(displays.getDisplays(crushing).stream().anyMatch(display -> crushesIronIngotToDust(
                display.getInputEntries().getFirst().stream().map(entry -> (ItemStack) entry.getValue()).toList(),
                (ItemStack) display.getOutputEntries().getFirst().getFirst().getValue())), "iron ingot to dust");
        assertFalse(displays.getDisplays(CategoryIdentifier.of(RecipeViewers.ALLOYING)).isEmpty());

        // One creative tank per fluid right after the plain one, told apart by their components.
        List<ItemStack> listed = entries.getEntries().stream().map(EntryStack::getValue).map(ItemStack.class::cast).toList();
        int plain = listed.indexOf(listed.stream().filter(stack -> stack.is(DfmItems.CREATIVE_DIMENSIONAL_TANK.get())).findFirst().orElseThrow());
        List<ItemStack> filled = CreativeTanks.filledForEveryFluid(MC.level.registryAccess());
        assertEquals(filled.toString(), listed.subList(plain + 1, plain + 1 + filled.size()).toString());
        assertFalse(comparators.same(CreativeTanks.filled(Fluids.WATER), CreativeTanks.filled(Fluids.LAVA)));

        // The crusher screen's recipe area opened REI on crushing.
        assertEquals(List.of(crushing), ViewSearchBuilder.lastOpened().getCategories());

        // With EMI present, REI's plugin registers nothing.
        var none = new CategoryRegistry();
        Compat.withMods(() -> plugin.registerCategories(none), "roughlyenoughitems", "emi");
        assertTrue(none.getCategories().isEmpty());
    }

    @Test
    void x3EmiShowsCrushingSmeltingAndAlloyingAndOpensFromTheScreens() {
        var registry = new EmiRegistry(Recipes.map(MC.level));
        new DfmEmiPlugin().register(registry);
        Map<Identifier, EmiRecipeCategory> byId = registry.getCategories().stream()
                .collect(Collectors.toMap(EmiRecipeCategory::getId, Function.identity()));
        assertEquals(List.of(RecipeViewers.ALLOYING, RecipeViewers.CRUSHING, RecipeViewers.SMELTING), byId.keySet().stream().sorted().toList());
        var crushing = byId.get(RecipeViewers.CRUSHING);
        assertTrue(((EmiStack) registry.getWorkstations(crushing).getFirst()).getItemStack().is(DfmBlocks.MECHANICAL_CRUSHER.get().asItem()));
        assertTrue(registry.getRecipes(crushing).stream().anyMatch(recipe -> crushesIronIngotToDust(
                recipe.getInputs().getFirst().getEmiStacks().stream().map(EmiStack::getItemStack).toList(),
                recipe.getOutputs().getFirst().getItemStack())), "iron ingot to dust");
        assertTrue(registry.getRecipes(byId.get(RecipeViewers.ALLOYING)).stream()
                .anyMatch(recipe -> recipe.getOutputs().getFirst().getItemStack().is(DfmItems.INGOT_STEEL.get())), "steel");
        assertTrue(registry.getRecipes(byId.get(RecipeViewers.SMELTING)).stream()
                .anyMatch(recipe -> recipe.getOutputs().getFirst().getItemStack().is(Items.IRON_INGOT)), "iron");

        Compat.withMods(() -> clickCrusherRecipeArea(screen -> { }), "emi");
        assertEquals(crushing, EmiApi.getDisplayedCategory());
    }
}
