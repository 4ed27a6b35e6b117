/*
 * Connects the mod's machines to the JEI recipe viewer. JEI calls the hooks below: categories are
 * registered first, then recipes taken from the client level's recipe data and from
 * RecipeViewerData, then machine blocks as catalysts and a container handler for every DfmScreen.
 * The four RecipeType constants tie each category to its recipes and catalysts. The live runtime
 * is handed to JeiBridge when JEI makes it available and set back to null when JEI withdraws it.
 * Each category takes its size from constants and draws through the layout helper of the machine
 * it shows.
 */
package prisaro.compat.jei;

import prisaro.PrisaRo;
import prisaro.client.screen.CrusherLayout;
import prisaro.client.screen.DfmScreen;
import prisaro.client.screen.ElectricFurnaceLayout;
import prisaro.client.screen.FluidGauge;
import prisaro.client.screen.TankRecipeLayout;
import prisaro.compat.RecipeViewerData;
import prisaro.crusher.CrusherProcessing;
import prisaro.recipe.AlloyRecipeInput;
import prisaro.recipe.AlloyingRecipe;
import prisaro.recipe.Recipes;
import prisaro.recipe.TankContainerRecipe;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmDataComponents;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmRecipes;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * JEI support: hands the runtime to {@link JeiBridge} and registers the categories, recipes, catalysts, and the
 * GUI click/extra-area handler.
 *
 * <p>Categories: the tank container (filling and draining), the mechanical crusher (Crushing), and the electric
 * furnace (Smelting + Alloying). Each category draws with the layout helpers of the machine its recipes use.
 */
@JeiPlugin
public class DfmJeiPlugin implements IModPlugin {

    /**
     * Each RecipeType key is used in three places: a category's getRecipeType, registerRecipes and
     * registerRecipeCatalysts. A recipe list reaches a category only when it is added under the
     * same constant.
     */
    static final RecipeType<CrusherProcessing.Display> CRUSHING =
            RecipeType.create("prisaro", "crushing", CrusherProcessing.Display.class);
    static final RecipeType<RecipeViewerData.FurnaceDisplay> SMELTING =
            RecipeType.create("prisaro", "smelting", RecipeViewerData.FurnaceDisplay.class);
    /**
     * RecipeHolder.class is a raw Class and cannot be cast straight to a Class of the
     * parameterized type, so it goes through Class<?>. Generics are erased, so the cast does
     * nothing at runtime. Alloying recipes stay wrapped in their holders so the category can read
     * each recipe's id.
     */
    @SuppressWarnings("unchecked")
    static final RecipeType<RecipeHolder<AlloyingRecipe>> ALLOYING =
            RecipeType.create("prisaro", "alloying",
                    (Class<? extends RecipeHolder<AlloyingRecipe>>) (Class<?>) RecipeHolder.class);
    static final RecipeType<TankContainerRecipe> TANK_CONTAINER =
            RecipeType.create("prisaro", "tank_container", TankContainerRecipe.class);

    /**
     * Switch for the whole plugin: every registration hook returns early when this is {@code false}.
     */
    private static boolean enabled() {
        // This returns the constant true, so each guarded hook always runs its registrations.
        return true;
    }

    // ── Category sizing & wiring ─────────────────────────────────────────────────

    private static final int ELEMENT_W = 70;
    /**
     * Both electric furnace categories share this 70 by 77 area. Their output slots sit at
     * ELEMENT_H - 18 = 59, which is one 18-pixel slot up from the bottom edge.
     */
    private static final int ELEMENT_H = 77;

    @Override
    public Identifier getPluginUid() {
        // The plugin uid is namespaced by the mod through PrisaRo.id.
        return PrisaRo.id("jei_plugin");
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // The creative tank keeps its fluid in a data component; subtyping by it makes each fluid its own JEI ingredient.
        registration.registerFromDataComponentTypes(DfmItems.CREATIVE_DIMENSIONAL_TANK.get(), DfmDataComponents.CREATIVE_TANK_FLUID.get());
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // JeiBridge keeps this runtime so that code outside these hooks can reach JEI.
        JeiBridge.setRuntime(runtime);
    }

