/*
 * Draws the electric furnace window each frame from the machine's state tag returned by `data()`,
 * and registers clickable hotspots whose ids depend on lane, output index and whether the cursor
 * holds an item. The tag's mode string picks a layout variant, and that variant positions the heat
 * cells and output boxes. The body is drawn first: three input lanes with their heat cells, then
 * the output boxes, the recipe area and the energy bar. The edge tabs come next. Item side markers
 * are drawn last and only while the side config window is open on items. The constructor builds
 * the side, upgrade and details windows that the tabs open.
 */
package prisaro.client.screen;

import prisaro.compat.RecipeViewers;
import prisaro.furnace.ElectricFurnaceMenu;
import prisaro.furnace.ElectricFurnaceMode;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.SideRules;
import prisaro.machine.side.Transmission;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Electric Furnace window. Main body: the selected mode's layout with three input lanes, the heat cells
 * showing the progress, and the output boxes; electricity on the left. Around the edges: side config,
 * details, upgrades, rate, resource mode, auto split, theme, redstone and problem tabs.
 */
public class ElectricFurnaceScreen extends DfmScreen<ElectricFurnaceMenu> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 187;
    private static final int ELEMENT_X = 54; // element position in the pane
    private static final int ELEMENT_Y = 16;
    /**
     * Lane x offsets from the layout shifted by `ELEMENT_X`, so they count from the window's left
     * edge; a layout offset of 4 becomes 58.
     */
    private static final int[] INPUT_X = offset(ElectricFurnaceLayout.INPUT_X);
    private static final int INPUT_Y = 16;
    private static final int ENERGY_X = 7, ENERGY_Y = 20;
    public static final int RECIPE_BUTTON_X = 126;
    public static final int RECIPE_BUTTON_Y = 74;
    private final SideConfigWindow sideWindow;
    private final MachineWindows.UpgradeWindow upgradeWindow;
    private final MachineWindows.InfoWindow detailsWindow;

    /**
     * Returns a new array, so the layout's own array is left unchanged.
     */
    private static int[] offset(int[] xs) {
        int[] out = new int[xs.length];
        for (int i = 0; i < xs.length; i++) out[i] = ELEMENT_X + xs[i];
        return out;
    }

    public ElectricFurnaceScreen(ElectricFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, WIDTH, HEIGHT);
        // Items, energy and experience can be configured per side, but only items and experience
        // get an automation tab.
        sideWindow = new SideConfigWindow(this, "electric_furnace.side_config", SideRules.ELECTRIC_FURNACE,
                List.of(Transmission.ITEM, Transmission.ENERGY, Transmission.EXPERIENCE), this::data, menu.pos(),
                Map.of(Transmission.ITEM, new SideConfigWindow.AutomationTab(SideConfigWindow.Automation.ITEMS, List.of(
                                Component.translatable("gui.prisaro.auto_input.help"),
                                Component.translatable("gui.prisaro.auto_eject.help"))),
                        Transmission.EXPERIENCE, new SideConfigWindow.AutomationTab(SideConfigWindow.Automation.FLUID_OUTPUT, List.of(
                                Component.translatable("gui.prisaro.electric_furnace.auto_eject_fluid.help")))));
        upgradeWindow = new MachineWindows.UpgradeWindow(this, "electric_furnace.upgrades", menu.upgradeSlot());
        // The supplier rereads `data()` on each call, so the details lines follow the latest tag,
        // not the one seen at construction.
        detailsWindow = new MachineWindows.InfoWindow(this, "electric_furnace.details", Component.translatable("gui.prisaro.details"), () -> {
            CompoundTag tag = data();
            return List.of(
                    MachineText.statusLine(tag),
                    Component.translatable("gui.prisaro.electric_furnace.mode", modeName(tag)),
                    Component.translatable("gui.prisaro.rate.tooltip", tag.getIntOr("rate", 0)),
                    Component.translatable("gui.prisaro.power_limit", fe(tag.getLongOr("power", 0)) + "/t"),
                    MachineText.energyLine(tag),
                    Component.translatable("gui.prisaro.auto_input", MachineText.onOff(tag.getBooleanOr("auto_input", false))),
                    Component.translatable("gui.prisaro.auto_eject", MachineText.onOff(tag.getBooleanOr("auto_eject", false))),
                    Component.translatable("gui.prisaro.auto_eject_fluid", MachineText.onOff(tag.getBooleanOr("auto_eject_fluid", false))),
                    Component.translatable("gui.prisaro.auto_split", MachineText.onOff(tag.getBooleanOr("auto_split", false))),
                    MachineText.redstone(tag));
        });
    }

    /**
     * A missing mode key yields "" and an unknown name fails the same way; `valueOf` throws
     * IllegalArgumentException for both, so both fall back to ALL.
     */
    private static ElectricFurnaceMode mode(CompoundTag tag) {
        try {
            return ElectricFurnaceMode.valueOf(tag.getStringOr("mode", ""));
        } catch (IllegalArgumentException e) {
            return ElectricFurnaceMode.ALL;
        }
    }

    private static Component modeName(CompoundTag tag) {
        return Component.translatable(mode(tag).translationKey());
    }

    @Override
    protected int inventoryTop() {
        // The player inventory starts 105 pixels below the top of the window.
        return 83 + 22;
    }

    @Override
    protected void renderMain(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
        // One tag per frame; every tooltip lambda created below captures it, so they show the
        // values of the frame that created them.
        CompoundTag tag = data();
        ElectricFurnaceLayout.Variant variant = ElectricFurnaceLayout.Variant.of(mode(tag));
        boolean alloyRunning = tag.getBooleanOr("alloy_running", false);
        HolderLookup.Provider registries = menu.player().registryAccess();
        Component mode = modeName(tag);
        boolean blocked = "output_blocked".equals(tag.getStringOr("status", ""));
        boolean operating = "active".equals(tag.getStringOr("state", ""));

        // Element: lanes — input box, local queue, heat cell.
        int ex = x + ELEMENT_X;
        int ey = y + ELEMENT_Y;
        ElectricFurnaceLayout.drawElement(g, ex, ey, variant);
        ListTag lanes = tag.getListOrEmpty("lanes");
        // Always three lanes. If the tag lists fewer, an empty compound stands in, so the lane
        // reads as an empty queue instead of failing on the index.
        for (int lane = 0; lane < 3; lane++) {
            CompoundTag laneTag = lane < lanes.size() ? lanes.getCompoundOrEmpty(lane) : new CompoundTag();
            int ix = ex + ElectricFurnaceLayout.INPUT_X[lane], iy = ey;
            QueueView in = QueueView.read(laneTag.getListOrEmpty("in"), registries);
            // Only the first queued entry is drawn, with its count.
            if (!in.isEmpty()) queueEntry(g, in.prototype(0), in.count(0), ix + 1, iy + 1);
            slotHover(g, ix, iy, mouseX, mouseY);
            // Copied into a final local so the lambdas below can capture it.
            int laneIndex = lane;
            // Ids depend on the carried item: an empty cursor gives 30+lane and 60+lane, a held
            // item gives 10+lane and 50+lane. For lane 2 with an empty cursor that is 32 and 62.
            hotspot(ix, iy, 18, 18, () -> menu.getCarried().isEmpty() ? 30 + laneIndex : 10 + laneIndex,
                    () -> menu.getCarried().isEmpty() ? 60 + laneIndex : 50 + laneIndex,
                    () -> in.slotTooltip(0, "gui.prisaro.electric_furnace.input", laneIndex + 1),
                    100, creativePick(80 + laneIndex));
            // Heat cell under the lane: the lane's progress while smelting, the alloy progress while alloying.
            if (operating && !alloyRunning && !in.isEmpty())
                ElectricFurnaceLayout.heat(g, ex + variant.heatX[lane], ey + variant.heatY, laneTag.getDoubleOr("progress", 0.0));
        }
        // While alloying, every heat cell shows the single `alloy_progress`, not the per-lane
        // progress.
        if (operating && alloyRunning) {
            for (int hx : variant.heatX)
                ElectricFurnaceLayout.heat(g, ex + hx, ey + variant.heatY, tag.getDoubleOr("alloy_progress", 0.0));
        }

        // Output boxes (main output + byproducts when alloying).
        for (int i = 0; i < variant.outputX.length; i++) {
            // Output box i reads the "out" list of lane i. The variant may have more boxes than
            // the tag has lanes, and any box without a lane is shown empty.
            CompoundTag laneTag = i < lanes.size() ? lanes.getCompoundOrEmpty(i) : new CompoundTag();
            QueueView out = QueueView.read(laneTag.getListOrEmpty("out"), registries);
            int number = i + 1;
            // In the alloy layout, box 1 is the main output and the rest are byproducts, with 0 as
            // the number. In the other layouts every box is labelled with its number.
            Supplier<List<Component>> tooltip = variant == ElectricFurnaceLayout.Variant.ALLOY
                    ? () -> out.slotTooltip(0, number == 1
                    ? "gui.prisaro.electric_furnace.main_output"
                    : "gui.prisaro.electric_furnace.byproduct", 0)
                    : () -> out.slotTooltip(0, "gui.prisaro.electric_furnace.output", number);
            // The button id is 20+i; `outputBox` subtracts 20 to get back the index for its other
            // ids.
            outputBox(g, blocked, out, ex + variant.outputX[i], ey + ElectricFurnaceLayout.OUTPUT_Y, 20 + i, tooltip, mouseX, mouseY);
        }

        // Recipe area: the mode's recipe categories, with the status line as tooltip.
        recipeArea(ex + ElectricFurnaceLayout.CHAMBER_X, ey + ElectricFurnaceLayout.CHAMBER_Y, ElectricFurnaceLayout.CHAMBER_W, ElectricFurnaceLayout.CHAMBER_H, () -> switch (variant) {
            // In ALL mode, the category order puts alloying first while an alloy is running, and
            // smelting first otherwise.
            case FURNACE -> new Identifier[]{RecipeViewers.SMELTING};
            case ALLOY -> new Identifier[]{RecipeViewers.ALLOYING};
            case ALL -> alloyRunning ? new Identifier[]{RecipeViewers.ALLOYING, RecipeViewers.SMELTING}
                    : new Identifier[]{RecipeViewers.SMELTING, RecipeViewers.ALLOYING};
        }, () -> List.of(MachineText.statusLine(tag)));

        // Electricity bar with its tooltip.
        long cap = Math.max(1, tag.getLongOr("fe_capacity", 0));
        // The capacity is clamped to at least 1 so the division never hits zero. For example, fe
        // 2500 over capacity 10000 fills the bar to 0.25.
        energyBar(g, x + ENERGY_X, y + ENERGY_Y, ENERGY_FRAME_HEIGHT, tag.getLongOr("fe", 0) / (double) cap);
        // Both ids are null, so this hotspot only gives the energy tooltip.
        hotspot(x + ENERGY_X, y + ENERGY_Y, 14, ENERGY_FRAME_HEIGHT, null, null,
                () -> MachineText.energyTooltip(tag), 0);

        // Tabs: side config / details / upgrades.
        MachineTabs.sideConfig(this, g, x, y, sideWindow, mouseX, mouseY);
        // The details tab sits in the second row of tabs.
        MachineTabs.details(this, g, x, y, true, MachineTabs.ROW_2, detailsWindow, mouseX, mouseY);
        MachineTabs.upgrades(this, g, x, y, upgradeWindow, mouseX, mouseY);
        // Rate: per tick consumption and speed per lane.
        MachineTabs.rate(this, g, x, y, tag, 8, 9, List.of(
                        Component.translatable("gui.prisaro.rate.consumption", fe(tag.getLongOr("power", 0))),
                        Component.translatable("gui.prisaro.rate.speed_lane", number(tag.getDoubleOr("lane_speed", 0.0) * 20.0))),
                mouseX, mouseY);
        // Resource mode.
        GuiIcon modeIcon = switch (variant) {
            // The icon follows the layout variant, so it matches the drawn layout.
            case FURNACE -> ICON_SMELTING;
            case ALLOY -> ICON_SMELTING_ALLOY;
            case ALL -> ICON_SMELTING_ALLOY_FURNACE;
        };
        // The mode tab is on the right edge in row 3, with ids 5 and 40; its tooltip shows the
        // mode name computed at the start of the frame.
        tab(g, x + imageWidth, y + MachineTabs.ROW_3, false, TAB_DEFAULT, modeIcon, true, mouseX, mouseY, () -> 5, () -> 40,
                () -> List.of(
                        Component.translatable("gui.prisaro.electric_furnace.mode", mode),
                        Component.translatable("gui.prisaro.electric_furnace.mode.tooltip").withStyle(ChatFormatting.DARK_GRAY)));
        // Auto split toggle.
        boolean split = tag.getBooleanOr("auto_split", false);
        // Auto split sits on the left edge, mirroring the mode tab in row 3. Its id is 4, and the
        // `split` flag sets its toggled look.
        iconTab(g, x - TAB_SIZE, y + MachineTabs.ROW_3, true, TAB_DEFAULT, ICON_SORTING, TAB_INNER, true, split, mouseX, mouseY, () -> 4, null,
                () -> List.of(Component.translatable("gui.prisaro.auto_split", MachineText.onOff(split)),
                        Component.translatable("gui.prisaro.auto_split.help").withStyle(ChatFormatting.GRAY)));
        // The theme, redstone and problem tabs are drawn after the others in this method.
        themeTab(g, x, y, MachineTabs.ROW_4, mouseX, mouseY);
        MachineTabs.redstone(this, g, x, y, tag, mouseX, mouseY);
        MachineTabs.problems(this, g, x, y, tag);

        // Side markers for the selected route: its lane or all inputs, and the outputs when the route extracts items.
        if (isWindowOpen(sideWindow) && sideWindow.current() == Transmission.ITEM) {
            // Only the focused route is marked.
            SideRoute route = sideWindow.focusedRoute();
            // A non-negative value indexes `INPUT_X`, so it must stay below 3. A negative value
            // means the route has no single lane.
            int lane = route.dedicatedLane();
            if (lane >= 0) {
                // The outline is 20×20 and starts one pixel up and left, so it wraps the 18-pixel
                // slot.
                MachineTabs.outline(g, x + INPUT_X[lane] - 1, y + INPUT_Y - 1, 20, 20, route.color());
            } else if (route.insertsItems()) {
                for (int ix : INPUT_X) MachineTabs.outline(g, x + ix - 1, y + INPUT_Y - 1, 20, 20, SideRoute.ITEM_INPUT_ALL.color());
            }
            // Outputs use `ex` because `outputX` counts from the element pane, whereas `INPUT_X`
            // already includes `ELEMENT_X` and is added to `x`.
            if (route.extractsItems()) {
                for (int ox : variant.outputX) MachineTabs.outline(g, ex + ox - 1, ey + ElectricFurnaceLayout.OUTPUT_Y - 1, 20, 20, SideRoute.ITEM_OUTPUT.color());
            }
        }
    }

    /**
     * Draws one output box, its first queued entry, the hover highlight and the hotspot.
     */
    private void outputBox(GuiGraphicsExtractor g, boolean blocked, QueueView view, int bx, int by,
                           int buttonId, Supplier<List<Component>> tooltip, int mouseX, int mouseY) {
        // The warning slot is drawn before the item, so the item stays on top of it.
        if (blocked) slot(g, SlotKind.OUTPUT_WARNING, bx, by);
        if (!view.isEmpty()) queueEntry(g, view.prototype(0), view.count(0), bx + 1, by + 1);
        slotHover(g, bx, by, mouseX, mouseY);
        // Id 21 gives index 1, so the second id is 71 and the creative pick is 91.
        int index = buttonId - 20;
        hotspot(bx, by, 18, 18, () -> buttonId, () -> 70 + index, tooltip, 100, creativePick(90 + index));
    }

}
