/*
 * Builds the miner's port-configuration panel, redrawn each frame from the tag the caller's
 * supplier returns. render reads the "ports" compound into a fresh MinerPorts, along with flags
 * for auto IO, the core state, energy connections and node/cable bitmasks. It then draws two
 * transmission tabs, a status screen, the auto-input and auto-eject switches, a clear button, and
 * one color button per face placed from POSITIONS. Apart from the tab actions, which set current,
 * the buttons only hand integer ids back to the screen. The current tab picks the id range, colors
 * and tooltips, and neighbouring-block icons are computed once per opening and dropped on close.
 */
package prisaro.client.screen;

import prisaro.machine.side.SideRoute;
import prisaro.machine.side.Transmission;
import prisaro.miner.MinerLayout;
import prisaro.miner.MinerPorts;
import prisaro.miner.MinerStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

/** Per-transmission configuration of the miner's port faces, with auto-IO switches and the bulk clear action. */
final class MinerSideWindow extends DfmScreen.Window {
    static final int OUTPUT_COLOR = 0xf08a24;
    static final int MATTER_COLOR = 0xa05cf0;
    /**
     * Keeps only the low 24 bits of the route color, dropping the top byte, so it has the same
     * RGB-only form as the two constants above.
     */
    static final int ENERGY_COLOR = SideRoute.ENERGY_INPUT.color() & 0xFFFFFF;

    /**
     * SIDE is a face button's size in pixels; STEP is one more, which leaves a 1-pixel gap between
     * adjacent buttons.
     */
    private static final int SIDE = 20;
    private static final int STEP = 21;
    /**
     * Indexed by Face ordinal; each entry is {x, y} relative to the window origin and is filled by
     * the static block below.
     */
    private static final int[][] POSITIONS = new int[MinerPorts.Face.VALUES.length][];

    static {
        // Rear faces form a top row and the west and east faces form columns below it. For
        // example, WEST_FRONT lands at (27, 42 + 21*3) = (27, 105), and the rear row steps 48, 69,
        // 90 by STEP.
        int top = 42;
        int left = 27;
        int right = 111;
        POSITIONS[MinerPorts.Face.REAR_WEST.ordinal()] = new int[] {48, top};
        POSITIONS[MinerPorts.Face.REAR_CENTER.ordinal()] = new int[] {69, top};
        POSITIONS[MinerPorts.Face.REAR_EAST.ordinal()] = new int[] {90, top};
        POSITIONS[MinerPorts.Face.WEST_REAR.ordinal()] = new int[] {left, top + STEP};
        POSITIONS[MinerPorts.Face.WEST_CENTER.ordinal()] = new int[] {left, top + STEP * 2};
        POSITIONS[MinerPorts.Face.WEST_FRONT.ordinal()] = new int[] {left, top + STEP * 3};
        POSITIONS[MinerPorts.Face.EAST_REAR.ordinal()] = new int[] {right, top + STEP};
        POSITIONS[MinerPorts.Face.EAST_CENTER.ordinal()] = new int[] {right, top + STEP * 2};
        POSITIONS[MinerPorts.Face.EAST_FRONT.ordinal()] = new int[] {right, top + STEP * 3};
    }

    private final Supplier<CompoundTag> data;
    private final BlockPos terminal;
    /**
     * Selected tab; it starts on ITEM for each new window and is changed only by the tab actions
     * in render.
     */
    private Transmission current = Transmission.ITEM;
    /**
     * Filled lazily by render and cleared by onClose; face() indexes it by ordinal, so it must be
     * filled before any face is drawn.
     */
    private ItemStack[] neighbors;

    MinerSideWindow(DfmScreen<?> screen, Supplier<CompoundTag> data, BlockPos terminal) {
        super(screen, "miner.side_config", 156);
        this.data = data;
        this.terminal = terminal;
    }

    @Override
    public Component title() {
        return Component.translatable(
                "gui.prisaro.side_config.type", Component.translatable(current.translationKey()));
    }

    @Override
    public int height() {
        return 146;
    }

    @Override
    protected int titlePadEnd() {
        return 30;
    }

