/*
 * Draws the Miner's menu screen entirely from the synced machine data returned by data(), which
 * each render pass reads again rather than caching. renderMain lays out the status terminal,
 * energy bar, run and filter buttons, core slot and output grid, then the side tabs, which are cut
 * short when the menu is locked. The run, filter, family-toggle and clear controls hand numeric
 * ids to the base screen's click handling; the filter window's grid cells use 3000 plus each
 * family's index in the synced list, and the clear button uses 2999. Static helpers parse the
 * synced status strings and format matter units and percentages for the terminal, tooltips and
 * details window.
 */
package prisaro.client.screen;

import prisaro.machine.RedstoneMode;
import prisaro.miner.MatterValues;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerMenu;
import prisaro.miner.MinerStatus;
import prisaro.registry.DfmItems;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.StringUtil;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * The Miner: a status terminal with an energy bar, run and filter buttons, the dimensional-core slot and
 * a 3x9 output grid. Everything shown is read from the synced machine data.
 */
public class MinerScreen extends DfmScreen<MinerMenu> {
    /**
     * Terminal rectangle relative to the screen origin; the energy bar reuses its x and width, and
     * the text inset (4 and 8) is derived from it.
     */
    private static final int TERMINAL_X = 38;
    private static final int TERMINAL_Y = 18;
    private static final int TERMINAL_W = 104;
    private static final int TERMINAL_H = 55;
    /** The energy bar, just below the terminal. */
    private static final int ENERGY_Y = 75;
    private static final int BUTTONS_X = 12;
    private static final int BUTTON_SIZE = 18;
    /**
     * Vertical spacing of stacked buttons and horizontal spacing of filter-grid cells; it is 2
     * pixels more than BUTTON_SIZE, leaving a gap between 18-pixel cells.
     */
    private static final int BUTTON_STEP = 20;
    private static final GuiIcon POWER_ON = GuiIcon.POWER_ON;
    private static final GuiIcon POWER_OFF = GuiIcon.POWER_OFF;
    private static final GuiIcon FILTER = GuiIcon.FILTER;

    /**
     * The filter window is created once per screen, so its query survives until onClose resets it.
     */
    private final FilterWindow filterWindow = new FilterWindow();
    /**
     * Built in the constructor because it needs the menu's position and a supplier of the current
     * synced data.
     */
    private final MinerSideWindow sideWindow;
    private final MachineWindows.InfoWindow detailsWindow = new MachineWindows.InfoWindow(this, "miner.details",
            Component.translatable("gui.prisaro.miner.details"), this::details);
    private final MachineWindows.UpgradeWindow upgradeWindow;

