/*
 * Registers three EMI recipe categories (crushing, smelting and alloying), makes the crusher and
 * electric furnace their workstations, and fills them from RecipeViewerData. Each recipe kind is a
 * BasicEmiRecipe subclass. Its constructor copies inputs and outputs into EMI's lists, and
 * addWidgets draws the machine's layout graphics with an animated preview, then places slots over
 * that drawing at the layout's coordinates. Smelting entries are built only when a client level
 * exists, because they need its registry access. A generic stack provider lets EMI resolve the
 * item under the cursor in any DFM machine screen through machineItemAt.
 */
package prisaro.compat.emi;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.BasicEmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.stack.EmiStackInteraction;
import dev.emi.emi.api.widget.SlotWidget;
import dev.emi.emi.api.widget.WidgetHolder;

import prisaro.PrisaRo;
import prisaro.client.screen.CrusherLayout;
import prisaro.client.screen.DfmScreen;
import prisaro.client.screen.ElectricFurnaceLayout;
import prisaro.compat.RecipeViewerData;
import prisaro.crusher.CrusherProcessing;
import prisaro.recipe.AlloyRecipeInput;
import prisaro.recipe.AlloyingRecipe;
import prisaro.registry.DfmBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * EMI integration. Registers crushing, smelting and alloying categories built
 * from {@link RecipeViewerData}, drawn with the machine screen layouts.
 */
@EmiEntrypoint
public class DfmEmiPlugin implements EmiPlugin {

    /**
     * Each stack serves as both a category icon and a workstation, so the same instance is reused
     * below.
     */
    static final EmiStack CRUSHER = EmiStack.of(DfmBlocks.MECHANICAL_CRUSHER.get());
    static final EmiStack ELECTRIC_FURNACE = EmiStack.of(DfmBlocks.ELECTRIC_FURNACE.get());

    static final EmiRecipeCategory CRUSHING = new EmiRecipeCategory(PrisaRo.id("crushing"), CRUSHER);
    static final EmiRecipeCategory SMELTING = new EmiRecipeCategory(PrisaRo.id("smelting"), ELECTRIC_FURNACE);
    /**
     * Smelting and alloying share the electric furnace as icon and workstation, so the furnace
     * lists recipes in both categories.
     */
    static final EmiRecipeCategory ALLOYING = new EmiRecipeCategory(PrisaRo.id("alloying"), ELECTRIC_FURNACE);

    /**
     * Size of the smelting and alloying panels; their drawing is offset by 1 pixel, with input
     * slots at y 1 and output slots at y 58.
     */
    private static final int ELEMENT_W = 70;
    private static final int ELEMENT_H = 77;
    /**
     * Milliseconds handed to CrusherLayout.drawPreview for the crushing animation; the same value
     * is used for every crushing recipe.
     */
    private static final long PREVIEW_MS = 4_000;

    @Override
    public void register(EmiRegistry registry) {
        // Lets EMI pick up the item under the cursor in DFM machine screens
        registry.addGenericStackProvider((screen, x, y) -> screen instanceof DfmScreen<?> machine
                ? machine.machineItemAt(x, y)
                        .map(item -> new EmiStackInteraction(EmiStack.of(item.stack()), null, false))
                        .orElse(EmiStackInteraction.EMPTY)
                : EmiStackInteraction.EMPTY);

        // Categories are added before the workstations and recipes that refer to them.
        registry.addCategory(CRUSHING);
        registry.addCategory(SMELTING);
        registry.addCategory(ALLOYING);
        registry.addWorkstation(CRUSHING, CRUSHER);
        registry.addWorkstation(SMELTING, ELECTRIC_FURNACE);
        registry.addWorkstation(ALLOYING, ELECTRIC_FURNACE);

        // Crushing ids come from list position, so the third display becomes prisaro:/crushing/2;
        // changing the order RecipeViewerData returns changes the ids.
        List<CrusherProcessing.Display> crushing = RecipeViewerData.crushing();
        for (int i = 0; i < crushing.size(); i++) {
            registry.addRecipe(new Crushing(PrisaRo.id("/crushing/" + i), crushing.get(i)));
        }
        // Without a loaded level no smelting recipes are registered at all, while crushing and
        // alloying still are.
        if (Minecraft.getInstance().level != null) {
            for (RecipeViewerData.FurnaceDisplay display : RecipeViewerData.electricFurnaceSmelting(
                    registry.getRecipeManager(), Minecraft.getInstance().level.registryAccess())) {
                registry.addRecipe(new Furnace(display));
            }
        }
        // Alloying reuses the recipe's own id rather than building a prisaro one.
        for (RecipeHolder<AlloyingRecipe> holder : RecipeViewerData.alloying(registry.getRecipeManager())) {
            registry.addRecipe(new Alloying(holder.id().identifier(), holder.value()));
        }
    }

    private static final class Crushing extends BasicEmiRecipe {
        private final CrusherProcessing.Display display;

        Crushing(Identifier id, CrusherProcessing.Display display) {
            super(CRUSHING, id, CrusherLayout.WIDTH, CrusherLayout.HEIGHT);
            this.display = display;
            // Every input of the display is merged into a single alternative ingredient, so EMI
            // cycles them in one slot.
            this.inputs.add(EmiIngredient.of(display.inputs().stream().map(EmiStack::of).toList()));
            this.outputs.add(EmiStack.of(display.output()));
        }

