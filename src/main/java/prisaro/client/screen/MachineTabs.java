package prisaro.client.screen;

import prisaro.machine.RedstoneMode;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * The side tabs of the machine screens: which side each hangs on, its offset from the
 * top of the panel, its icon and its tooltip.
 *
 * <p>Rows are {@link #ROW_PITCH} apart; the bottom row is anchored to the panel foot.
 */
final class MachineTabs {
    /**
     * Row offsets are TOP_Y plus multiples of the pitch: 6, 28, 50, 72.
     */
    static final int ROW_PITCH = 22;

    static final int TOP_Y = 6;
    static final int ROW_2 = 28;
    static final int ROW_3 = 50;
    static final int ROW_4 = 72;

    private MachineTabs() {
    }

    /** Where the bottom row sits, measured from the panel foot. */
    static int bottomY(final DfmScreen<?> s) {
        // Sits 29 pixels above the panel foot. A 166-high panel puts it at 137.
        return s.panelHeight() - 29;
    }

    /** The details tab, on the left or right side at the given row offset. */
    static void details(final DfmScreen<?> s, final GuiGraphicsExtractor g, final int x, final int y,
                        final boolean leftSide, final int row, final MachineWindows.InfoWindow window, int mouseX,final int mouseY) {
        // Left tabs start 26 pixels left of the panel edge, and right tabs start at its right
        // edge.
        s.windowTab(g, leftSide ? x - DfmScreen.TAB_SIZE : x + s.panelWidth(), y + row, leftSide, DfmScreen.TAB_DEFAULT, DfmScreen.ICON_STATS,
                window, mouseX,mouseY,()->List.of(Component.translatable("gui.prisaro.details")));
    }

    static void rate(final DfmScreen<?> s, final GuiGraphicsExtractor g, final int x, final int y,
                     final CompoundTag d, final int nextId, final int previousId,
                     final List<Component> details, int mouseX,final int mouseY) {
        // A missing "rate" entry reads as 0.
        s.rateTab(g, x + s.panelWidth(), y + ROW_2, false, d.getIntOr("rate", 0), nextId, previousId,
                mouseX,mouseY,()->details);
    }

    static void sideConfig(final DfmScreen<?> s, final GuiGraphicsExtractor g, final int x, final int y,
                           final DfmScreen.Window window, int mouseX,final int mouseY) {
        s.windowTab(g, x - DfmScreen.TAB_SIZE, y + TOP_Y, true, DfmScreen.TAB_DEFAULT, DfmScreen.ICON_SIDE_CONFIG, window,
                mouseX,mouseY, ()->List.of(Component.translatable("gui.prisaro.side_config")));
    }

    static void upgrades(final DfmScreen<?> s, final GuiGraphicsExtractor g, final int x, final int y,
                         final MachineWindows.UpgradeWindow window, int mouseX,final int mouseY) {
        s.windowTab(g, x + s.panelWidth(), y + TOP_Y, false, DfmScreen.TAB_DEFAULT, DfmScreen.ICON_UPGRADE, window,
                mouseX,mouseY,() ->List.of(Component.translatable("gui.prisaro.upgrades")));
    }

    /** The redstone tab, read from the machine's synced data. */
    static void redstone(final DfmScreen<?> s, final GuiGraphicsExtractor g, final int x, final int y,
                         final CompoundTag d, int mouseX,final int mouseY) {
        final RedstoneMode mode = RedstoneMode.byName(d.getStringOr("redstone_mode", ""));
        // A missing halt flag reads as not halted. 6 and 7 are passed as this tab's next and
        // previous ids.
        redstoneTab(s, g, x, y, mode, d.getBooleanOr("redstone_halt", false), 6, 7,
                mouseX,mouseY);
    }

    /** The redstone control tab at the bottom right, cycling the mode with the given ids. */
    static void redstoneTab(final DfmScreen<?> s, final GuiGraphicsExtractor g, final int x, final int y,
                            final RedstoneMode mode, final boolean halted, final int nextId, final int previousId,
                            int mouseX,final int mouseY) {
        // The switch covers every mode with no default, so a new RedstoneMode will not compile
        // until it is given an icon.
        final GuiIcon icon = switch (mode) {
            case IGNORED -> DfmScreen.ICON_REDSTONE_OFF;
            case HIGH -> DfmScreen.ICON_REDSTONE_ON;
            case LOW -> DfmScreen.ICON_REDSTONE_LOW;
        };
        // The redstone tab takes the bottom row on the right, and the warning tab takes the same
        // row on the left.
        s.iconTab(g, x + s.panelWidth(), y + bottomY(s), false, DfmScreen.TAB_REDSTONE, icon, DfmScreen.TAB_INNER,
                true, false, halted,mouseX,mouseY,
                () -> nextId, ()->previousId, () -> List.of(Component.translatable("gui.prisaro.redstone_control",
                        Component.translatable(mode.translationKey()))));
    }

    /** Collects the reasons the machine is stopped and shows them in the warning tab. */
    static void problems(final DfmScreen<?> s, final GuiGraphicsExtractor g, final int x, final int y,
                         final CompoundTag d) {
        final List<Component> problems = new ArrayList<>();
        // The redstone halt is listed before any status problem.
        if (d.getBooleanOr("redstone_halt", false)) {
            problems.add(redstoneProblem(RedstoneMode.byName(d.getStringOr("redstone_mode", ""))));
        }
        // Only these two statuses add a problem. Any other value, or a missing status, adds
        // nothing.
        switch (d.getStringOr("status", "")) {
            case "output_blocked" -> problems.add(Component.translatable("gui.prisaro.problem.output_blocked"));
            case "no_energy" -> problems.add(Component.translatable("gui.prisaro.problem.no_energy"));
        }
        warnings(s, g, x, y, problems);
    }

    /** A LOW-mode halt means a signal is present; any other halt means it is absent. */
    static Component redstoneProblem(final RedstoneMode mode) {
        return Component.translatable(mode == RedstoneMode.LOW
                ? "gui.prisaro.problem.redstone_present"
                : "gui.prisaro.problem.redstone_absent");
    }

    static void warnings(final DfmScreen<?> s, final GuiGraphicsExtractor g, final int x, final int y,
                         final List<Component> problems) {
        // When there are no problems, no warning tab is drawn at all.
        if (!problems.isEmpty()) {
            s.warningTab(g, x - DfmScreen.TAB_SIZE, y + bottomY(s), problems);
        }
    }

    /** A one-pixel border around the given rectangle. */
    static void outline(final GuiGraphicsExtractor g, final int x, final int y, final int w, final int h, final int argb) {
        // Fill bounds are exclusive at the far edge. The side columns span the full height, so the
        // corners are filled twice.
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y, x + 1, y + h, argb);
        g.fill(x + w - 1, y, x + w, y + h, argb);
    }
}
