/*
 * Redraws the crusher screen each frame from the synced CompoundTag returned by data(). It reads
 * the state, status, progress and energy keys, draws the mechanism, one input slot and a 2×2
 * output grid from QueueView lists, and registers hotspots that carry click ids and tooltips. The
 * side, upgrade and details windows are built once in the constructor and reused; the details
 * lines are rebuilt from data() each time they are asked for. When the side window shows the item
 * page, the slots served by the focused route are outlined last.
 */
package prisaro.client.screen;

import prisaro.compat.RecipeViewers;
import prisaro.crusher.CrusherMenu;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.SideRules;
import prisaro.machine.side.Transmission;

import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * The crusher's screen: one input slot, the mill, four output slots and the
 * energy bar, with the side configuration, upgrade and details windows.
 *
 * <p>The synced queues are read back through {@link QueueView}.</p>
 */
public class CrusherScreen extends DfmScreen<CrusherMenu> {
    /**
     * MECH_X, MECH_Y and ENERGY_Y are offsets from the screen origin. OUT_X and OUT_Y are offsets
     * from the mechanism origin, so RECIPE_BUTTON_X is 91 + 43 = 134.
     */
    private static final int MECH_X = 33;
    private static final int MECH_Y = 37;
    private static final int ENERGY_Y = 13;
    private static final int OUT_X = 91;
    private static final int OUT_Y = 0;
    public static final int RECIPE_BUTTON_X = OUT_X + 43;
    public static final int RECIPE_BUTTON_Y = 15;
    private final SideConfigWindow sideWindow;
    private final MachineWindows.UpgradeWindow upgradeWindow;
    private final MachineWindows.InfoWindow detailsWindow;

