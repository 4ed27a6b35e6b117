/*
 * Tests the mod's JEI, REI and EMI plugins by calling each one's registration methods on
 * registration objects made here. It then reads back the categories, recipes, workstations, slot
 * tooltips and screen hooks the plugins produced. The shared helper clickCrusherRecipeArea places
 * a crusher holding seven iron ingots, opens its screen, runs a check on it and clicks the
 * show-recipes area. Each test then checks which category that click opened. upgradedCrushing
 * gives an index into RecipeViewerData.crushing, and the tests apply it to each viewer's crushing
 * list, so those lists must keep that order.
 */
package prisaro.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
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
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;
import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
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
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.Host;
import prisaro.client.Client;
import prisaro.client.screen.DfmScreen;
import prisaro.compat.emi.DfmEmiPlugin;
import prisaro.compat.jei.DfmJeiPlugin;
import prisaro.compat.rei.DfmReiCommonPlugin;
import prisaro.compat.rei.DfmReiPlugin;
import prisaro.crusher.CrusherProcessing;
import prisaro.crusher.MechanicalCrusherBlockEntity;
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
    /** The line steel's slag shows: it always comes. */
    private static final Component CERTAIN = Component.translatable("recipe_viewer.prisaro.chance", 100);

    private static List<TankContainerRecipe> tankRecipes() {
        // Read from the client level's recipes, and unwrapped from their holders for comparison
        // with the viewers' lists.
        List<TankContainerRecipe> recipes = Recipes.byType(MC.level, DfmRecipes.TANK_CONTAINER.get()).stream().map(RecipeHolder::value).toList();
        // Keeps the loops and size checks below from passing with nothing to check.
        assertFalse(recipes.isEmpty(), "the data packs hold tank container recipes");
        return recipes;
    }

    private static boolean crushesIronIngotToDust(List<ItemStack> inputs, ItemStack output) {
        // Any one iron ingot among the ingredient's alternatives is enough; the output must be
        // iron dust.
        return inputs.stream().anyMatch(stack -> stack.is(Items.IRON_INGOT)) && output.is(DfmItems.DUSTS.get("iron").get());
    }

    /** The first crushing display whose upgraded output differs in count, by its place in the list the viewers show in order. */
    private static int upgradedCrushing() {
        // Searches in list order and returns the first display whose upgraded count differs from
        // its plain count.
        List<CrusherProcessing.Display> displays = RecipeViewerData.crushing();
        for (int i = 0; i < displays.size(); i++) {
            if (displays.get(i).upgradedOutput().getCount() != displays.get(i).output().getCount()) return i;
        }
        // Fails the test if no crushing display has an upgraded count, since the tooltip checks
        // need one.
        throw new AssertionError("no crushing display with an upgraded count");
    }

    /** The line the crusher's output shows: the count an upgraded crusher gives. */
    private static Component upgradeLine(int display) {
        // If the upgraded output has a count of 2, the expected line is the crushing upgrade key
        // with the argument 2.
        int count = RecipeViewerData.crushing().get(display).upgradedOutput().getCount();
        return Component.translatable("recipe_viewer.prisaro.crushing.upgrade", count);
    }

    /** Where the crusher screen draws the item queued in its input: the middle of the input slot. */
    private static double[] crusherInput() {
        // The matching control is the one whose first tooltip line has the crusher input key; the
        // result is used below as an x, y mouse position.
        return Client.control(lines -> "gui.prisaro.crusher.input".equals(Client.key(lines.getFirst())), "input", 0);
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> jeiRecipes(IRecipeRegistration recipes, Map<Identifier, IRecipeCategory<?>> byId, Identifier id) {
        // Unchecked: the caller's T must match what the category with this id holds, or a later
        // use throws ClassCastException.
        return (List<T>) recipes.getRecipes(byId.get(id).getRecipeType());
    }

    @SuppressWarnings("unchecked")
    private static <T> IRecipeCategory<T> category(IRecipeCategory<?> category) {
        // Unchecked as well: the caller chooses T to match the category's recipe type.
        return (IRecipeCategory<T>) category;
    }

    /** The player opens the screen of a crusher with iron ingots queued (the check looks at it) and clicks its recipe area. */
    private static void clickCrusherRecipeArea(Consumer<DfmScreen<?>> check) {
        var pos = Compat.spot();
        MechanicalCrusherBlockEntity crusher = Compat.place(pos, DfmBlocks.MECHANICAL_CRUSHER.get());
        // Seven ingots sit in the crusher's input, so the input slot has an item under the mouse.
        crusher.input().insert(new ItemStack(Items.IRON_INGOT), 7, false);
        try {
            // The check runs while the screen is open, before the click changes what is shown.
            check.accept(Compat.open(pos));
            Compat.click("gui.prisaro.show_recipes");
        } finally {
            // Closed in finally so a failed check does not leave the shared player in this menu.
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
        // Called in the order JEI uses: subtypes, categories, recipes, catalysts, then GUI
        // handlers.
        plugin.registerItemSubtypes(subtypes);
        plugin.registerCategories(categories);
        plugin.registerRecipes(recipes);
        plugin.registerRecipeCatalysts(catalysts);
        plugin.registerGuiHandlers(handlers);
        // toMap throws if two categories share a uid, so duplicate ids fail here.
        Map<Identifier, IRecipeCategory<?>> byId = categories.getCategories().stream()
                .collect(Collectors.toMap(category -> category.getRecipeType().getUid(), Function.identity()));
        // The ids are sorted before the comparison, so this checks which four categories exist,
        // not their registration order.
        assertEquals(List.of(RecipeViewers.ALLOYING, RecipeViewers.CRUSHING, RecipeViewers.SMELTING, RecipeViewers.TANK_CONTAINER),
                byId.keySet().stream().sorted().toList());

        // Recipes from the synced recipe map and the crusher's and furnace's own rules.
        var tank = byId.get(RecipeViewers.TANK_CONTAINER);
        assertEquals(tankRecipes(), jeiRecipes(recipes, byId, RecipeViewers.TANK_CONTAINER));
        List<CrusherProcessing.Display> crushing = jeiRecipes(recipes, byId, RecipeViewers.CRUSHING);
        assertTrue(crushing.stream().anyMatch(display -> crushesIronIngotToDust(display.inputs(), display.output())), "iron ingot to dust");
        List<RecipeViewerData.FurnaceDisplay> smelting = jeiRecipes(recipes, byId, RecipeViewers.SMELTING);
        // A bulk furnace row: two raw iron in, three iron ingots out.
        assertTrue(smelting.stream().anyMatch(row -> row.bulk() && row.inputCount() == 2 && row.input().test(new ItemStack(Items.RAW_IRON))
                && row.output().is(Items.IRON_INGOT) && row.output().getCount() == 3), "two raw iron give three ingots");
        List<RecipeHolder<AlloyingRecipe>> alloying = jeiRecipes(recipes, byId, RecipeViewers.ALLOYING);
        assertTrue(alloying.stream().anyMatch(holder -> holder.value().result().is(DfmItems.INGOT_STEEL.get())), "steel");

        // A filling recipe takes its fluid in, a draining one gives it out; the fluid's cell tells the fluid and its amount.
        for (TankContainerRecipe recipe : tankRecipes()) {
            var layout = new IRecipeLayoutBuilder();
            // The focus argument is null, so the layout is built without a focus.
            RecipeViewersTest.<TankContainerRecipe>category(tank).setRecipe(layout, recipe, null);
            // The fluid cell is the last slot the category lays out.
            var fluid = layout.getSlots().getLast();
            assertEquals(recipe.filling() ? RecipeIngredientRole.INPUT : RecipeIngredientRole.OUTPUT, fluid.getRole());
            assertEquals(recipe.fluids().size(), fluid.getIngredients().size());
            var shown = recipe.fluids().getFirst();
            // The tooltip shows the first fluid's name and amount; a 1000 mB fluid reads "1000
            // mB".
            assertEquals(List.of(shown.getHoverName(), Component.literal(shown.getAmount() + " mB")), fluid.getTooltip());
        }

        // The crusher's output tells the upgraded count, steel's slag its chance.
        int upgraded = upgradedCrushing();
        var crusher = new IRecipeLayoutBuilder();
        RecipeViewersTest.<CrusherProcessing.Display>category(byId.get(RecipeViewers.CRUSHING))
                .setRecipe(crusher, crushing.get(upgraded), null);
        // The output slot is last, and its only tooltip line gives the upgraded count.
        assertEquals(List.of(upgradeLine(upgraded)), crusher.getSlots().getLast().getTooltip());
        var steel = new IRecipeLayoutBuilder();
        RecipeViewersTest.<RecipeHolder<AlloyingRecipe>>category(byId.get(RecipeViewers.ALLOYING)).setRecipe(steel,
                alloying.stream().filter(holder -> holder.value().result().is(DfmItems.INGOT_STEEL.get())).findFirst().orElseThrow(), null);
        // Steel's last slot is the slag, shown as certain at 100 percent.
        assertEquals(List.of(CERTAIN), steel.getSlots().getLast().getTooltip());

        // ItemStack does not define value equality, so the lists are compared by their string
        // forms.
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
        // Gives the plugin the runtime for the clicks below; the finally block takes it away
        // again.
        plugin.onRuntimeAvailable(runtime);
        try {
            Compat.withMods(() -> clickCrusherRecipeArea(screen -> {
                // The screen has side areas, and the handler reports exactly those as extra areas
                // for JEI to keep clear.
                assertFalse(screen.outsideAreas().isEmpty());
                assertEquals(screen.outsideAreas(), handlers.getGuiExtraAreas(screen));
            }), "jei");
            // The click must have shown only the crushing category.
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
        // Every item but air becomes an entry, as REI's entry list starts out before the plugin
        // adds its own.
        var entries = new EntryRegistry(BuiltInRegistries.ITEM.stream().filter(item -> item != Items.AIR)
                .map(item -> EntryStacks.of(new ItemStack(item))).toList());
        var zones = new ExclusionZones();
        var screens = new ScreenRegistry();
        var comparators = new ItemComparatorRegistry();
        // The item comparators come from the common plugin, separate from the client plugin below.
        new DfmReiCommonPlugin().registerItemComparators(comparators);
        // All registrations and the click happen while REI counts as loaded, since the plugin's
        // hooks may check for it.
        Compat.withMods(() -> {
            plugin.registerEntries(entries);
            plugin.registerCategories(categories);
            plugin.registerDisplays(displays);
            plugin.registerExclusionZones(zones);
            plugin.registerScreens(screens);
            clickCrusherRecipeArea(screen -> {
                // Each side area is converted to REI's Rectangle so the two lists can be compared
                // element by element.
                assertEquals(screen.outsideAreas().stream()
                        .map(area -> new Rectangle(area.getX(), area.getY(), area.getWidth(), area.getHeight())).toList(),
                        zones.getExclusionZones(screen));
                // The item under the mouse is the queued input; away from the items there is none.
                double[] input = crusherInput();
                // The mouse position is cast to whole pixels for REI's Point.
                var focused = screens.getFocusedStack(screen, new Point((int) input[0], (int) input[1]));
                assertTrue(((ItemStack) focused.getValue()).is(Items.IRON_INGOT));
                // The top-left corner of the window lies away from every slot, so no stack is
                // focused there.
                assertNull(screens.getFocusedStack(screen, new Point(0, 0)));
            });
        }, "roughlyenoughitems");

        // REI's categories are compared in registration order, unlike JEI's sorted ids.
        assertEquals(List.of(RecipeViewers.CRUSHING, RecipeViewers.SMELTING, RecipeViewers.ALLOYING, RecipeViewers.TANK_CONTAINER),
                categories.getCategories().stream().map(category -> category.getCategoryIdentifier().identifier()).toList());
        var crushing = CategoryIdentifier.of(RecipeViewers.CRUSHING);
        assertTrue(((ItemStack) categories.getWorkstations(crushing).getFirst().getValue()).is(DfmBlocks.MECHANICAL_CRUSHER.get().asItem()));
        // One tank display per tank container recipe in the data.
        assertEquals(tankRecipes().size(), displays.getDisplays(CategoryIdentifier.of(RecipeViewers.TANK_CONTAINER)).size());
        assertTrue(displays.getDisplays(crushing).stream().anyMatch(display -> crushesIronIngotToDust(
                display.getInputEntries().getFirst().stream().map(entry -> (ItemStack) entry.getValue()).toList(),
                (ItemStack) display.getOutputEntries().getFirst().getFirst().getValue())), "iron ingot to dust");
        // The crusher's output tells the upgraded count, steel's slag its chance.
        int upgraded = upgradedCrushing();
        assertEquals(List.of(upgradeLine(upgraded)),
                displays.getDisplays(crushing).get(upgraded).getOutputEntries().getFirst().getFirst().getTooltip());
        var steel = displays.getDisplays(CategoryIdentifier.of(RecipeViewers.ALLOYING)).stream()
                .filter(display -> ((ItemStack) display.getOutputEntries().getFirst().getFirst().getValue()).is(DfmItems.INGOT_STEEL.get()))
                .findFirst().orElseThrow();
        // The second output entry is the slag, with the certain chance line.
        assertEquals(List.of(CERTAIN), steel.getOutputEntries().get(1).getFirst().getTooltip());

        // One creative tank per fluid right after the plain one, told apart by their components.
        List<ItemStack> listed = entries.getEntries().stream().map(EntryStack::getValue).map(ItemStack.class::cast).toList();
        // Index of the first creative tank entry, the plain one.
        int plain = listed.indexOf(listed.stream().filter(stack -> stack.is(DfmItems.CREATIVE_DIMENSIONAL_TANK.get())).findFirst().orElseThrow());
        List<ItemStack> filled = CreativeTanks.filledForEveryFluid(MC.level.registryAccess());
        // The filled tanks must come immediately after the plain one, in the order
        // filledForEveryFluid gives; compared by string form.
        assertEquals(filled.toString(), listed.subList(plain + 1, plain + 1 + filled.size()).toString());
        // The comparator tells tanks apart by their components, so water and lava are not the same
        // entry.
        assertFalse(comparators.same(CreativeTanks.filled(Fluids.WATER), CreativeTanks.filled(Fluids.LAVA)));

        // The crusher screen's recipe area opened REI on crushing.
        assertEquals(List.of(crushing), ViewSearchBuilder.lastOpened().getCategories());

        // With EMI present, REI's plugin registers nothing.
        var none = new CategoryRegistry();
        // EMI is added to the loaded mods, so REI's plugin must leave the fresh registry empty.
        Compat.withMods(() -> plugin.registerCategories(none), "roughlyenoughitems", "emi");
        assertTrue(none.getCategories().isEmpty());
    }

    @Test
    void x3EmiShowsCrushingSmeltingAndAlloyingAndOpensFromTheScreens() {
        // The registry reads recipes from the client level's recipe map.
        var registry = new EmiRegistry(Recipes.map(MC.level));
        new DfmEmiPlugin().register(registry);
        Map<Identifier, EmiRecipeCategory> byId = registry.getCategories().stream()
                .collect(Collectors.toMap(EmiRecipeCategory::getId, Function.identity()));
        // EMI gets three categories; there is no tank container category here.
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

        // The crusher's output tells the upgraded count.
        int upgraded = upgradedCrushing();
        var widgets = new WidgetHolder();
        // The last widget the recipe adds is the output slot with the upgrade tooltip.
        registry.getRecipes(crushing).get(upgraded).addWidgets(widgets);
        assertEquals(List.of(upgradeLine(upgraded)), ((SlotWidget) widgets.getWidgets().getLast()).getTooltip());

        // The item under the mouse on the crusher screen is the queued input.
        Compat.withMods(() -> clickCrusherRecipeArea(screen -> {
            double[] input = crusherInput();
            // getStackAt resolves the stack drawn at that screen position.
            var under = (EmiStack) registry.getStackAt(screen, (int) input[0], (int) input[1]).stack();
            assertTrue(under.getItemStack().is(Items.IRON_INGOT));
        }), "emi");
        // After the click, EMI is showing the crushing category.
        assertEquals(crushing, EmiApi.getDisplayedCategory());

        // A byproduct keeps its chance (steel's slag is certain, so here it comes one time in four).
        RecipeHolder<AlloyingRecipe> steel = RecipeViewerData.alloying(Recipes.map(MC.level)).stream()
                .filter(holder -> holder.value().result().is(DfmItems.INGOT_STEEL.get())).findFirst().orElseThrow();
        AlloyingRecipe certain = steel.value();
        // Copies the steel recipe, keeping the slag's template but setting its chance to 0.25.
        var oneInFour = new AlloyingRecipe(certain.ingredients(), certain.template(), certain.byproduct()
                .map(slag -> new AlloyingRecipe.Byproduct(slag.template(), 0.25F)), certain.processingTicks(), certain.experience());
        // The registry holds only this one recipe, so getFirst below is that copy.
        var quarter = new EmiRegistry(RecipeMap.create(List.of(new RecipeHolder<>(steel.id(), oneInFour))));
        new DfmEmiPlugin().register(quarter);
        // The second output is the slag, and it keeps the 0.25 chance.
        assertEquals(0.25F, quarter.getRecipes(byId.get(RecipeViewers.ALLOYING)).getFirst().getOutputs().get(1).getChance());
    }
}
