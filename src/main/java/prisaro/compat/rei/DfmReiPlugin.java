/*
 * Hooks this mod's machines and tanks into REI on the client, but every registration step returns
 * early when RecipeViewers.emi() is true. registerEntries and registerDisplays also need a loaded
 * client level, because they read recipes and registries from it. Recipe data is packed into Page
 * records, and each Category's setupDisplay lays those pages out by list index and by which
 * category constant it holds. The screen hooks let REI read the machine item under the cursor and
 * keep its overlay clear of the GUI areas a DfmScreen reports.
 */
package prisaro.compat.rei;

import dev.architectury.event.CompoundEventResult;

import prisaro.client.screen.CrusherLayout;
import prisaro.client.screen.DfmScreen;
import prisaro.client.screen.ElectricFurnaceLayout;
import prisaro.client.screen.FluidGauge;
import prisaro.client.screen.GuiTheme;
import prisaro.client.screen.TankRecipeLayout;
import prisaro.compat.RecipeViewerData;
import prisaro.compat.RecipeViewers;
import prisaro.recipe.AlloyRecipeInput;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmDataComponents;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmRecipes;
import prisaro.tank.CreativeTanks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.config.ConfigObject;
import me.shedaniel.rei.api.client.gui.Renderer;
import me.shedaniel.rei.api.client.gui.widgets.Slot;
import me.shedaniel.rei.api.client.gui.widgets.Widget;
import me.shedaniel.rei.api.client.gui.widgets.Widgets;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.category.CategoryRegistry;
import me.shedaniel.rei.api.client.registry.display.DisplayCategory;
import me.shedaniel.rei.api.client.registry.display.DisplayRegistry;
import me.shedaniel.rei.api.client.registry.entry.EntryRegistry;
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.display.Display;
import me.shedaniel.rei.api.common.display.DisplaySerializer;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import me.shedaniel.rei.api.common.entry.EntryStack;
import me.shedaniel.rei.api.common.util.EntryIngredients;
import me.shedaniel.rei.api.common.util.EntryStacks;
import me.shedaniel.rei.forge.REIPluginClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

@REIPluginClient
public final class DfmReiPlugin implements REIClientPlugin {

    /**
     * These four identifiers are shared by registerCategories, registerDisplays and
     * Category.setupDisplay, which compares them with ==, so each Category must be built from
     * these exact constants.
     */
    static final CategoryIdentifier<Page> CRUSHING = CategoryIdentifier.of(RecipeViewers.CRUSHING);
    static final CategoryIdentifier<Page> SMELTING = CategoryIdentifier.of(RecipeViewers.SMELTING);
    static final CategoryIdentifier<Page> ALLOYING = CategoryIdentifier.of(RecipeViewers.ALLOYING);
    static final CategoryIdentifier<Page> TANK_CONTAINER = CategoryIdentifier.of(RecipeViewers.TANK_CONTAINER);

    /**
     * Inner size of the smelting and alloying layouts; Category adds PADDING on every side, so
     * 70×77 becomes a 78×85 display.
     */
    private static final int ELEMENT_W = 70;
    private static final int ELEMENT_H = 77;
    private static final int PADDING = 4;
    /**
     * Cycle length in milliseconds passed to the crusher's animated preview.
     */
    private static final long PREVIEW_MS = 4000L;

    @Override
    public void registerEntries(EntryRegistry registry) {
        // With no client level there are no registries to build filled tanks from, so nothing is
        // registered.
        var level = Minecraft.getInstance().level;
        if (RecipeViewers.emi() || level == null) {
            return;
        }
        var item = DfmItems.CREATIVE_DIMENSIONAL_TANK.get();
        // Drop existing filled tanks, then list one filled stack per fluid after the empty tank.
        registry.removeEntryIf(entry -> entry.getValue() instanceof ItemStack stack
                && stack.is(item)
                && stack.has(DfmDataComponents.CREATIVE_TANK_FLUID.get()));

        List<EntryStack<ItemStack>> filled = new ArrayList<>();
        for (var stack : CreativeTanks.filledForEveryFluid(level.registryAccess())) {
            filled.add(EntryStacks.of(stack));
        }
        registry.addEntriesAfter(EntryStacks.of(item), filled);
    }