        @Override
        public void addWidgets(WidgetHolder widgets) {
            // The panel origin is 0,0, so CrusherLayout coordinates are used as they are; the
            // mechanism is drawn first and the preview on top, every frame.
            widgets.addDrawable(0, 0, CrusherLayout.WIDTH, CrusherLayout.HEIGHT, (graphics, x, y, deltaTick) -> {
                CrusherLayout.drawMechanism(graphics, 0, 0, CrusherLayout.WIDTH);
                CrusherLayout.drawPreview(graphics, 0, 0, PREVIEW_MS);
            });
            // Slot backgrounds are off, leaving the layout drawing as the only background.
            widgets.addSlot(inputs.getFirst(), CrusherLayout.INPUT_X, CrusherLayout.INPUT_Y).drawBack(false);
            SlotWidget output = widgets.addSlot(outputs.getFirst(), CrusherLayout.OUTPUT_X, CrusherLayout.OUTPUT_Y)
                    .drawBack(false)
                    .recipeContext(this);
            // The upgrade tooltip appears only when the upgraded count differs; with output 1 and
            // upgraded output 2 it is added, and with equal counts it is not.
            if (display.upgradedOutput().getCount() != display.output().getCount()) {
                output.appendTooltip(RecipeViewerData.upgradeLine(display));
            }
        }
    }

    private static final class Furnace extends BasicEmiRecipe {
        private final RecipeViewerData.FurnaceDisplay display;

        Furnace(RecipeViewerData.FurnaceDisplay display) {
            // The source recipe's namespace and path are kept in the id, so recipes from different
            // mods cannot collide. For example, minecraft:iron_ingot becomes
            // prisaro:/smelting/minecraft/iron_ingot.
            super(SMELTING, Identifier.fromNamespaceAndPath("prisaro",
                            "/smelting/" + display.id().getNamespace() + "/" + display.id().getPath()),
                    ELEMENT_W, ELEMENT_H);
            this.display = display;
            // The input carries the required count, so EMI shows stacks such as 4 ore rather than
            // 1.
            this.inputs.add(EmiIngredient.of(display.input(), display.inputCount()));
            this.outputs.add(EmiStack.of(display.output()));
        }

        @Override
        public void addWidgets(WidgetHolder widgets) {
            widgets.addDrawable(0, 0, ELEMENT_W, ELEMENT_H, (graphics, x, y, deltaTick) -> {
                ElectricFurnaceLayout.drawElement(graphics, 1, 1, ElectricFurnaceLayout.Variant.FURNACE);
                // Ticks become milliseconds at 50 ms per tick (20 per second), so a 200-tick cook
                // previews over 10000 ms.
                ElectricFurnaceLayout.previewHeat(graphics, 1, 1, ElectricFurnaceLayout.Variant.FURNACE,
                        display.cookTicks() * 50L);
            });
            // The extra 1 matches the 1,1 offset used for the drawing above.
            widgets.addSlot(inputs.getFirst(), 1 + ElectricFurnaceLayout.INPUT_X[0], 1).drawBack(false);
            SlotWidget output = widgets.addSlot(outputs.getFirst(), 1 + ElectricFurnaceLayout.Variant.FURNACE.outputX[0],
                            58)
                    .drawBack(false)
                    .recipeContext(this);
            // Bulk recipes get an extra tooltip line on the output only.
            if (display.bulk()) {
                output.appendTooltip(RecipeViewerData.bulkLine());
            }
        }
    }

    private static final class Alloying extends BasicEmiRecipe {
        private final long cycleMs;

        Alloying(Identifier id, AlloyingRecipe recipe) {
            super(ALLOYING, id, ELEMENT_W, ELEMENT_H);
            // Computed once here so each frame reuses it; 50L makes the multiplication long, so
            // e.g. 100 ticks gives 5000 ms.
            this.cycleMs = recipe.processingTicks() * 50L;
            for (SizedIngredient sized : recipe.ingredients()) {
                // One input per sized ingredient in recipe order, so ingredient i lands in lane i
                // below.
                this.inputs.add(EmiIngredient.of(sized.ingredient(), sized.count()));
            }
            this.outputs.add(EmiStack.of(recipe.result()));
            // A byproduct becomes a second output carrying its chance, so outputs holds one or two
            // entries.
            recipe.byproduct().ifPresent(b -> this.outputs.add(EmiStack.of(b.stack()).setChance(b.chance())));
        }

        @Override
        public void addWidgets(WidgetHolder widgets) {
            widgets.addDrawable(0, 0, ELEMENT_W, ELEMENT_H, (graphics, x, y, deltaTick) -> {
                ElectricFurnaceLayout.drawElement(graphics, 1, 1, ElectricFurnaceLayout.Variant.ALLOY);
                ElectricFurnaceLayout.previewHeat(graphics, 1, 1, ElectricFurnaceLayout.Variant.ALLOY, cycleMs);
            });
            // Every lane gets a slot; lanes beyond the recipe's ingredients are padded with
            // EmiStack.EMPTY so the layout always shows the full row.
            for (int i = 0; i < AlloyRecipeInput.LANES; i++) {
                EmiIngredient input = i < inputs.size() ? inputs.get(i) : EmiStack.EMPTY;
                widgets.addSlot(input, 1 + ElectricFurnaceLayout.INPUT_X[i], 1).drawBack(false);
            }
            // Output i uses outputX[i] of the alloy variant, so the byproduct sits in the second
            // output position.
            for (int i = 0; i < outputs.size(); i++) {
                widgets.addSlot(outputs.get(i), 1 + ElectricFurnaceLayout.Variant.ALLOY.outputX[i], 58)
                        .drawBack(false)
                        .recipeContext(this);
            }
        }
    }
}