    /**
     * The 176x242 size must agree with inventoryTop and the fixed slot coordinates used in
     * renderMain.
     */
    public MinerScreen(MinerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 242);
        upgradeWindow = new MachineWindows.UpgradeWindow(this, "miner.upgrades", menu.upgradeSlot());
        // Passing this::data rather than a snapshot lets the side window read fresh data each time
        // it asks.
        sideWindow = new MinerSideWindow(this, this::data, menu.pos());
    }

    @Override
    protected int inventoryTop() {
        // Player inventory starts at 160, just below the output grid, which ends at 92 + 3*18 =
        // 146.
        return 160;
    }

    @Override
    protected void renderMain(GuiGraphicsExtractor graphics, int x, int y, int mouseX, int mouseY) {
        // Fetched once per frame so every widget drawn below reads the same snapshot.
        CompoundTag data = data();
        // System-status terminal and its energy bar.
        innerScreen(graphics, x + TERMINAL_X, y + TERMINAL_Y, TERMINAL_W, TERMINAL_H);
        screenLines(graphics, screenText(data), x + TERMINAL_X + 4, y + TERMINAL_Y + 5, TERMINAL_W - 8, 12);
        // Hovering the terminal shows metrics computed from this frame's data.
        hotspot(x + TERMINAL_X, y + TERMINAL_Y, TERMINAL_W, TERMINAL_H, null, null, () -> metrics(data), 0);
        // Clamping the capacity to at least 1 avoids dividing by zero when it is missing: fe 0 and
        // capacity 0 give 0 / 1 = 0, an empty bar.
        long energyCap = Math.max(1, data.getLongOr("fe_capacity", 0L));
        energyBarHorizontal(graphics, x + TERMINAL_X, y + ENERGY_Y, TERMINAL_W,
                data.getLongOr("fe", 0L) / (double) energyCap);
        hotspot(x + TERMINAL_X, y + ENERGY_Y, TERMINAL_W, 14, null, null, () -> MachineText.energyTooltip(data), 0);

        // Locked mode is read from the menu; closing the filter, side and upgrade windows each
        // frame keeps them shut while locked.
        boolean locked = menu.locked();
        if (locked) {
            closeLockedWindows();
        }
        // Run toggle.
        boolean running = data.getBooleanOr("run", false);
        // The icon shows the action the click would perform (POWER_OFF while running), while the
        // highlight flag shows the current state; when locked the supplier yields -1 instead of id
        // 7.
        iconButton(graphics, x + BUTTONS_X, y + TERMINAL_Y, BUTTON_SIZE, running ? POWER_OFF : POWER_ON, running,
                mouseX, mouseY, locked ? () -> -1 : () -> 7,
                () -> locked ? lockedTooltip() : List.of(
                        Component.translatable(running ? "gui.prisaro.miner.power.on" : "gui.prisaro.miner.power.off"),
                        Component.translatable("gui.prisaro.miner.run.tooltip")
                                .withStyle(ChatFormatting.GRAY)));
        // Opens the family filter window.
        int selected = selectedCount(data);
        // Highlighted whenever any family is selected; the click opens the local filter window and
        // always returns -1, so opening it sends no id.
        iconButton(graphics, x + BUTTONS_X, y + TERMINAL_Y + BUTTON_STEP, BUTTON_SIZE, FILTER, selected > 0,
                mouseX, mouseY, () -> {
                    if (!locked) {
                        openWindow(filterWindow);
                    }
                    return -1;
                },
                () -> locked ? lockedTooltip() : List.of(
                        Component.translatable(selected == 0 ? "gui.prisaro.miner.filter.off"
                                : "gui.prisaro.miner.filter.on", selected),
                        Component.translatable("gui.prisaro.miner.filter.tooltip")
                                .withStyle(ChatFormatting.GRAY)));

        // The dimensional-core slot; a ghost core shows until one is loaded.
        slot(graphics, DfmScreen.SlotKind.EXTRA, x + 151 - 1, y + 56 - 1);
        // The ghost core and its hint appear only while slot 0 is empty; the hint only while the
        // cursor is empty too, so a carried core clicked onto the slot reaches it.
        if (!menu.getSlot(0).hasItem()) {
            // Index 0 is the core slot drawn at 150,55; the ghost is drawn 1 pixel inside that
            // frame.
            ghost(graphics, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()), x + 151,
                    y + 56);
            if (menu.getCarried().isEmpty()) hotspot(x + 151 - 1, y + 56 - 1, 18, 18, null, null,
                    () -> List.of(Component.translatable("gui.prisaro.miner.core_slot")), 0);
        }
        // Frames for the 3x9 output grid, 18 pixels per cell starting at 8,92, one pixel up and
        // left of each item position.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                slot(graphics, DfmScreen.SlotKind.NORMAL,
                        x + 8 + col * 18 - 1, y + 92 + row * 18 - 1);
            }
        }
        // When locked, a translucent dark fill covers the whole 162x54 grid and a hotspot over it
        // shows the locked tooltip.
        if (locked) {
            graphics.pose().pushMatrix();
            graphics.pose().translate(0, 0);
            graphics.fill(x + 8 - 1, y + 92 - 1,
                    x + 8 + 162 - 1, y + 92 + 54 - 1, 0xA0101418);
            graphics.pose().popMatrix();
            hotspot(x + 8 - 1, y + 92 - 1, 162, 54,
                    null, null, this::lockedTooltip, 0);
        }
        // Details and theme tabs are drawn before the locked check, so they stay available while
        // locked; the remaining tabs and warnings are skipped.
        MachineTabs.details(this, graphics, x, y, true, 26, detailsWindow, mouseX, mouseY);
        themeTab(graphics, x, y, 46, mouseX, mouseY);
        if (locked) {
            return;
        }
        MachineTabs.sideConfig(this, graphics, x, y, sideWindow, mouseX, mouseY);
        MachineTabs.upgrades(this, graphics, x, y, upgradeWindow, mouseX, mouseY);
        MachineTabs.rate(this, graphics, x, y, data, 8, 9,
                List.of(Component.translatable("gui.prisaro.rate.consumption",
                                fe(data.getLongOr("power", 0L))),
                        Component.translatable("gui.prisaro.miner.max_throughput",
                                number(data.getDoubleOr("nominal", 0.0)))), mouseX, mouseY);
        // Unknown or empty status strings become MULTIBLOCK_INVALID through parseStatus, so the
        // switch below always has a value.
        MinerStatus status = parseStatus(data.getStringOr("status", ""));
        // Only two modes are derived from the boolean flag, so the tab can show HIGH or IGNORED
        // but no other mode.
        RedstoneMode mode = data.getBooleanOr("redstone", false) ? RedstoneMode.HIGH : RedstoneMode.IGNORED;
        MachineTabs.redstoneTab(this, graphics, x, y, mode, status == MinerStatus.REDSTONE_HALT, 6, 6, mouseX, mouseY);
        List<Component> warnings = new java.util.ArrayList<>();
        // Only these three statuses add a warning; every other status leaves the list empty.
        switch (status) {
            case REDSTONE_HALT -> warnings.add(MachineTabs.redstoneProblem(mode));
            case OUTPUT_BLOCKED -> warnings.add(Component.translatable("gui.prisaro.problem.output_blocked"));
            case WAITING_FOR_ENERGY -> warnings.add(Component.translatable("gui.prisaro.problem.no_energy"));
            default -> {
            }
        }
        MachineTabs.warnings(this, graphics, x, y, warnings);
    }

    private List<Component> lockedTooltip() {
        return List.of(Component.translatable("gui.prisaro.miner.locked")
                .withStyle(ChatFormatting.YELLOW));
    }

    /**
     * The details window is deliberately left out, matching the details tab that stays drawn while
     * locked.
     */
    private void closeLockedWindows() {
        for (Window closableWindow : List.of(filterWindow, sideWindow, upgradeWindow)) {
            if (isWindowOpen(closableWindow)) {
                closeWindow(closableWindow);
            }
        }
    }

    /**
     * Builds the terminal's lines: three offline lines when no core is loaded, otherwise status,
     * core name, limiting factor and matter buffer.
     */
    private List<Component> screenText(CompoundTag data) {
        Component dm = Component.translatable("gui.prisaro.miner.dm.terminal",
                dmValue(data.getLongOr("dm", 0L)), dmValue(MatterValues.BUFFER_UNITS));
        String core = data.getStringOr("core", "");
        // An empty string covers data that has not synced a core yet; both cases show the offline
        // warning.
        if (core.isEmpty() || "NONE".equals(core)) {
            return List.of(
                    Component.translatable("gui.prisaro.miner.system_offline")
                            .withColor(0xFF5A5A),
                    Component.translatable("gui.prisaro.miner.core_required")
                            .withColor(0xFFD04A),
                    dm);
        }
        MinerStatus status = parseStatus(data.getStringOr("status", ""));
        // Lower-cases the synced core name with the root locale to form the translation key, e.g.
        // STABILIZED becomes ...core.stabilized.
        String coreKey = "gui.prisaro.miner.core." + core.toLowerCase(Locale.ROOT);
        // Only RUNNING uses the normal screen colour; every other status is drawn in the warning
        // colour, and the mask below keeps only the low 24 RGB bits.
        int state = status == MinerStatus.RUNNING ? DfmScreen.screenText() : DfmScreen.SCREEN_WARN;
        String limit = data.getStringOr("limit", "");
        if (limit.isEmpty()) {
            limit = "NONE";
        }
        return List.of(
                Component.translatable(status.key()).withColor(state & 0xFFFFFF),
                Component.translatable(coreKey),
                limitLine(limit),
                dm);
    }

    /**
     * The limiting-factor line. Coloured like the "Core required" warning whenever something limits the
     * Miner; plain when nothing does.
     */
    private static Component limitLine(String lastLimit) {
        // A string that names no LimitingFactor, including the "NONE" default for an empty limit,
        // falls back to NONE and so draws uncoloured.
        MinerStatus.LimitingFactor factor;
        try {
            factor = MinerStatus.LimitingFactor.valueOf(lastLimit);
        } catch (IllegalArgumentException ignored) {
            factor = MinerStatus.LimitingFactor.NONE;
        }
        Component line = Component.translatable("gui.prisaro.miner.limiting",
                Component.translatable(factor.key()));
        return factor == MinerStatus.LimitingFactor.NONE ? line : line.copy().withColor(0xFFD04A);
    }

    /**
     * The family picker as a {@link DfmScreen.Window}: a search box over a grid of the synced families,
     * each icon-only (name/id/weight on hover) and toggled by a click, plus a clear button. The list is
     * rebuilt from the synced data every frame.
     */
    private final class FilterWindow extends DfmScreen.Window {
        /**
         * Seven 20-pixel columns span 140 pixels, centred in the 156-wide window with 8 pixels
         * each side.
         */
        private static final int COLUMNS = 7;
        private static final int GRID_TOP = 50;
        /**
         * Characters typed once the query holds 32 are consumed but dropped.
         */
        private static final int MAX_QUERY = 32;
        private String query = "";
        private boolean focused;
        /**
         * Position of the search box from the last render, used by mousePressed to hit-test
         * clicks, so a render must precede the first click.
         */
        private int boxX, boxY;

        FilterWindow() {
            super(MinerScreen.this, "miner.filter", 156);
        }

        @Override
        public Component title() {
            return Component.translatable("gui.prisaro.miner.filter.title");
        }

        @Override
        public int height() {
            // Height follows the filtered count: 8 visible families give (8 + 6) / 7 = 2 rows, so
            // 50 + 40 + 26 = 116; zero families still reserve one row, 96.
            int shown = visible(data().getListOrEmpty("families")).size();
            int rows = Math.max(1, (shown + COLUMNS - 1) / COLUMNS);
            return GRID_TOP + rows * BUTTON_STEP + 26;
        }

        @Override
        protected void onClose() {
            // Closing clears the search and focus so the window reopens unfiltered.
            query = "";
            focused = false;
        }

        @Override
        protected void mousePressed(double mx, double my, boolean on) {
            // Focus is gained only by a click inside the box's 12-pixel-high area and lost by any
            // other click.
            focused = on && mx >= boxX && my >= boxY && mx < boxX + width - 12 && my < boxY + 12;
        }

        @Override
        protected boolean keyPressed(int key, int scan, int mods) {
            // While focused every key returns true, so keys that do nothing here are still
            // consumed and don't reach other handlers.
            if (!focused) {
                return false;
            }
            // Backspace deletes a character (all of them with Ctrl); enter leaves the box.
            if (key == 42 && !query.isEmpty()) {
                query = Minecraft.getInstance().hasControlDown()
                        ? ""
                        : query.substring(0, query.length() - 1);
            } else if (key == 40 || key == 88) {
                focused = false;
            }
            return true;
        }

        @Override
        protected boolean charTyped(char chr, int mods) {
            // Characters that are not allowed in chat fall through as unhandled even while
            // focused.
            if (focused && StringUtil.isAllowedChatCharacter(chr)) {
                if (query.length() < MAX_QUERY) {
                    query += chr;
                }
                return true;
            }
            return false;
        }

        /** Indices into the synced list whose key or display name contains the query. */
        private List<Integer> visible(ListTag families) {
            // Query and candidates are folded the same way, and a blank or whitespace-only query
            // shows every family.
            String needle = fold(query.trim());
            List<Integer> shown = new ArrayList<>();
            for (int i = 0; i < families.size(); i++) {
                CompoundTag family = families.getCompoundOrEmpty(i);
                if (needle.isEmpty()
                        || fold(family.getStringOr("key", "")).contains(needle)
                        || fold(name(family).getString()).contains(needle)) {
                    shown.add(i);
                }
            }
            return shown;
        }

        /**
         * Draws the filter state line, the search box, the filtered grid and the clear button;
         * hotspots record each control's click id for this frame.
         */
        @Override
        protected void render(GuiGraphicsExtractor graphics, int px, int py, int mouseX, int mouseY) {
            CompoundTag data = data();
            ListTag families = data.getListOrEmpty("families");
            innerScreen(graphics, px + 6, py + 18, width - 12, 12);
            fitted(graphics, Component.translatable(selectedCount(data) == 0
                            ? "gui.prisaro.miner.filter.state_off"
                            : "gui.prisaro.miner.filter.state_on"),
                    px + 9, py + 21, width - 18, DfmScreen.screenText(), 0.8f, false);
            // Stored for mousePressed, which runs between frames.
            boxX = px + 6;
            boxY = py + 34;
            innerScreen(graphics, boxX, boxY, width - 12, 12);
            if (query.isEmpty() && !focused) {
                fitted(graphics, Component.translatable("gui.prisaro.miner.filter.search"),
                        boxX + 3, boxY + 3, width - 18, GuiTheme.subheading(), 0.8f, false);
            } else {
                // The caret blinks by toggling every 500 milliseconds while the box has focus.
                boolean caret = focused && Util.getMillis() / 500L % 2L == 0L;
                fitted(graphics, Component.literal(query + (caret ? "_" : "")),
                        boxX + 3, boxY + 3, width - 18, DfmScreen.screenText(), 0.8f, false);
            }
            // The second callback empties the query and, like the first, returns -1, so neither
            // sends an id.
            hotspot(boxX, boxY, width - 12, 12, () -> -1, () -> {
                query = "";
                return -1;
            }, () -> List.of(Component.translatable("gui.prisaro.miner.filter.search_tooltip")
                    .withStyle(ChatFormatting.GRAY)), 0);

            List<Integer> shown = visible(families);
            int gridX = px + (width - COLUMNS * BUTTON_STEP) / 2;
            for (int index = 0; index < shown.size(); index++) {
                // i is the position in the full synced list, not the grid cell; with visible
                // indices [2, 5], the second cell is index 1 and maps to family 5.
                int i = shown.get(index);
                CompoundTag family = families.getCompoundOrEmpty(i);
                int familyX = gridX + (index % COLUMNS) * BUTTON_STEP;
                int familyY = py + GRID_TOP + (index / COLUMNS) * BUTTON_STEP;
                boolean selected = family.getBooleanOr("selected", false);
                slot(graphics, selected ? DfmScreen.SlotKind.OUTPUT : DfmScreen.SlotKind.NORMAL,
                        familyX, familyY);
                // Families whose icon id cannot be parsed get an empty stack here.
                graphics.item(icon(family), familyX + 1, familyY + 1);
                if (selected) {
                    graphics.pose().pushMatrix();
                    graphics.pose().translate(0, 0);
                    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, CHECK, familyX, familyY, 18, 18);
                    graphics.pose().popMatrix();
                }
                if (hovered(familyX + 1, familyY + 1, 16, 16, mouseX, mouseY)) {
                    graphics.pose().pushMatrix();
                    graphics.pose().translate(0, 0);
                    graphics.fill(familyX + 1, familyY + 1, familyX + 17, familyY + 17, 0x80FFFFFF);
                    graphics.pose().popMatrix();
                }
                Component name = name(family);
                String key = family.getStringOr("key", "");
                int weight = family.getIntOr("weight", 0);
                // The click id carries the full-list index, so 3000 + 5 = 3005 for family 5
                // whatever the current query.
                hotspot(familyX, familyY, 18, 18, () -> 3000 + i, null, () -> List.of(
                        name,
                        Component.literal(key).withStyle(ChatFormatting.GRAY),
                        Component.translatable("gui.prisaro.miner.filter.weight", weight),
                        Component.translatable(selected ? "gui.prisaro.miner.filter.kept"
                                : "gui.prisaro.miner.filter.not_selected")), 0);
            }
            // Distinguishes a profile with no families from a query that matches none of them.
            if (families.isEmpty()) {
                fitted(graphics, Component.translatable("gui.prisaro.miner.filter.empty_profile"),
                        px + 6, py + GRID_TOP + 5, width - 12, GuiTheme.subheading(), 1f, true);
            } else if (shown.isEmpty()) {
                fitted(graphics, Component.translatable("gui.prisaro.miner.filter.no_match"),
                        px + 6, py + GRID_TOP + 5, width - 12, GuiTheme.subheading(), 1f, true);
            }
            // Placed from height(), which filters the list again; enabled only while some family
            // is selected, and its click id is 2999.
            button(graphics, px + 6, py + height() - 22, width - 12, 16,
                    Component.translatable("gui.prisaro.miner.filter.clear"),
                    selectedCount(data) > 0, mouseX, mouseY, () -> 2999, null, null);
        }
    }

    /** The family's icon from its registry id, or empty when the id can't be parsed. */
    private static ItemStack icon(CompoundTag family) {
        // A string that is not a valid identifier, including the empty default, yields an empty
        // stack.
        Identifier id = Identifier.tryParse(family.getStringOr("icon", ""));
        if (id == null) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.getValue(id));
    }

    /**
     * Falls back to the raw family key when no icon stack is available, so the tooltip and search
     * always have text.
     */
    private static Component name(CompoundTag family) {
        ItemStack stack = icon(family);
        return stack.isEmpty()
                ? Component.literal(family.getStringOr("key", ""))
                : stack.getHoverName();
    }

    /** Lower-case with accents stripped, so the search ignores case and accents. */
    private static String fold(String text) {
        // NFD splits accented letters into base letter plus combining marks, which are then
        // removed: "É" folds to "e".
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }

    /**
     * Builds the details-window lines, read afresh on each call; the core-specific block depends
     * on BASIC, STABILIZED or neither, and the shared lines follow.
     */
    private List<Component> details() {
        CompoundTag data = data();
        List<Component> lines = new ArrayList<>();
        String core = data.getStringOr("core", "");
        if ("BASIC".equals(core)) {
            lines.add(Component.translatable("gui.prisaro.miner.details.drain"));
            lines.add(Component.translatable("gui.prisaro.miner.details.coverage",
                    percent(data.getDoubleOr("survey_coverage", 0.0))));
            lines.add(Component.translatable("gui.prisaro.miner.details.known",
                    data.getIntOr("known_drainable", 0)));
            lines.add(Component.translatable(data.getBooleanOr("survey_ready", false)
                    ? "gui.prisaro.miner.details.ready"
                    : "gui.prisaro.miner.details.surveying"));
            lines.add(Component.translatable("gui.prisaro.miner.details.blight",
                    percent(data.getDoubleOr("blight_threat", 0.0))));
        } else if ("STABILIZED".equals(core)) {
            lines.add(Component.translatable("gui.prisaro.miner.details.injection"));
            String substrate = data.getStringOr("substrate", "");
            lines.add(Component.translatable("gui.prisaro.miner.details.substrate",
                    substrate.isEmpty()
                            ? Component.literal("-")
                            : Component.translatable(substrate)));
            lines.add(Component.translatable("gui.prisaro.miner.details.item_dm",
                    dm(data.getLongOr("substrate_units", 0L))));
            lines.add(Component.translatable("gui.prisaro.miner.dm",
                    dm(data.getLongOr("dm", 0L)), dm(MatterValues.BUFFER_UNITS)));
        } else {
            lines.add(Component.translatable("gui.prisaro.miner.core_required"));
        }
        lines.add(Component.translatable("gui.prisaro.miner.dimension",
                data.getStringOr("dimension", "")));
        // The void-share line appears only when the share is above zero.
        if (data.getDoubleOr("empty_share", 0.0) > 0.0) {
            lines.add(Component.translatable("gui.prisaro.miner.details.void",
                    percent(data.getDoubleOr("empty_share", 0.0))));
        }
        lines.add(Component.translatable("gui.prisaro.rate.tooltip",
                data.getIntOr("rate", 0)));
        lines.add(Component.translatable("gui.prisaro.miner.potential",
                number(data.getDoubleOr("potential", 0.0))));
        lines.add(Component.translatable("gui.prisaro.miner.actual",
                number(data.getDoubleOr("actual", 0.0))));
        lines.add(Component.translatable("gui.prisaro.miner.output_used",
                data.getIntOr("output_used", 0), MinerControllerBlockEntity.OUTPUT_SLOTS));
        return lines;
    }

    /**
     * The terminal hover tooltip, the same dimension, potential, actual and output lines as the
     * tail of details.
     */
    private List<Component> metrics(CompoundTag data) {
        return List.of(
                Component.translatable("gui.prisaro.miner.dimension",
                        data.getStringOr("dimension", "")),
                Component.translatable("gui.prisaro.miner.potential",
                        number(data.getDoubleOr("potential", 0.0))),
                Component.translatable("gui.prisaro.miner.actual",
                        number(data.getDoubleOr("actual", 0.0))),
                Component.translatable("gui.prisaro.miner.output_used",
                        data.getIntOr("output_used", 0), MinerControllerBlockEntity.OUTPUT_SLOTS));
    }

    /**
     * Counts selected flags across the whole synced list, ignoring the search query, so hidden
     * selections still count.
     */
    private static int selectedCount(CompoundTag data) {
        ListTag families = data.getListOrEmpty("families");
        int selected = 0;
        for (int i = 0; i < families.size(); i++) {
            if (families.getCompoundOrEmpty(i).getBooleanOr("selected", false)) {
                selected++;
            }
        }
        return selected;
    }

    /**
     * Any string that names no MinerStatus, including the empty default, maps to
     * MULTIBLOCK_INVALID.
     */
    private static MinerStatus parseStatus(String value) {
        try {
            return MinerStatus.valueOf(value);
        } catch (IllegalArgumentException ignored) {
            return MinerStatus.MULTIBLOCK_INVALID;
        }
    }

    private static String dm(long units) {
        return dmValue(units) + " DM";
    }

    /**
     * Units are tenths of DM: 25 units format as "2.5" with the root locale, so a dot is always
     * the decimal separator.
     */
    private static String dmValue(long units) {
        return String.format(Locale.ROOT, "%.1f", units / 10.0);
    }

    /**
     * Takes a fraction: 0.125 formats as "12.5%".
     */
    private static String percent(double value) {
        return String.format(Locale.ROOT, "%.1f%%", value * 100.0);
    }
}