    @Override
    public void onRuntimeUnavailable() {
        // Passing null clears the stored runtime, so JeiBridge does not keep a runtime that JEI
        // has withdrawn.
        JeiBridge.setRuntime(null);
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        if (!enabled()) return;
        // Each category constructor uses the gui helper once, to build its icon.
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // JEI registers categories before recipes and catalysts, so all four types exist by the
        // time later hooks refer to them.
        registration.addRecipeCategories(new CrushingCategory(gui), new FurnaceCategory(gui), new AlloyingCategory(gui),
                new TankContainerCategory(gui));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes are read from the client-side level. When no level is loaded, the method returns
        // before adding anything.
        ClientLevel level = Minecraft.getInstance().level;
        if (!enabled() || level == null) return;
        // Tank recipes are unwrapped from their holders to bare values, because TANK_CONTAINER is
        // keyed on TankContainerRecipe itself.
        registration.addRecipes(TANK_CONTAINER,
                Recipes.byType(level, DfmRecipes.TANK_CONTAINER.get()).stream().map(RecipeHolder::value).toList());
        // The crushing displays come from RecipeViewerData alone; this call reads nothing from the
        // level.
        registration.addRecipes(CRUSHING, RecipeViewerData.crushing());
        // Smelting displays are built from the level's recipe map together with its registry
        // access.
        registration.addRecipes(SMELTING, RecipeViewerData.electricFurnaceSmelting(Recipes.map(level), level.registryAccess()));
        registration.addRecipes(ALLOYING, RecipeViewerData.alloying(Recipes.map(level)));
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        if (!enabled()) return;
        // Lets JEI look up machine items under the mouse and keep clear of the areas a DfmScreen draws outside itself.
        registration.addGenericGuiContainerHandler(DfmScreen.class, new IGuiContainerHandler<DfmScreen<?>>() {
            @Override
            public Optional<? extends IClickableIngredient<?>> getClickableIngredientUnderMouse(
                    IClickableIngredientFactory factory, DfmScreen<?> screen, double mx, double my) {
                // An empty Optional from machineItemAt means there is no ingredient at that point.
                // Otherwise the clickable area is a 16 by 16 square whose top-left corner is the
                // item's x and y.
                return screen.machineItemAt(mx, my).flatMap(c ->
                        factory.createBuilder(c.stack()).buildWithArea(c.x(), c.y(), 16, 16));
            }

            @Override
            public List<Rect2i> getGuiExtraAreas(DfmScreen<?> screen) {
                // JEI keeps its own overlays off these rectangles, which the screen draws outside
                // its main bounds.
                return screen.outsideAreas();
            }
        });
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        if (!enabled()) return;
        registration.addRecipeCatalyst(DfmBlocks.DIMENSIONAL_TANK.get(), TANK_CONTAINER);
        registration.addRecipeCatalyst(DfmBlocks.MECHANICAL_CRUSHER.get(), CRUSHING);
        // The electric furnace is the catalyst for two types, so looking up its uses lists both
        // smelting and alloying.
        registration.addRecipeCatalyst(DfmBlocks.ELECTRIC_FURNACE.get(), SMELTING, ALLOYING);
    }

    // ── Categories ───────────────────────────────────────────────────────────────

    /** Tank in/out: item → item in a slot, a fluid stack against the {@link TankFluidRenderer} cell, arrow between. */
    private static final class TankContainerCategory implements IRecipeCategory<TankContainerRecipe> {
        private final IDrawable icon;

        private TankContainerCategory(IGuiHelper gui) {
            // The icon is built once, from the tank block's default item stack.
            icon = gui.createDrawableItemStack(DfmBlocks.DIMENSIONAL_TANK.get().asItem().getDefaultInstance());
        }

        @Override
        public RecipeType<TankContainerRecipe> getRecipeType() {
            return TANK_CONTAINER;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("emi.category.prisaro.tank_container");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() { return TankRecipeLayout.WIDTH; }

        @Override
        public int getHeight() { return TankRecipeLayout.HEIGHT; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, TankContainerRecipe recipe, IFocusGroup focuses) {
            // The input and output item slots share the row ITEM_Y and differ only in their x
            // positions.
            builder.addInputSlot(TankRecipeLayout.INPUT_ITEM_X, TankRecipeLayout.ITEM_Y).setStandardSlotBackground()
                    .addIngredients(recipe.ingredient());
            builder.addOutputSlot(TankRecipeLayout.OUTPUT_ITEM_X, TankRecipeLayout.ITEM_Y).setStandardSlotBackground()
                    .addItemStack(recipe.result());
            // The fluid slot's role depends on the recipe direction. When filling() is true the
            // fluid is an input, otherwise it is an output, and fluidX picks the x position for
            // that direction.
            IRecipeSlotBuilder fluid = builder.addSlot(recipe.filling() ? RecipeIngredientRole.INPUT : RecipeIngredientRole.OUTPUT,
                    TankRecipeLayout.fluidX(recipe.filling()), TankRecipeLayout.FLUID_Y)
                    .setCustomRenderer(NeoForgeTypes.FLUID_STACK, new TankFluidRenderer());
            // Each fluid stack is added with its amount and component patch. When a recipe lists
            // several fluids, they all fill this one slot.
            for (FluidStack stack : recipe.fluids()) {
                fluid.addFluidStack(stack.getFluid(), stack.getAmount(), stack.getComponentsPatch());
            }
        }

        @Override
        public void draw(TankContainerRecipe recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
            // Only the empty side and the arrow are drawn here; the slots draw their own contents.
            TankRecipeLayout.drawEmptySideAndArrow(graphics, 0, 0, recipe.filling());
        }
    }