    @Override
    public void registerCategories(CategoryRegistry registry) {
        if (RecipeViewers.emi()) {
            return;
        }
        registry.add(new Category(CRUSHING, "crushing",
                DfmBlocks.MECHANICAL_CRUSHER.get().asItem().getDefaultInstance(), CrusherLayout.WIDTH, CrusherLayout.HEIGHT));
        registry.add(new Category(SMELTING, "smelting",
                DfmBlocks.ELECTRIC_FURNACE.get().asItem().getDefaultInstance(), ELEMENT_W, ELEMENT_H));
        registry.add(new Category(ALLOYING, "alloying",
                DfmBlocks.ELECTRIC_FURNACE.get().asItem().getDefaultInstance(), ELEMENT_W, ELEMENT_H));
        registry.add(new Category(TANK_CONTAINER, "tank_container",
                DfmBlocks.DIMENSIONAL_TANK.get().asItem().getDefaultInstance(), TankRecipeLayout.WIDTH, TankRecipeLayout.HEIGHT));

        registry.addWorkstations(TANK_CONTAINER, EntryStacks.of(DfmBlocks.DIMENSIONAL_TANK.get()));
        registry.addWorkstations(CRUSHING, EntryStacks.of(DfmBlocks.MECHANICAL_CRUSHER.get()));
        registry.addWorkstations(SMELTING, EntryStacks.of(DfmBlocks.ELECTRIC_FURNACE.get()));
        registry.addWorkstations(ALLOYING, EntryStacks.of(DfmBlocks.ELECTRIC_FURNACE.get()));
    }

    @Override
    public void registerDisplays(DisplayRegistry registry) {
        var level = Minecraft.getInstance().level;
        if (RecipeViewers.emi() || level == null) {
            return;
        }

        // Each tank recipe becomes a page with the item at index 0 on both sides and the fluid at
        // index 1 of inputs (filling) or outputs (draining); setupDisplay infers the direction
        // from that size. Fluids are converted to Architectury stacks because REI's fluid entries
        // use that type.
        for (var holder : Recipes.byType(level, DfmRecipes.TANK_CONTAINER.get())) {
            var recipe = holder.value();
            List<EntryIngredient> inputs = new ArrayList<>();
            List<EntryIngredient> outputs = new ArrayList<>();
            inputs.add(EntryIngredients.ofItemStacks(List.of(Recipes.stacks(recipe.ingredient()))));
            outputs.add(EntryIngredients.of(recipe.result()));
            // Filling consumes the fluid; draining yields it.
            var fluid = EntryIngredient.of(recipe.fluids().stream()
                    .map(stack -> EntryStacks.of(dev.architectury.fluid.FluidStack.create(
                            stack.getFluid(), stack.getAmount())))
                    .toList());
            (recipe.filling() ? inputs : outputs).add(fluid);
            // cycleMs is 0 because the tank layout draws no timed preview.
            registry.add(new Page(TANK_CONTAINER, inputs, outputs, holder.id().identifier(), 0));
        }

        // Crushing pages have no recipe location, so getDisplayLocation yields an empty Optional.
        for (var display : RecipeViewerData.crushing()) {
            var output = EntryIngredients.of(display.output());
            // Note upgraded output counts in the tooltip.
            if (display.upgradedOutput().getCount() != display.output().getCount()) {
                output = withLine(output, RecipeViewerData.upgradeLine(display));
            }
            registry.add(new Page(CRUSHING,
                    List.of(EntryIngredients.ofItemStacks(display.inputs())),
                    List.of(output),
                    null, 0L));
        }

        for (var display : RecipeViewerData.electricFurnaceSmelting(
                Recipes.map(level), level.registryAccess())) {
            // Every item the ingredient accepts is copied with the required count, so an
            // inputCount of 8 shows stacks of 8 in the slot.
            List<ItemStack> inputs = List.of(Recipes.stacks(display.input())).stream()
                    .map(stack -> stack.copyWithCount(display.inputCount()))
                    .toList();
            // Bulk smelting is marked with an extra tooltip line.
            var output = EntryIngredients.of(display.output());
            if (display.bulk()) {
                output = withLine(output, RecipeViewerData.bulkLine());
            }
            // Ticks become milliseconds at 50 ms per tick, e.g. 200 cook ticks give a 10000 ms
            // heat preview.
            registry.add(new Page(SMELTING, List.of(EntryIngredients.ofItemStacks(inputs)),
                    List.of(output), display.id(), display.cookTicks() * 50L));
        }

        for (var holder : RecipeViewerData.alloying(Recipes.map(level))) {
            var recipe = holder.value();
            // One entry per sized ingredient, in recipe order; setupDisplay places entry i in
            // input lane i.
            List<EntryIngredient> inputs = recipe.ingredients().stream()
                    .<EntryIngredient>map(sized -> EntryIngredients.ofItemStacks(
                            sized.ingredient().items().map(item -> new ItemStack(item, sized.count())).toList()))
                    .toList();
            List<EntryIngredient> outputs = new ArrayList<>();
            outputs.add(EntryIngredients.of(recipe.result()));
            // The optional byproduct becomes output index 1, with its chance shown as an extra
            // tooltip line.
            recipe.byproduct().ifPresent(b -> outputs.add(withLine(
                    EntryIngredients.of(b.stack()), RecipeViewerData.chanceLine(b.chance()))));
            registry.add(new Page(ALLOYING, inputs, outputs, holder.id().identifier(),
                    recipe.processingTicks() * 50L));
        }
    }

