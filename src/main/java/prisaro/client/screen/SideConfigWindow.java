/*
 * Draws a side-configuration panel inside a DfmScreen, with one tab per transmission, an
 * automation readout beside input and eject toggle buttons, a batch side button, and a cross of
 * six buttons for the machine's relative faces. Everything shown is rebuilt on each render from
 * the CompoundTag supplier: "sides" and "node_sides" feed a fresh SideConfiguration, "profile"
 * picks the profile, and boolean keys drive the automation buttons. Tab clicks set current
 * directly, while every other button hands the screen an integer id through a supplier that
 * encodes face, transmission and action. Each render also records the hovered face for
 * focusedRoute, and caches neighbour icons until onClose clears them.
 */
package prisaro.client.screen;

import prisaro.machine.side.RelativeFace;
import prisaro.machine.side.SideConfiguration;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.SideRules;
import prisaro.machine.side.Transmission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

final class SideConfigWindow extends DfmScreen.Window {
    /**
     * Pixel size of each face button, used for the hover test, the button itself and the node
     * outline.
     */
    private static final int SIDE = 22;

    /** Which automation buttons a transmission tab offers. */
    enum Automation { ITEMS, FLUID_OUTPUT, FLUID }

    /** A tab's automation kind plus the help lines shown in its button tooltips. */
    record AutomationTab(Automation automation, List<Component> help) {}

    /** Header x-offsets of the auto-input and auto-eject buttons. */
    static final int INPUT_BUTTON_X = 128;
    static final int EJECT_BUTTON_X = 140;

    private final SideRules rules;
    private final List<Transmission> transmissions;
    /**
     * Read again on every use, so each frame and each focusedRoute call sees the latest synced
     * tag.
     */
    private final Supplier<CompoundTag> data;
    private final BlockPos pos;
    /**
     * A transmission missing from this map has no automation: the readout says no_eject and both
     * header buttons are disabled.
     */
    private final Map<Transmission, AutomationTab> automation;
    /**
     * Starts at the first listed transmission and changes only through the tab click lambda in
     * render.
     */
    private Transmission current;
    /**
     * Set only during render's face pass, so it describes the cursor as of the last frame drawn.
     */
    private RelativeFace focused;
    /** Icons of the neighbouring blocks, resolved on first render and cleared when the window closes. */
    private ItemStack[] neighbors;

    /**
     * The transmissions list must not be empty, because List.getFirst throws
     * NoSuchElementException on an empty list.
     */
    SideConfigWindow(DfmScreen<?> screen, String key, SideRules rules,
                     List<Transmission> transmissions, Supplier<CompoundTag> data,
                     BlockPos pos, Map<Transmission, AutomationTab> automation) {
        super(screen, key, 156);
        this.rules = rules;
        this.transmissions = transmissions;
        this.data = data;
        this.pos = pos;
        this.automation = automation;
        this.current = transmissions.getFirst();
    }

    @Override
    public Component title() {
        return Component.translatable("gui.prisaro.side_config.type", Component.translatable(current.translationKey()));
    }

    @Override
    public int height() {
        return 135;
    }

    @Override
    protected int titlePadEnd() {
        return 30; // the automation controls share the header row with the title
    }