    /** The tank's fluid cell: a narrow {@link FluidGauge} with a name and amount tooltip. */
    private static final class TankFluidRenderer implements IIngredientRenderer<FluidStack> {
        @Override
        public void render(GuiGraphicsExtractor graphics, FluidStack fluid) {
            // The stack's own amount is passed as the fill value, so the gauge shows the recipe's
            // quantity.
            FluidGauge.drawNarrow(graphics, 0, 0, fluid, fluid.getAmount());
        }

        @Override
        public List<Component> getTooltip(FluidStack fluid, TooltipFlag flag) {
            // The tooltip has two lines: the fluid name, then the amount, for example "1000 mB".
            return List.of(fluid.getHoverName(), Component.literal(fluid.getAmount() + " mB"));
        }

        /**
         * The slot size reports the gauge's own constants, so the hover area matches the drawn
         * cell.
         */
        @Override
        public int getWidth() { return FluidGauge.NARROW_WIDTH; }

        @Override
        public int getHeight() { return FluidGauge.HEIGHT; }
    }

    /** Crusher inputs and their output, drawn over the crusher's mechanism preview. */
    private static final class CrushingCategory implements IRecipeCategory<CrusherProcessing.Display> {
        private final IDrawable icon;

        CrushingCategory(IGuiHelper gui) {
            // The crusher block serves as the category icon.
            icon = gui.createDrawableItemLike(DfmBlocks.MECHANICAL_CRUSHER.get());
        }

        @Override
        public RecipeType<CrusherProcessing.Display> getRecipeType() {
            return CRUSHING;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("emi.category.prisaro.crushing");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() { return CrusherLayout.WIDTH; }

        @Override
        public int getHeight() { return CrusherLayout.HEIGHT; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, CrusherProcessing.Display recipe, IFocusGroup focuses) {
            // Every mapped material as an equally-valid input (JEI cycles them), the base yield as the output.
            builder.addInputSlot(1, 9).addItemStacks(recipe.inputs());
            // The output slot sits on the same row as the input, at y 9.
            IRecipeSlotBuilder output = builder.addOutputSlot(92, 9).addItemStack(recipe.output());
            // The upgrade tooltip is added only when the counts differ. For example, an output of
            // 2 with an upgraded output of 3 gets the line; equal counts get none.
            if (recipe.upgradedOutput().getCount() != recipe.output().getCount()) {
                output.addRichTooltipCallback((slots, tooltip) -> tooltip.add(RecipeViewerData.upgradeLine(recipe)));
            }
        }

        @Override
        public void draw(CrusherProcessing.Display recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
            // The mechanism is drawn across the full category width first, so the preview drawn
            // next appears on top of it.
            CrusherLayout.drawMechanism(graphics, 0, 0, CrusherLayout.WIDTH);
            CrusherLayout.drawPreview(graphics, 0, 0, 4000L);
        }
    }

    /**
     * Shows smelting displays in the electric furnace's FURNACE variant, sized by the shared
     * element constants.
     */
    private static final class FurnaceCategory implements IRecipeCategory<RecipeViewerData.FurnaceDisplay> {
        private final IDrawable icon;

        FurnaceCategory(IGuiHelper gui) {
            // The electric furnace block is the icon for this category and also for alloying.
            icon = gui.createDrawableItemLike(DfmBlocks.ELECTRIC_FURNACE.get());
        }