    @Override
    public void registerScreens(ScreenRegistry registry) {
        // Lets REI look up the machine item under the cursor.
        registry.registerFocusedStack((screen, mouse) -> {
            if (screen instanceof DfmScreen<?> dfm) {
                var stack = dfm.machineItemAt(mouse.x, mouse.y).map(item -> EntryStacks.of(item.stack()));
                if (stack.isPresent()) {
                    return CompoundEventResult.interruptTrue(stack.get());
                }
            }
            return CompoundEventResult.pass();
        });
    }

    @Override
    public void registerExclusionZones(ExclusionZones zones) {
        // The screen's reported areas are copied into REI rectangles so REI's overlay avoids them;
        // any other screen yields no zones.
        zones.register(Screen.class, screen -> screen instanceof DfmScreen<?> dfm
                ? dfm.outsideAreas().stream()
                        .map(area -> new Rectangle(area.getX(), area.getY(), area.getWidth(), area.getHeight()))
                        .toList()
                : List.of());
    }

    /**
     * Each stack is copied before the tooltip is attached, so the line appears only on the
     * returned ingredient, not on the one passed in.
     */
    private static EntryIngredient withLine(EntryIngredient ingredient, Component line) {
        List<EntryStack<?>> stacks = new ArrayList<>();
        for (var stack : ingredient) {
            stacks.add(stack.copy().tooltip(line));
        }
        return EntryIngredient.of(stacks);
    }

    /** Adds a background-less slot, marked as input or output. */
    private static void slot(List<Widget> out, EntryIngredient entries, int x, int y, boolean markOutput) {
        var slot = Widgets.createSlot(new Rectangle(x, y, 18, 18)).entries(entries).disableBackground();
        out.add(markOutput ? slot.markOutput() : slot.markInput());
    }

    /**
     * One display type serves all four categories; inputs and outputs are read positionally by
     * setupDisplay. location may be null, and cycleMs is the preview duration, 0 where none is
     * drawn.
     */
    record Page(CategoryIdentifier<Page> category, List<EntryIngredient> inputs,
                List<EntryIngredient> outputs, Identifier location, long cycleMs) implements Display {
        @Override
        public List<EntryIngredient> getInputEntries() {
            return inputs;
        }

        @Override
        public List<EntryIngredient> getOutputEntries() {
            return outputs;
        }

        @Override
        public CategoryIdentifier<?> getCategoryIdentifier() {
            return category;
        }

        @Override
        public Optional<Identifier> getDisplayLocation() {
            return Optional.ofNullable(location);
        }

        @Override
        public DisplaySerializer<?> getSerializer() {
            return null; // not serialized
        }
    }

