/*
 * Paints the smelter's machine screen each frame from the synced data tag. The mode picks a
 * SmelterLayout variant, and the three input lanes, their heat marks, the variant's output boxes,
 * the recipe area, the energy bar and the side tabs are painted over that artwork. Clickable areas
 * are registered through hotspot with numeric ids and tooltip suppliers that close over that
 * frame's tag. The three windows are built once in the constructor, and MachineTabs draws their
 * tabs. When the side window shows item routes, the slots the focused route touches are outlined
 * last, on top.
 */
package prisaro.client.screen;

import prisaro.compat.RecipeViewers;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.SideRules;
import prisaro.machine.side.Transmission;
import prisaro.smelter.SmelterMenu;
import prisaro.smelter.SmelterMode;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public class SmelterScreen extends DfmScreen<SmelterMenu> {
    private static final int WIDTH = 176;
    private static final int HEIGHT = 187;
    /** Where the element's top-left corner sits; every left window is measured from here. */
    private static final int ELEMENT_X = 54;
    private static final int ELEMENT_Y = 16;
    /** Input slot x coordinates relative to the screen. */
    private static final int[] INPUT_X = offset(SmelterLayout.INPUT_X);
    private static final int INPUT_Y = ELEMENT_Y + SmelterLayout.INPUT_Y;
    private static final int ENERGY_X = 7;
    private static final int ENERGY_Y = 20;

    private final SideConfigWindow sideWindow;
    private final MachineWindows.UpgradeWindow upgradeWindow;
    private final MachineWindows.InfoWindow detailsWindow;

    private static int[] offset(int[] xs) {
        int[] out = new int[xs.length];
        for (int i = 0; i < xs.length; i++) {
            out[i] = ELEMENT_X + xs[i];
        }
        return out;
    }

    public SmelterScreen(SmelterMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = WIDTH;
        imageHeight = HEIGHT;
        // ITEM and EXPERIENCE get automation tabs with help lines. ENERGY is offered as a
        // transmission but has no entry in the tab map.
        sideWindow = new SideConfigWindow(this, "smelter.side_config", SideRules.SMELTER,
                List.of(Transmission.ITEM, Transmission.ENERGY, Transmission.EXPERIENCE), this::data, menu.pos(),
                Map.of(
                        Transmission.ITEM, new SideConfigWindow.AutomationTab(SideConfigWindow.Automation.ITEMS, List.of(
                                Component.translatable("gui.prisaro.auto_input.help"),
                                Component.translatable("gui.prisaro.auto_eject.help"))),
                        Transmission.EXPERIENCE, new SideConfigWindow.AutomationTab(SideConfigWindow.Automation.FLUID_OUTPUT, List.of(
                                Component.translatable("gui.prisaro.smelter.auto_eject_fluid.help")))));
        upgradeWindow = new MachineWindows.UpgradeWindow(this, "smelter.upgrades", menu.upgradeSlot());
        // The line supplier calls data() each time it runs, so the window shows the latest synced
        // values rather than those present at construction.
        detailsWindow = new MachineWindows.InfoWindow(this, "smelter.details",
                Component.translatable("gui.prisaro.details"), () -> {
                    CompoundTag d = data();
                    return List.of(
                            MachineText.statusLine(d),
                            Component.translatable("gui.prisaro.smelter.mode", modeName(d)),
                            Component.translatable("gui.prisaro.rate.tooltip", d.getInt("rate")),
                            Component.translatable("gui.prisaro.power_limit", fe(d.getLong("power")) + "/t"),
                            MachineText.energyLine(d),
                            Component.translatable("gui.prisaro.auto_input", MachineText.onOff(d.getBoolean("auto_input"))),
                            Component.translatable("gui.prisaro.auto_eject", MachineText.onOff(d.getBoolean("auto_eject"))),
                            Component.translatable("gui.prisaro.auto_eject_fluid", MachineText.onOff(d.getBoolean("auto_eject_fluid"))),
                            Component.translatable("gui.prisaro.auto_split", MachineText.onOff(d.getBoolean("auto_split"))),
                            MachineText.redstone(d));
                });
    }

    /**
     * A missing key reads as an empty string, which valueOf rejects just like an unknown name, so
     * both cases fall back to ALL.
     */
    private static SmelterMode mode(CompoundTag d) {
        try {
            return SmelterMode.valueOf(d.getString("mode"));
        } catch (IllegalArgumentException unknown) {
            return SmelterMode.ALL;
        }
    }

    private static Component modeName(CompoundTag d) {
        return Component.translatable(mode(d).translationKey());
    }

    @Override
    protected int inventoryTop() {
        return 105;
    }

    @Override
    protected void renderMain(GuiGraphics g, int x, int y, int mouseX, int mouseY) {
        CompoundTag d = data();
        SmelterLayout.Variant variant = SmelterLayout.Variant.of(mode(d));
        boolean alloyRunning = d.getBoolean("alloy_running");
        HolderLookup.Provider registries = menu.player().registryAccess();
        // Resolved once per frame.
        Component mode = modeName(d);
        // An output_blocked status turns every output box into a warning slot inside outputBox.
        // The operating flag gates all heat drawing below.
        boolean blocked = "output_blocked".equals(d.getString("status"));
        boolean operating = "active".equals(d.getString("state"));
        int ex = x + ELEMENT_X;
        int ey = y + ELEMENT_Y;

        // ----- the element -------------------------------------------------------
        SmelterLayout.drawElement(g, ex, ey, variant);

        ListTag lanes = d.getList("lanes", Tag.TAG_COMPOUND);
        for (int lane = 0; lane < 3; lane++) {
            // A lane absent from the list reads as an empty tag whose "in" list is empty. That
            // slot then draws with no item and no heat mark.
            CompoundTag laneTag = lane < lanes.size() ? lanes.getCompound(lane) : new CompoundTag();
            int ix = ex + SmelterLayout.INPUT_X[lane];
            int iy = ey + SmelterLayout.INPUT_Y;
            QueueView in = QueueView.read(laneTag.getList("in", Tag.TAG_COMPOUND), registries);
            if (!in.isEmpty()) {
                queueEntry(g, in.prototype(0), in.count(0), ix + 1, iy + 1);
            }
            slotHover(g, ix, iy, mouseX, mouseY);
            // The loop variable changes on every pass, so the lambdas below capture this copy
            // instead.
            final int index = lane;
            // The click ids depend on whether the cursor holds an item. For lane 0 with nothing
            // carried they are 30 and 60; while carrying, they are 10 and 50.
            hotspot(ix, iy, 18, 18,
                    () -> menu.getCarried().isEmpty() ? 30 + index : 10 + index,
                    () -> menu.getCarried().isEmpty() ? 60 + index : 50 + index,
                    () -> in.slotTooltip(0, "gui.prisaro.smelter.input", index + 1),
                    100, creativePick(80 + index));
            // While an alloy recipe runs, the shared alloy heat below replaces the per-lane heat.
            if (operating && !alloyRunning && !in.isEmpty()) {
                // Each mark at heatX[lane] shows only its own lane's progress. All three variants
                // define three heat X positions, so every lane has a mark.
                SmelterLayout.heat(g, ex + variant.heatX[lane], ey + variant.heatY,
                        laneTag.getDouble("progress"));
            }
        }
        // Every heat mark is painted with the single shared alloy_progress value, so during
        // alloying the marks rise together even for lanes with empty inputs.
        if (operating && alloyRunning) {
            for (int hx : variant.heatX) {
                SmelterLayout.heat(g, ex + hx, ey + variant.heatY, d.getDouble("alloy_progress"));
            }
        }

        // The loop runs over the variant's output positions, not over the lanes: there are three
        // boxes for FURNACE and ALL and two for ALLOY. Box i reads the "out" queue of lane i.
        for (int i = 0; i < variant.outputX.length; i++) {
            CompoundTag laneTag = i < lanes.size() ? lanes.getCompound(i) : new CompoundTag();
            QueueView out = QueueView.read(laneTag.getList("out", Tag.TAG_COMPOUND), registries);
            int number = i + 1;
            // In ALLOY mode the first box holds the main output, the second the byproduct.
            Supplier<List<Component>> tooltip = variant == SmelterLayout.Variant.ALLOY
                    ? () -> out.slotTooltip(0, number == 1
                            ? "gui.prisaro.smelter.main_output"
                            : "gui.prisaro.smelter.byproduct", 0)
                    : () -> out.slotTooltip(0, "gui.prisaro.smelter.output", number);
            // Button id 20 + i is the value outputBox turns back into the index for its other ids.
            outputBox(g, blocked, out, ex + variant.outputX[i], ey + SmelterLayout.OUTPUT_Y,
                    20 + i, tooltip, mouseX, mouseY);
        }

        // ALL mode lists both recipe categories, with the category of the running kind first:
        // alloying while alloy_running is set, smelting otherwise.
        recipeArea(ex + SmelterLayout.CHAMBER_X, ey + SmelterLayout.CHAMBER_Y,
                SmelterLayout.CHAMBER_W, SmelterLayout.CHAMBER_H,
                () -> switch (variant) {
                    case FURNACE -> new ResourceLocation[] { RecipeViewers.SMELTING };
                    case ALLOY -> new ResourceLocation[] { RecipeViewers.ALLOYING };
                    case ALL -> alloyRunning
                            ? new ResourceLocation[] { RecipeViewers.ALLOYING, RecipeViewers.SMELTING }
                            : new ResourceLocation[] { RecipeViewers.SMELTING, RecipeViewers.ALLOYING };
                },
                () -> List.of(MachineText.statusLine(d)));

        // ----- energy bar and windows -------------------------------------------
        long cap = Math.max(1, d.getLong("fe_capacity"));
        // Because the capacity is floored at 1 above, a missing or zero capacity gives fe / 1
        // rather than a division by zero.
        energyBar(g, x + ENERGY_X, y + ENERGY_Y, 72, (double) d.getLong("fe") / cap);
        hotspot(x + ENERGY_X, y + ENERGY_Y, 14, 72, null, null,
                () -> MachineText.energyTooltip(d), 0);

        MachineTabs.sideConfig(this, g, x, y, sideWindow, mouseX, mouseY);
        MachineTabs.details(this, g, x, y, true, 34, detailsWindow, mouseX, mouseY);
        MachineTabs.upgrades(this, g, x, y, upgradeWindow, mouseX, mouseY);
        // lane_speed is scaled by 20, the game's tick rate per second, before it is formatted for
        // the speed line.
        MachineTabs.rate(this, g, x, y, d, 8, 9, List.of(
                Component.translatable("gui.prisaro.rate.consumption", fe(d.getLong("power"))),
                Component.translatable("gui.prisaro.rate.speed_lane", number(d.getDouble("lane_speed") * 20))),
                mouseX, mouseY);
        ResourceLocation modeIcon = switch (variant) {
            case FURNACE -> ICON_SMELTING;
            case ALLOY -> ICON_SMELTING_ALLOY;
            case ALL -> ICON_SMELTING_ALLOY_FURNACE;
        };
        // The mode tab hangs off the right edge at imageWidth, and the split toggle sits 26 pixels
        // left of the screen, both 62 pixels down. The split flag drives both the toggle's state
        // and its tooltip text.
        tab(g, x + imageWidth, y + 62, false, -1, modeIcon, true,
                mouseX, mouseY, () -> 5, () -> 40, () -> List.of(
                        Component.translatable("gui.prisaro.smelter.mode", mode),
                        Component.translatable("gui.prisaro.smelter.mode.tooltip")
                                .withStyle(ChatFormatting.DARK_GRAY)));
        boolean split = d.getBoolean("auto_split");
        iconTab(g, x - 26, y + 62, true, -1, ICON_SORTING, 18, true, split,
                mouseX, mouseY, () -> 4, null, () -> List.of(
                        Component.translatable("gui.prisaro.auto_split", MachineText.onOff(split)),
                        Component.translatable("gui.prisaro.auto_split.help").withStyle(ChatFormatting.GRAY)));
        MachineTabs.redstone(this, g, x, y, d, mouseX, mouseY);
        MachineTabs.problems(this, g, x, y, d);

        // ----- side-config outlines ----------------------------------------------
        if (isWindowOpen(sideWindow) && sideWindow.current() == Transmission.ITEM) {
            SideRoute route = sideWindow.focusedRoute();
            // A dedicated lane outlines only that input, in the route's own color. Otherwise, a
            // route that inserts items outlines all three inputs in the ITEM_INPUT_ALL color.
            int lane = route.dedicatedLane();
            if (lane >= 0) {
                // INPUT_X already includes ELEMENT_X, so only the screen origin is added here. The
                // 20×20 outline placed one pixel up and left frames an 18-pixel slot.
                MachineTabs.outline(g, x + INPUT_X[lane] - 1, y + INPUT_Y - 1, 20, 20, route.color());
            } else if (route.insertsItems()) {
                for (int ix : INPUT_X) {
                    MachineTabs.outline(g, x + ix - 1, y + INPUT_Y - 1, 20, 20, SideRoute.ITEM_INPUT_ALL.color());
                }
            }
            // Outputs are checked apart from the input branch, so a route that both inserts and
            // extracts marks both rows.
            if (route.extractsItems()) {
                for (int ox : variant.outputX) {
                    MachineTabs.outline(g, ex + ox - 1, ey + SmelterLayout.OUTPUT_Y - 1, 20, 20,
                            SideRoute.ITEM_OUTPUT.color());
                }
            }
        }
    }

    /**
     * The steps run in a set order: the warning background is drawn first so the queued item and
     * the hover highlight paint over it, and the click area is registered last.
     */
    private void outputBox(GuiGraphics g, boolean blocked, QueueView view, int bx, int by,
            int buttonId, Supplier<List<Component>> tooltip, int mouseX, int mouseY) {
        if (blocked) {
            slot(g, SlotKind.OUTPUT_WARNING, bx, by);
        }
        if (!view.isEmpty()) {
            queueEntry(g, view.prototype(0), view.count(0), bx + 1, by + 1);
        }
        slotHover(g, bx, by, mouseX, mouseY);
        // Callers pass 20 + lane, so subtracting 20 recovers the lane. For example, id 21 gives
        // index 1, a secondary id of 71 and creative pick 91.
        int index = buttonId - 20;
        hotspot(bx, by, 18, 18, () -> buttonId, () -> 70 + index, tooltip,
                100, creativePick(90 + index));
    }
}