    /**
     * When the item tab is not selected, the switches are drawn disabled and the tooltip collapses
     * to a single can't-eject line instead of state, note and toggle hint.
     */
    private static List<Component> switchTooltip(boolean items, Component state, String noteKey) {
        if (!items) return List.of(Component.translatable("gui.prisaro.side_config.cant_eject"));
        return List.of(
                state,
                Component.translatable(noteKey).withStyle(ChatFormatting.GRAY),
                Component.translatable("gui.prisaro.side_config.auto.toggle")
                        .withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    protected void onClose() {
        // Dropping the cache makes the next render rescan the world, so the icons reflect blocks
        // changed while the window was closed.
        this.neighbors = null;
    }

    @Override
    protected void render(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
        CompoundTag d = data.get();
        // A new MinerPorts is built each frame; getCompoundOrEmpty loads an empty tag when "ports"
        // is missing.
        MinerPorts ports = new MinerPorts();
        ports.load(d.getCompoundOrEmpty("ports"));
        int connected = d.getIntOr("energy_connected", 0);
        // Only the exact string "STABILIZED" counts; a missing "core" reads as "" and gives false,
        // which adds the matter-locked note to item tooltips.
        boolean stabilized = "STABILIZED".equals(d.getStringOr("core", ""));
        boolean items = current == Transmission.ITEM;

        Transmission[] tabs = {Transmission.ITEM, Transmission.ENERGY};
        for (int i = 0; i < tabs.length; i++) {
            Transmission t = tabs[i];
            // Tabs are stacked left of the window by MATERIAL_TAB_PITCH; a tab's action sets
            // current, and the new mode shows on the next render.
            screen.materialTab(
                    g,
                    x - DfmScreen.MATERIAL_TAB_SIZE,
                    y + 2 + i * DfmScreen.MATERIAL_TAB_PITCH,
                    true,
                    SideConfigWindow.icon(t),
                    t != current,
                    mouseX,
                    mouseY,
                    () -> {
                        current = t;
                        return -1;
                    },
                    () -> List.of(Component.translatable(t.translationKey())));
        }

        screen.innerScreen(g, x + 38, y + 22, 80, 12);
        Component screenText;
        if (items) {
            boolean input = d.getBooleanOr("auto_input", false);
            boolean eject = d.getBooleanOr("auto_eject", false);
            // Two flags map to four keys; e.g. auto_input true with auto_eject false gives
            // "input", and both true gives "both".
            String mode = input ? (eject ? "both" : "input") : (eject ? "eject" : "off");
            screenText = Component.translatable("gui.prisaro.side_config.auto." + mode);
        } else {
            screenText = Component.translatable(ports.energyManual()
                    ? "gui.prisaro.miner.energy.manual"
                    : "gui.prisaro.miner.energy.auto");
        }
        // The width SIDE*4-6 = 74 fits the text inside the 80-wide inner screen drawn at x+38,
        // starting 3 pixels in at x+41.
        screen.fitted(g, screenText, x + 41, y + 25, SIDE * 4 - 6, DfmScreen.screenText(), 0.8F, false);
        boolean input = d.getBooleanOr("auto_input", false);
        boolean eject = d.getBooleanOr("auto_eject", false);
        // Its enabled argument is items, so in energy mode both switches are drawn disabled;
        // otherwise they return ids 2 and 3.
        screen.imageButton(
                g,
                x + 128,
                y + 6,
                DfmScreen.SMALL_BUTTON,
                GuiIcon.AUTO_INJECT,
                items,
                input,
                mouseX,
                mouseY,
                () -> 2,
                null,
                () -> switchTooltip(
                        items,
                        Component.translatable(
                                "gui.prisaro.auto_input", MachineText.onOff(input)),
                        "gui.prisaro.miner.auto_input.note"));
        screen.imageButton(
                g,
                x + 140,
                y + 6,
                DfmScreen.SMALL_BUTTON,
                GuiIcon.AUTO_EJECT,
                items,
                eject,
                mouseX,
                mouseY,
                () -> 3,
                null,
                () -> switchTooltip(
                        items,
                        Component.translatable(
                                "gui.prisaro.auto_eject", MachineText.onOff(eject)),
                        "gui.prisaro.miner.auto_eject.note"));

        // One button returns 4200 in item mode and 4201 in energy mode, matching its clear-items
        // and reset-energy tooltips.
        screen.imageButton(
                g,
                x + 132,
                y + 108,
                18,
                GuiIcon.CLEAR_SIDES,
                true,
                false,
                mouseX,
                mouseY,
                () -> items ? 4200 : 4201,
                null,
                () -> List.of(Component.translatable(items
                        ? "gui.prisaro.miner.ports.clear_items"
                        : "gui.prisaro.miner.ports.reset_energy")));

        if (this.neighbors == null) this.neighbors = neighborItems();
        int nodeItems = d.getIntOr("node_item_faces", 0);
        int nodeEnergy = d.getIntOr("node_energy_faces", 0);
        int cables = d.getIntOr("cable_faces", 0);
        for (MinerPorts.Face face : MinerPorts.Face.VALUES) {
            int[] p = POSITIONS[face.ordinal()];
            // Each face's bit is tested against the bitmask for the current mode; cable bits only
            // count in item mode, so energy tooltips always say node.
            boolean node = ((items ? nodeItems : nodeEnergy) & face.bit()) != 0;
            boolean cable = items && (cables & face.bit()) != 0;
            face(g, ports, face, connected, stabilized, items, node, cable, x + p[0], y + p[1], mouseX, mouseY);
        }

        screen.fitted(
                g,
                Component.translatable("gui.prisaro.side_config.slots"),
                x + 4,
                y + 132,
                width - 8,
                GuiTheme.subheading(),
                1.0F,
                true);
    }

    private void face(
            GuiGraphicsExtractor g,
            MinerPorts ports,
            MinerPorts.Face face,
            int connected,
            boolean stabilized,
            boolean items,
            boolean node,
            boolean cable,
            int x,
            int y,
            int mouseX,
            int mouseY) {
        boolean output = ports.isOutput(face);
        boolean matter = ports.isMatter(face);
        // Stays null for an item face with neither role, and for a face that does not accept
        // energy in manual energy mode.
        Integer color;
        if (items) {
            color = output ? Integer.valueOf(OUTPUT_COLOR) : (matter ? Integer.valueOf(MATTER_COLOR) : null);
        } else if (node) {
            color = ENERGY_COLOR;
        } else if (ports.energyManual()) {
            color = ports.acceptsEnergy(face) ? Integer.valueOf(ENERGY_COLOR) : null;
        } else {
            // In automatic energy mode, a face whose bit is set in energy_connected shows the
            // energy color, and any other face gets a fixed fallback color rather than none.
            color = (connected & face.bit()) != 0 ? ENERGY_COLOR : 0x7fa9b4;
        }
        // Item faces take two ids each: 4000 + 2*ordinal for the left click and the next id for
        // the right, e.g. ordinal 3 gives 4006 and 4007. Energy faces use one id, 4100 + ordinal,
        // for both clicks.
        int base = items ? 4000 + face.ordinal() * 2 : 4100 + face.ordinal();
        ItemStack neighbor = neighbors[face.ordinal()];
        // Node faces are not configurable here: both buttons are disabled.
        int left = node ? -1 : base;
        int right = node ? -1 : (items ? base + 1 : base);
        screen.colorButton(g, x, y, SIDE, color, true, mouseX, mouseY, () -> left, () -> right, () -> {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("gui.prisaro.miner.face." + face.key()));
            if (node) {
                // On node faces in item mode, a face with neither flag set falls through to
                // "matter".
                String role = !items ? "energy_on"
                        : output && matter ? "both" : output ? "output" : "matter";
                lines.add(Component.translatable("gui.prisaro.miner.port." + role));
                String by = cable ? "cable" : "node";
                lines.add(Component.translatable("gui.prisaro.miner.port." + by)
                        .withStyle(ChatFormatting.AQUA));
                lines.add(Component.translatable("gui.prisaro.miner.port." + by + "_note")
                        .withStyle(ChatFormatting.GRAY));
                return lines;
            }
            if (items) {
                String role = output && matter ? "both" : output ? "output" : matter ? "matter" : "none";
                lines.add(Component.translatable("gui.prisaro.miner.port." + role));
                if (!stabilized)
                    lines.add(Component.translatable("gui.prisaro.miner.port.matter_locked")
                            .withStyle(ChatFormatting.GRAY));
            } else {
                lines.add(Component.translatable(ports.energyManual()
                        ? (ports.acceptsEnergy(face)
                                ? "gui.prisaro.miner.port.energy_on"
                                : "gui.prisaro.miner.port.energy_off")
                        : "gui.prisaro.miner.port.energy_auto"));
            }
            // The neighbour stack was read before the lambda was built, so the tooltip names the
            // block captured for this frame.
            if (!neighbor.isEmpty()) lines.add(neighbor.getHoverName());
            lines.add(Component.translatable(
                            items ? "gui.prisaro.side_click" : "gui.prisaro.miner.port.energy_click")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        });
        // A face with both roles is filled with the output color, and its right part (x+10 to
        // x+18) is overlaid with a translucent matter color, splitting the face in two.
        if (items && output && matter) g.fill(x + 10, y + 2, x + SIDE - 2, y + SIDE - 2, 0xC0A05CF0);
        // The neighbour icon is drawn 2 pixels inset, over the face color.
        if (!neighbor.isEmpty()) g.item(neighbor, x + 2, y + 2);
        if (node) {
            // Node faces are outlined.
            g.pose().pushMatrix();
            g.pose().translate(0, 0);
            g.outline(x, y, SIDE, SIDE, 0xFF52D9DB);
            g.pose().popMatrix();
        }
    }

    /** Icons for the blocks next to each face. */
    private ItemStack[] neighborItems() {
        // Starts as all EMPTY, so every early return still gives a full-length array with no
        // icons, and face() can index it safely.
        ItemStack[] result = new ItemStack[MinerPorts.Face.VALUES.length];
        Arrays.fill(result, ItemStack.EMPTY);
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) return result;
        BlockState self = level.getBlockState(terminal);
        // The terminal's facing orients the layout; if the block there has no HORIZONTAL_FACING,
        // no icons are shown.
        if (!self.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) return result;
        Direction facing = self.getValue(BlockStateProperties.HORIZONTAL_FACING);
        MinerStructure layout =
                MinerStructure.layout(terminal, facing);
        MinerLayout.Front front =
                MinerStructure.toFront(facing);
        for (MinerPorts.Face face : MinerPorts.Face.VALUES) {
            // Each face's neighbour is one block outward from the structure block that owns the
            // face, located from the core. The lookup is given the opposite direction, which
            // points back at the machine.
            Direction out = face.outward(front);
            BlockPos other =
                    face.owner(layout.core(), front).relative(out);
            result[face.ordinal()] = NeighborIcon.of(level, other, out.getOpposite());
        }
        return result;
    }
}