    /**
     * width and height are the inner layout size before padding; name selects the translation key
     * suffix.
     */
    private record Category(CategoryIdentifier<Page> id, String name, ItemStack icon, int width, int height)
            implements DisplayCategory<Page> {
        @Override
        public CategoryIdentifier<Page> getCategoryIdentifier() {
            return id;
        }

        @Override
        public Component getTitle() {
            // For example, "crushing" yields the key emi.category.prisaro.crushing.
            return Component.translatable("emi.category.prisaro." + name);
        }

        @Override
        public Renderer getIcon() {
            return EntryStacks.of(icon);
        }

        @Override
        public int getDisplayWidth(Page display) {
            // Padding on both sides, independent of the page, so all pages of a category share one
            // width.
            return width + PADDING * 2;
        }

        @Override
        public int getDisplayHeight() {
            return height + PADDING * 2;
        }

        @Override
        public List<Widget> setupDisplay(Page page, Rectangle bounds) {
            List<Widget> out = new ArrayList<>();
            int x = bounds.x + PADDING;
            int y = bounds.y + PADDING;
            out.add(Widgets.createRecipeBase(bounds));

            // Filling pages carry two inputs (item and fluid), draining pages one, so the size
            // alone gives the direction; this branch returns before the machine background is
            // drawn.
            if (id == TANK_CONTAINER) {
                boolean fill = page.inputs().size() > 1;
                // The dark-theme setting is read on every draw, so switching REI's theme applies
                // without rebuilding the display.
                out.add(Widgets.createDrawableWidget((g, mx, my, delta) -> GuiTheme.withDark(
                        ConfigObject.getInstance().isUsingDarkTheme(),
                        () -> TankRecipeLayout.drawEmptySideAndArrow(g, x, y, fill))));
                // Item slots on either side of the arrow.
                out.add(Widgets.createSlot(new Rectangle(x + TankRecipeLayout.INPUT_ITEM_X - 1,
                                y + TankRecipeLayout.ITEM_Y - 1, 18, 18))
                        .entries(page.inputs().getFirst()).markInput());
                out.add(Widgets.createSlot(new Rectangle(x + TankRecipeLayout.OUTPUT_ITEM_X - 1,
                                y + TankRecipeLayout.ITEM_Y - 1, 18, 18))
                        .entries(page.outputs().getFirst()).markOutput());
                // Fluid column; its side depends on the direction.
                int fluidX = x + TankRecipeLayout.fluidX(fill);
                int fluidY = y + TankRecipeLayout.FLUID_Y;
                // The fluid slot is sized to the gauge with its own background and highlight off;
                // it still supplies tooltips and entry cycling, while tankFluidIcon draws the
                // visible gauge.
                var fluid = Widgets.createSlot(new Rectangle(fluidX, fluidY,
                                FluidGauge.NARROW_WIDTH, FluidGauge.HEIGHT))
                        .entries(fill ? page.inputs().get(1) : page.outputs().get(1))
                        .disableBackground().disableHighlight();
                out.add(fill ? fluid.markInput() : fluid.markOutput());
                // Added after the slot, so the gauge is drawn over it.
                out.add(tankFluidIcon(fluid, fluidX, fluidY));
                return out;
            }
            // Machine background, themed to REI's dark mode.
            out.add(Widgets.createDrawableWidget((g, mx, my, delta) -> GuiTheme.withDark(
                    ConfigObject.getInstance().isUsingDarkTheme(), () -> {
                // The crusher draws its mechanism and a looping preview timed by PREVIEW_MS; the
                // furnace variants use the page's own cycle instead.
                if (id == CRUSHING) {
                    CrusherLayout.drawMechanism(g, x, y, CrusherLayout.WIDTH);
                    CrusherLayout.drawPreview(g, x, y, PREVIEW_MS);
                } else {
                    var variant = id == SMELTING
                            ? ElectricFurnaceLayout.Variant.FURNACE
                            : ElectricFurnaceLayout.Variant.ALLOY;
                    // The one-pixel offset here matches the x + 1 and y + 1 used for the furnace
                    // slots below, keeping slots aligned with the drawing.
                    ElectricFurnaceLayout.drawElement(g, x + 1, y + 1, variant);
                    ElectricFurnaceLayout.previewHeat(g, x + 1, y + 1, variant, page.cycleMs());
                }
            })));

            if (id == CRUSHING) {
                slot(out, page.inputs().getFirst(), x, y + CrusherLayout.INPUT_Y, false);
                slot(out, page.outputs().getFirst(), x + CrusherLayout.OUTPUT_X, y + CrusherLayout.OUTPUT_Y, true);
                return out;
            }

            var variant = id == SMELTING
                    ? ElectricFurnaceLayout.Variant.FURNACE
                    : ElectricFurnaceLayout.Variant.ALLOY;
            // Smelting has one input slot, alloying three.
            int inputSlots = id == SMELTING ? 1 : AlloyRecipeInput.LANES;
            for (int i = 0; i < inputSlots; i++) {
                var inputs = i < page.inputs().size() ? page.inputs().get(i) : EntryIngredient.empty();
                slot(out, inputs, x + 1 + ElectricFurnaceLayout.INPUT_X[i],
                        y + 1, false);
            }
            // Smelting has one output; alloying has the result plus an optional byproduct, placed
            // by the variant's output positions in list order.
            for (int i = 0; i < page.outputs().size(); i++) {
                slot(out, page.outputs().get(i), x + 1 + variant.outputX[i],
                        y + 1 + ElectricFurnaceLayout.OUTPUT_Y, true);
            }
            return out;
        }

        /**
         * Reads the slot's current entry on each frame, so the gauge follows the slot as it cycles
         * through fluids; entries that are not Architectury fluids draw nothing. The amount is
         * narrowed to int for the NeoForge stack, and the same amount is passed as the gauge's
         * capacity, so the gauge draws full.
         */
        private static Widget tankFluidIcon(Slot fluid, int x, int y) {
            return Widgets.createDrawableWidget((g, mx, my, delta) -> {
                var entry = fluid.getCurrentEntry().getValue();
                if (entry instanceof dev.architectury.fluid.FluidStack current) {
                    var neo = new FluidStack(current.getFluid(), (int) current.getAmount());
                    GuiTheme.withDark(ConfigObject.getInstance().isUsingDarkTheme(),
                            () -> FluidGauge.drawNarrow(g, x, y, neo, neo.getAmount()));
                }
            });
        }
    }
}