    public CrusherScreen(CrusherMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 181);
        // Both item and energy routes are configurable, but only the item page gets an automation
        // tab with its help lines.
        sideWindow = new SideConfigWindow(this, "crusher.side_config", SideRules.CRUSHER,
                List.of(Transmission.ITEM, Transmission.ENERGY), this::data, menu.pos(), Map.of(
                        Transmission.ITEM,
                        new SideConfigWindow.AutomationTab(SideConfigWindow.Automation.ITEMS, List.of(
                                Component.translatable("gui.prisaro.auto_input.help"),
                                Component.translatable("gui.prisaro.auto_eject.help"),
                                Component.translatable("gui.prisaro.crusher.top_note")))));
        upgradeWindow = new MachineWindows.UpgradeWindow(this, "crusher.upgrades", menu.upgradeSlot());
        detailsWindow = new MachineWindows.InfoWindow(this, "crusher.details",
                Component.translatable("gui.prisaro.details"), () -> {
                    CompoundTag d = data();
                    return List.of(
                            MachineText.statusLine(d),
                            Component.translatable("gui.prisaro.rate.tooltip", d.getIntOr("rate", 0)),
                            Component.translatable("gui.prisaro.power_limit",
                                    fe(d.getLongOr("power", 0L)) + "/t"),
                            Component.translatable("gui.prisaro.throughput", number(d.getDoubleOr("ops", 0.0))),
                            MachineText.energyLine(d),
                            Component.translatable("gui.prisaro.auto_input",
                                    MachineText.onOff(d.getBooleanOr("auto_input", false))),
                            Component.translatable("gui.prisaro.auto_eject",
                                    MachineText.onOff(d.getBooleanOr("auto_eject", false))),
                            MachineText.redstone(d));
                });
    }

    @Override
    protected int inventoryTop() {
        return 99;
    }

    @Override
    protected void renderMain(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
        CompoundTag d = data();
        RegistryAccess registries = menu.player().registryAccess();
        int mx = x + MECH_X;
        int my = y + MECH_Y;
        // Only the exact "active" state counts as operating. A missing key yields "", which leaves
        // the mill idle and the progress drawn at 0.
        boolean operating = "active".equals(d.getStringOr("state", ""));

        // The mechanism between input and outputs, with its progress.
        CrusherLayout.drawMechanism(g, mx, my, OUT_X);
        CrusherLayout.drawMill(g, mx, my, operating);
        CrusherLayout.drawProgress(g, mx, my, operating ? d.getDoubleOr("progress", 0.0) : 0.0);
        recipeArea(mx + CrusherLayout.CHAMBER_X, my, CrusherLayout.CHAMBER_WIDTH, CrusherLayout.HEIGHT,
                () -> new Identifier[]{RecipeViewers.CRUSHING},
                () -> List.of(MachineText.statusLine(d),
                        Component.translatable("gui.prisaro.throughput",
                                number(d.getDoubleOr("ops", 0.0)))));

        // Input.
        int ix = mx, iy = my + CrusherLayout.INPUT_Y;
        // Only entry 0 of the input queue is drawn; an empty queue leaves the slot blank but still
        // hoverable and clickable.
        QueueView input = QueueView.read(d.getListOrEmpty("input"), registries);
        if (!input.isEmpty()) queueEntry(g, input.prototype(0), input.count(0), ix + 1, iy + 1);
        slotHover(g, ix, iy, mouseX, mouseY);
        // The id suppliers are lambdas, so the carried stack is checked when the press happens: 30
        // and 31 with an empty cursor, 10 and 11 while carrying something.
        hotspot(ix, iy, 18, 18, () -> menu.getCarried().isEmpty() ? 30 : 10,
                () -> menu.getCarried().isEmpty() ? 31 : 11,
                () -> input.slotTooltip(0, "gui.prisaro.crusher.input"), 100,
                creativePick(32));

        // Outputs: all four always offered, so an empty slot is a place to drop into.
        boolean blocked = "output_blocked".equals(d.getStringOr("status", ""));
        QueueView output = QueueView.read(d.getListOrEmpty("output"), registries);
        for (int i = 0; i < 4; i++) {
            // i % 2 picks the column and i / 2 the row, on an 18-pixel pitch; i = 3 lands at (mx +
            // 109, my + 18).
            int ox = mx + OUT_X + (i % 2) * 18, oy = my + OUT_Y + (i / 2) * 18;
            slot(g, blocked ? SlotKind.OUTPUT_WARNING : SlotKind.NORMAL, ox, oy);
            // The output queue may hold fewer than four entries. Slots past its size stay empty
            // but keep their hotspot.
            if (i < output.size()) queueEntry(g, output.prototype(i), output.count(i), ox + 1, oy + 1);
            slotHover(g, ox, oy, mouseX, mouseY);
            int slot = i;
            // Ids are offset by the slot index, so slot 2 uses 22, 52 and creative pick 62.
            hotspot(ox, oy, 18, 18, () -> 20 + slot, () -> 50 + slot,
                    () -> output.slotTooltip(slot, "gui.prisaro.crusher.output"), 100,
                    creativePick(60 + slot));
        }
        // The floor of 1 keeps the division defined when the capacity key is missing or zero; fe
        // 500 of 1000 fills half the bar.
        long cap = Math.max(1, d.getLongOr("fe_capacity", 0L));
        energyBar(g, x + 7, y + ENERGY_Y, ENERGY_FRAME_HEIGHT, d.getLongOr("fe", 0L) / (double) cap);
        hotspot(x + 7, y + ENERGY_Y, 14, ENERGY_FRAME_HEIGHT, null, null,
                () -> MachineText.energyTooltip(d), 0);

        MachineTabs.sideConfig(this, g, x, y, sideWindow, mouseX, mouseY);
        MachineTabs.details(this, g, x, y, true, MachineTabs.ROW_2, detailsWindow, mouseX, mouseY);
        MachineTabs.upgrades(this, g, x, y, upgradeWindow, mouseX, mouseY);
        // The speed line scales the synced ops value by 20 before formatting it.
        MachineTabs.rate(this, g, x, y, d, 8, 9, List.of(
                Component.translatable("gui.prisaro.rate.consumption", fe(d.getLongOr("power", 0L))),
                Component.translatable("gui.prisaro.rate.speed", number(d.getDoubleOr("ops", 0.0) * 20.0))),
                mouseX, mouseY);
        // The theme tab sits at y offset RECIPE_BUTTON_Y + 35 = 50.
        themeTab(g, x, y, RECIPE_BUTTON_Y + 35, mouseX, mouseY);
        MachineTabs.redstone(this, g, x, y, d, mouseX, mouseY);
        MachineTabs.problems(this, g, x, y, d);

        if (isWindowOpen(sideWindow) && sideWindow.current() == Transmission.ITEM) {
            SideRoute route = sideWindow.focusedRoute();
            // Outline the slots the focused route feeds or drains.
            if (route.insertsItems()) MachineTabs.outline(g, mx - 1, my + CrusherLayout.INPUT_Y - 1, 20, 20, route.color());
            if (route.extractsItems()) MachineTabs.outline(g, mx + OUT_X - 1, my + OUT_Y - 1, 38, 38, SideRoute.ITEM_OUTPUT.color());
        }
    }

}