        @Override
        public RecipeType<RecipeViewerData.FurnaceDisplay> getRecipeType() {
            return SMELTING;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("emi.category.prisaro.smelting");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() { return ELEMENT_W; }

        @Override
        public int getHeight() { return ELEMENT_H; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, RecipeViewerData.FurnaceDisplay recipe, IFocusGroup focuses) {
            // Input stacks are shown at the recipe's input count.
            builder.addInputSlot(2 + ElectricFurnaceLayout.INPUT_X[0], 2)
                    .addItemStacks(List.of(Recipes.stacks(recipe.input())).stream()
                            .map(s -> s.copyWithCount(recipe.inputCount())).toList());
            // The output slot uses the variant's first output x, offset by 2 like the input slot,
            // on the bottom row at y 59.
            IRecipeSlotBuilder output = builder.addOutputSlot(2 + ElectricFurnaceLayout.Variant.FURNACE.outputX[0], ELEMENT_H - 18)
                    .addItemStack(recipe.output());
            // Only bulk recipes get the extra bulk tooltip line on their output.
            if (recipe.bulk()) {
                output.addRichTooltipCallback((slots, tooltip) -> tooltip.add(RecipeViewerData.bulkLine()));
            }
        }

        @Override
        public void draw(RecipeViewerData.FurnaceDisplay recipe, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
            // The furnace element, its heat preview running over the recipe's cook time in milliseconds.
            ElectricFurnaceLayout.drawElement(graphics, 1, 1, ElectricFurnaceLayout.Variant.FURNACE);
            // Ticks are turned into milliseconds at 50 per tick, so a 200-tick recipe previews
            // over 10000 ms.
            ElectricFurnaceLayout.previewHeat(graphics, 1, 1, ElectricFurnaceLayout.Variant.FURNACE, recipe.cookTicks() * 50L);
        }

        @Override
        public Identifier getRegistryName(RecipeViewerData.FurnaceDisplay recipe) {
            // The display's own id gives JEI a registry name for each smelting recipe.
            return recipe.id();
        }
    }

    // ── Alloying ─────────────────────────────────────────────────────────────────

    private static final class AlloyingCategory implements IRecipeCategory<RecipeHolder<AlloyingRecipe>> {
        private final IDrawable icon;

        AlloyingCategory(IGuiHelper gui) {
            // This uses the same furnace block icon as the smelting category.
            icon = gui.createDrawableItemLike(DfmBlocks.ELECTRIC_FURNACE.get());
        }

        @Override
        public RecipeType<RecipeHolder<AlloyingRecipe>> getRecipeType() {
            return ALLOYING;
        }

        @Override
        public Component getTitle() {
            return Component.translatable("emi.category.prisaro.alloying");
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() { return ELEMENT_W; }

        @Override
        public int getHeight() { return ELEMENT_H; }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<AlloyingRecipe> holder, IFocusGroup focuses) {
            AlloyingRecipe recipe = holder.value();
            // Up to three ingredients, each shown at its required count.
            List<SizedIngredient> ingredients = recipe.ingredients();
            // The loop stops at the smaller of the list size and LANES. Ingredients beyond LANES
            // are not shown, and INPUT_X is read only at indices below LANES.
            for (int i = 0; i < ingredients.size() && i < AlloyRecipeInput.LANES; i++) {
                SizedIngredient in = ingredients.get(i);
                // Each ingredient gets its own input slot at INPUT_X[i]. Its matching stacks are
                // copied at the ingredient's count, so JEI shows the amount the recipe needs.
                builder.addInputSlot(2 + ElectricFurnaceLayout.INPUT_X[i], 2)
                        .addItemStacks(List.of(Recipes.stacks(in.ingredient())).stream()
                                .map(s -> s.copyWithCount(in.count())).toList());
            }
            // Result always; the byproduct in the second output slot, with its chance as a tooltip, when one exists.
            builder.addOutputSlot(2 + ElectricFurnaceLayout.Variant.ALLOY.outputX[0], ELEMENT_H - 18).addItemStack(recipe.result());
            // With no byproduct, the second output slot is never created.
            recipe.byproduct().ifPresent(b ->
                    builder.addOutputSlot(2 + ElectricFurnaceLayout.Variant.ALLOY.outputX[1], ELEMENT_H - 18)
                            .addItemStack(b.stack())
                            .addRichTooltipCallback((slots, tooltip) ->
                                    tooltip.add(RecipeViewerData.chanceLine(b.chance()))));
        }

        @Override
        public void draw(RecipeHolder<AlloyingRecipe> holder, IRecipeSlotsView slots, GuiGraphicsExtractor graphics, double mouseX, double mouseY) {
            ElectricFurnaceLayout.drawElement(graphics, 1, 1, ElectricFurnaceLayout.Variant.ALLOY);
            // As in smelting, processing ticks times 50 gives the preview length in milliseconds.
            ElectricFurnaceLayout.previewHeat(graphics, 1, 1, ElectricFurnaceLayout.Variant.ALLOY, holder.value().processingTicks() * 50L);
        }

        @Override
        public Identifier getRegistryName(RecipeHolder<AlloyingRecipe> holder) {
            // The holder's resource key is turned into an Identifier, which JEI uses as the
            // recipe's registry name.
            return holder.id().identifier();
        }
    }

}