    /** Tooltip for an automation button: why it is disabled, else its state plus the tab's help lines. */
    static List<Component> automationTooltip(AutomationTab tab, boolean usable, Component state) {
        List<Component> lines = new ArrayList<>();
        if (tab == null) {
            lines.add(Component.translatable("gui.prisaro.side_config.cant_eject"));
        } else if (!usable) {
            lines.add(Component.translatable("gui.prisaro.side_config.cant_input"));
        } else {
            lines.add(state);
            for (Component help : tab.help()) lines.add(help.copy().withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.prisaro.side_config.auto.toggle").withStyle(
                    ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /** The transmission whose side grid is open. */
    Transmission current() {
        return current;
    }

    /** The route of the side currently under the cursor, or {@link SideRoute#NONE}. */
    SideRoute focusedRoute() {
        if (focused == null) return SideRoute.NONE;
        // Builds a whole SideConfiguration per call and uses profile 0 when the tag has no
        // "profile" entry.
        return config().get(focused, current, data.get().getIntOr("profile", 0));
    }

    @Override
    protected void onClose() {
        focused = null;
        neighbors = null;
    }

    /**
     * Locks are indexed by transmission ordinal, and any ordinal past the end of the array gets 0.
     * With an array of length 2, only ordinals 0 and 1 receive stored locks, and a missing key
     * gives an empty array and 0 everywhere.
     */
    private SideConfiguration config() {
        SideConfiguration config = new SideConfiguration(rules);
        config.load(data.get().getCompoundOrEmpty("sides"));
        int[] locks = data.get().getIntArray("node_sides").orElse(new int[0]);
        for (Transmission t : Transmission.VALUES) config.setLocks(t, t.ordinal() < locks.length ? locks[t.ordinal()] : 0);
        return config;
    }

    /**
     * The switch has no default, so every Transmission constant must appear in a case. EXPERIENCE
     * and FLUID share the fluid icon.
     */
    static GuiIcon icon(Transmission transmission) {
        return switch (transmission) {
            case ITEM -> DfmScreen.ICON_ITEMS;
            case ENERGY -> DfmScreen.ICON_ENERGY;
            case REDSTONE -> DfmScreen.ICON_REDSTONE_ON;
            case EXPERIENCE, FLUID -> DfmScreen.ICON_FLUIDS;
        };
    }

    @Override
    protected void render(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
        CompoundTag d = data.get();
        SideConfiguration config = config();
        int profile = d.getIntOr("profile", 0);
        // Transmission tabs: the first four on the left of the window, the rest on the right.
        for (int i = 0; i < transmissions.size(); i++) {
            Transmission t = transmissions.get(i);
            boolean left = i < 4;
            // Row is i % 4, so index 5 lands on the right side in row 1. The click lambda switches
            // the grid and returns -1 instead of an id, the same value fixed sides use.
            screen.materialTab(g, left ? x - DfmScreen.MATERIAL_TAB_SIZE : x + width, y + 2 + DfmScreen.MATERIAL_TAB_PITCH * (i % 4), left, icon(t), t != current,
                    mouseX, mouseY, () -> { current = t; return -1; }, () -> List.of(Component.translatable(t.translationKey())));
        }
        AutomationTab tabAutomation = automation.get(current);
        boolean ejectable = tabAutomation != null;
        boolean items = ejectable && tabAutomation.automation() == Automation.ITEMS;
        boolean liquids = ejectable && tabAutomation.automation() == Automation.FLUID;
        boolean hasInput = items || liquids; // only item & fluid grids can take auto-input
        // Input stays false unless the tab is ITEMS or FLUID. A FLUID_OUTPUT tab can therefore
        // show eject but never input.
        boolean input = items ? d.getBooleanOr("auto_input", false)
                : liquids && d.getBooleanOr("auto_input_fluid", false);
        // Any tab other than ITEMS reads the fluid eject key, including tabs without automation,
        // whose buttons are disabled anyway.
        boolean eject = items ? d.getBooleanOr("auto_eject", false) : d.getBooleanOr("auto_eject_fluid", false);
        // Combines the two flags into the readout key suffix: input on with eject off gives
        // "input", and both on gives "both".
        String mode = input ? (eject ? "both" : "input") : (eject ? "eject" : "off");
        // Item tabs send ids 2 and 3, and every other tab sends 2305 and 2302.
        int inputId = items ? 2 : 2305, ejectId = items ? 3 : 2302;
        String inputLabel = items ? "gui.prisaro.auto_input" : "gui.prisaro.auto_input_fluid";
        String ejectLabel = items ? "gui.prisaro.auto_eject" : "gui.prisaro.auto_eject_fluid";
        // Read-only readout of the automation mode; the two header buttons toggle it.
        screen.innerScreen(g, x + 38, y + 25, 80, 12);
        Component screenText = ejectable
                ? Component.translatable("gui.prisaro.side_config.auto." + mode)
                : Component.translatable("gui.prisaro.side_config.no_eject");
        screen.fitted(g, screenText, x + 41, y + 28, 74, DfmScreen.screenText(), 0.8f, false);
        if (!ejectable) {
            screen.hotspot(x + 38, y + 25, 80, 12, null, null,
                    () -> List.of(Component.translatable("gui.prisaro.side_config.cant_eject")), 0);
        }
        // Auto-input (item and fluid tabs only) and auto-eject buttons, dimmed when unusable.
        screen.imageButton(g, x + INPUT_BUTTON_X, y + 6, DfmScreen.SMALL_BUTTON, GuiIcon.AUTO_INJECT, hasInput,
                input, mouseX, mouseY, () -> inputId, null,
                () -> automationTooltip(tabAutomation, hasInput, Component.translatable(inputLabel,
                        MachineText.onOff(input))));
        screen.imageButton(g, x + EJECT_BUTTON_X, y + 6, DfmScreen.SMALL_BUTTON, GuiIcon.AUTO_EJECT, ejectable,
                eject, mouseX, mouseY, () -> ejectId, null,
                () -> automationTooltip(tabAutomation, ejectable, Component.translatable(ejectLabel,
                        MachineText.onOff(eject))));
        // Side button: a click steps this tab's sides to the next target; with shift held it clears instead.
        Transmission tab = this.current;
        // Computed once per frame. When it is NONE, the tooltip shows the clear text even without
        // shift.
        SideRoute nextTarget = config.batchTarget(tab, profile, true);
        screen.imageButton(g, x + 132, y + 93, 18, GuiIcon.CLEAR_SIDES, true, false, mouseX, mouseY,
                () -> Minecraft.getInstance().hasShiftDown() ? 2200 : 2100 + tab.ordinal() * 2,
                () -> Minecraft.getInstance().hasShiftDown() ? 2200 : 2100 + tab.ordinal() * 2 + 1,
                () -> Minecraft.getInstance().hasShiftDown() || nextTarget == SideRoute.NONE
                        ? List.of(Component.translatable("gui.prisaro.side_config.clear"),
                                  Component.translatable("gui.prisaro.side_config.clear_all")
                                          .withStyle(ChatFormatting.GRAY))
                        : List.of(Component.translatable("gui.prisaro.side_config.increment",
                                Component.translatable(nextTarget.translationKey()).withColor(nextTarget.color() & 0xFFFFFF))));
        // Resolved once and kept until onClose, so a reopened window looks up its neighbours
        // again.
        if (neighbors == null) neighbors = neighborItems();
        // Cleared before the face buttons, so a face is focused only if one of this frame's
        // buttons is hovered.
        focused = null;
        // The cross steps by 23 pixels (SIDE plus a 1-pixel gap): UP above FRONT, LEFT and RIGHT
        // beside it, DOWN below with BACK to its left.
        side(g, config, profile, RelativeFace.DOWN, x + 67, y + 92, mouseX, mouseY);
        side(g, config, profile, RelativeFace.UP, x + 67, y + 46, mouseX, mouseY);
        side(g, config, profile, RelativeFace.FRONT, x + 67, y + 69, mouseX, mouseY);
        side(g, config, profile, RelativeFace.BACK, x + 44, y + 92, mouseX, mouseY);
        side(g, config, profile, RelativeFace.LEFT, x + 44, y + 69, mouseX, mouseY);
        side(g, config, profile, RelativeFace.RIGHT, x + 90, y + 69, mouseX, mouseY);
        screen.fitted(g, Component.translatable("gui.prisaro.side_config.slots"), x + 4, y + 120,
                width - 8, GuiTheme.subheading(), 1.0f, true);
    }

    private void side(GuiGraphicsExtractor g, SideConfiguration config, int profile, RelativeFace face,
                      int x, int y, int mouseX, int mouseY) {
        // An empty list disables the button and forces the displayed route to NONE.
        List<SideRoute> allowed = rules.allowed(face, current, profile);
        boolean enabled = !allowed.isEmpty();
        boolean node = config.locked(face, current);
        // Cable and lane flags come from the synced bit masks and apply to item node sides only.
        boolean cable = node && current == Transmission.ITEM
                && (data.get().getIntOr("cable_sides", 0) & 1 << face.ordinal()) != 0;
        boolean lanes = node && current == Transmission.ITEM
                && (data.get().getIntOr("node_lanes", 0) & 1 << face.ordinal()) != 0;
        // && binds tighter than ||, so a side is fixed when it has fewer than two routes, or when
        // it is a node without lanes.
        boolean fixed = allowed.size() < 2 || node && !lanes;
        SideRoute route = enabled ? config.get(face, current, profile) : SideRoute.NONE;
        if (screen.hovered(x, y, SIDE, SIDE, mouseX, mouseY)) focused = face;
        // Sixteen ids per face and two per transmission. Face 2 on transmission 1 gives 1034, and
        // 1035 from the second supplier. Fixed sides supply -1 from both.
        int base = 1000 + face.ordinal() * 16 + current.ordinal() * 2;
        // Relies on render filling neighbors before any side call, with one slot per RelativeFace.
        ItemStack neighbor = neighbors[face.ordinal()];
        // A null tint is used for disabled sides and NONE routes. The mask drops the alpha byte
        // from the route colour.
        Integer tint = enabled && route != SideRoute.NONE ? route.color() & 0xFFFFFF : null;
        screen.colorButton(g, x, y, SIDE, tint, enabled, mouseX, mouseY,
                fixed ? () -> -1 : () -> base, fixed ? () -> -1 : () -> base + 1, () -> {
                    List<Component> lines = new ArrayList<>();
                    lines.add(Component.translatable(face.translationKey()));
                    if (enabled) {
                        lines.add(Component.translatable(route.translationKey()).withColor(route.color() & 0xFFFFFF));
                    } else {
                        lines.add(Component.translatable("gui.prisaro.side_locked").withStyle(ChatFormatting.GRAY));
                    }
                    if (!neighbor.isEmpty()) lines.add(neighbor.getHoverName()); // the block this side touches
                    // Hint for cable and node sides, otherwise whether the side can be clicked.
                    if (cable) {
                        lines.add(Component.translatable("gui.prisaro.miner.port.cable").withStyle(ChatFormatting.AQUA));
                        lines.add(Component.translatable("gui.prisaro.miner.port.cable_note").withStyle(ChatFormatting.GRAY));
                    } else if (node) {
                        lines.add(Component.translatable("gui.prisaro.miner.port.node").withStyle(ChatFormatting.AQUA));
                        lines.add(Component.translatable(lanes ? "gui.prisaro.side_config.node_lanes"
                                : "gui.prisaro.miner.port.node_note").withStyle(ChatFormatting.GRAY));
                    } else if (enabled) {
                        lines.add(Component.translatable(fixed
                                ? "gui.prisaro.side_fixed" : "gui.prisaro.side_click").withStyle(ChatFormatting.DARK_GRAY));
                    }
                    return lines;
                });
        // Neighbour icon drawn over the button face.
        if (!neighbor.isEmpty()) g.item(neighbor, x + 3, y + 3);
        // Node sides get an outline around the button.
        if (node) {
            g.pose().pushMatrix();
            g.pose().translate(0, 0);
            // Fixed cyan outline over the button edge marks node sides.
            g.outline(x, y, SIDE, SIDE, 0xFF52D9DB);
            g.pose().popMatrix();
        }
    }

    /** Icons of the blocks next to each relative face; empty stacks when the level or facing is unknown. */
    private ItemStack[] neighborItems() {
        ItemStack[] result = new ItemStack[RelativeFace.VALUES.length];
        Arrays.fill(result, ItemStack.EMPTY);
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return result;
        BlockState self = level.getBlockState(pos);
        // Relative faces can only be turned into world directions through HORIZONTAL_FACING, so a
        // block without it gets all-empty icons.
        if (!self.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) return result;
        Direction facing = self.getValue(BlockStateProperties.HORIZONTAL_FACING);
        for (RelativeFace face : RelativeFace.VALUES) {
            Direction side = face.toDirection(facing);
            BlockPos other = pos.relative(side);
            // Passes the opposite direction, meaning the neighbour's face that touches this
            // machine.
            result[face.ordinal()] = NeighborIcon.of(level, other, side.getOpposite());
        }
        return result;
    }

}
