/*
 * Draws the client screen for a dimensional tank and turns the player's clicks into numeric button
 * ids for the menu. All displayed values (fluid chambers, capacity, channel code, lock flag) are
 * re-read from the synced `data()` compound every frame. `renderMain` lays out one of three
 * arrangements by `TankKind`. A dual tank shows two reservoirs around a shared info panel, a
 * single tank adds two container slots, and the remaining kinds show one wider panel. Two pop-up
 * windows share the screen's hotspot and button helpers: the side-configuration window, whose
 * focused route highlights a reservoir or slot, and `CodeWindow`, which edits the three-colour
 * channel code and arms per-chamber clear confirmations. Ids sent: 3000–3047 set a code colour,
 * 3100+chamber for reservoir clicks, 3200 for the personal toggle, 3300+chamber to clear, and 3400
 * for the lock.
 */
package prisaro.client.screen;

import prisaro.DfmConfig;
import prisaro.client.render.FluidColors;
import prisaro.client.render.FluidSprites;
import prisaro.compat.RecipeViewers;
import prisaro.machine.side.SideRoute;
import prisaro.machine.side.SideRules;
import prisaro.machine.side.Transmission;
import prisaro.tank.DimensionalTankBlockEntity;
import prisaro.tank.TankCode;
import prisaro.tank.TankKind;
import prisaro.tank.TankMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public class TankScreen extends DfmScreen<TankMenu> {
    private final TankKind kind;
    private final SideConfigWindow sideWindow;
    private final CodeWindow codeWindow;

    public TankScreen(TankMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 181);
        this.kind = menu.kind();
        List<Component> fluidAutomationHelp = new ArrayList<>();
        fluidAutomationHelp.add(Component.translatable("gui.prisaro.tank.auto.help"));
        // The side rules are chosen by kind, and names are used as they stand: DUAL gets
        // TANK_DUAL, SINGLE gets TANK_CONTAINERS, any other kind gets TANK_SINGLE. Only SINGLE
        // exposes item transmission, because only it has container slots. Both automation tabs are
        // always supplied in the map; the window is given just the transmissions listed.
        this.sideWindow = new SideConfigWindow(this, "tank.side_config",
                kind == TankKind.DUAL ? SideRules.TANK_DUAL
                        : kind == TankKind.SINGLE ? SideRules.TANK_CONTAINERS : SideRules.TANK_SINGLE,
                kind == TankKind.SINGLE ? List.of(Transmission.ITEM, Transmission.FLUID) : List.of(Transmission.FLUID),
                this::data,
                menu.pos(),
                Map.of(Transmission.FLUID, new SideConfigWindow.AutomationTab(
                                SideConfigWindow.Automation.FLUID, fluidAutomationHelp),
                        Transmission.ITEM, new SideConfigWindow.AutomationTab(
                                SideConfigWindow.Automation.ITEMS,
                                List.of(Component.translatable("gui.prisaro.tank.containers.help")))));
        this.codeWindow = new CodeWindow(this);
    }

    @Override
    protected int inventoryTop() {
        return 99;
    }

    private TankCode code() {
        return TankCode.load(data().getCompoundOrEmpty("code"));
    }

    /**
     * Decodes the synced chamber list into exactly `kind.chambers()` stacks, so index 1 exists
     * only for kinds that report two chambers.
     */
    private FluidStack[] chambers() {
        return DimensionalTankBlockEntity.readChambers(data().getListOrEmpty("chambers"), kind.chambers(),
                menu.player().registryAccess());
    }

    private int capacity() {
        // Clamped to at least 1 so that `percent` and the gauge never divide by zero. A missing
        // "capacity" key yields 1 rather than 0.
        return Math.max(1, data().getIntOr("capacity", 0));
    }

    private static final int RESERVOIR_Y = 18;
    private static final int RESERVOIR_W = 30;
    private static final int RESERVOIR_H = 66;
    private static final int SWATCH = 12;
    private static final int INFO_H = 50;
    private static final int LETTER = 0xFFE8EDEB;

    /**
     * Dual tanks reserve x 138–168 for the second reservoir, so the lock icon and the code row to
     * its left sit 10 pixels further left than for other kinds.
     */
    private int channelLockX() {
        return kind == TankKind.DUAL ? 120 : 130;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Mouse button index 3 over the lock icon is consumed here and never reaches the base
        // handler. The hit box is recomputed from the same constants as the render: for a dual
        // tank it sits at x+120, y+71, which is the lock icon's `codeY - 1`.
        if (!kind.creative() && click.button() == 3 && !click.hasShiftDown()) {
            int lockX = leftPos + channelLockX();
            int codeY = topPos + RESERVOIR_Y + RESERVOIR_H - SWATCH - 1;
            if (hovered(lockX, codeY, 14, 14, (int) click.x(), (int) click.y())) {
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    protected void renderMain(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
        FluidStack[] chambers = chambers();
        // Holds -1 when the side window is closed, which matches no chamber index, so no reservoir
        // gets outlined.
        int highlight = isWindowOpen(sideWindow) ? sideWindow.focusedRoute().fluidChamber() : -1;
        int reservoirY = y + RESERVOIR_Y;
        int infoX;
        int infoW;
        if (kind == TankKind.DUAL) {
            // Chamber B (index 1) is drawn on the left at x+8 and chamber A on the right at x+138.
            // The info panel fills the gap between them, from x+42 to x+134.
            reservoir(g, x + 8, reservoirY, chambers[1], 1, highlight == 1, mouseX, mouseY);
            reservoir(g, x + 138, reservoirY, chambers[0], 0, highlight == 0, mouseX, mouseY);
            infoX = x + 42;
            infoW = 92;
            innerScreen(g, infoX, reservoirY, infoW, INFO_H);
            int dividerY = reservoirY + INFO_H / 2;
            g.fill(infoX + 4, dividerY, infoX + infoW - 4, dividerY + 1, 0x30FFFFFF);
            // Rows are listed B then A so that the text panel matches the left-to-right order of
            // the reservoirs. With 23-pixel spacing, B sits at +5 and A at +28, on each side of
            // the divider at +25.
            int[] order = {1, 0};
            for (int k = 0; k < order.length; k++) {
                int i = order[k];
                int rowY = reservoirY + 5 + k * 23;
                liquidLine(g, Component.translatable("gui.prisaro.tank.chamber_short",
                        chamberLetter(i), fluidName(chambers[i])), chambers[i], infoX + 4, rowY, infoW - 8);
                // The amount is indented by the lamp width (7) plus its gap (3), so it lines up
                // under the fluid name rather than under the lamp.
                screenLines(g, List.of(amountLine(chambers[i])), infoX + 4 + 7 + 3, rowY + 10, infoW - 8 - 7 - 3, 10);
            }
        } else {
            reservoir(g, x + (kind == TankKind.SINGLE ? 8 : 16), reservoirY, chambers[0], 0, highlight == 0, mouseX,
                    mouseY);
            // SINGLE needs room for the container slot column at x+150, so its panel is narrower
            // (x+44, width 100). Other kinds widen it to x+54, width 114, which ends at x+168.
            infoX = x + (kind == TankKind.SINGLE ? 44 : 54);
            infoW = kind == TankKind.SINGLE ? 100 : 114;
            innerScreen(g, infoX, reservoirY, infoW, INFO_H);
            liquidLine(g, fluidName(chambers[0]), chambers[0], infoX + 4, reservoirY + 6, infoW - 8);
            // Creative tanks show a void/endless mode in place of a fill percentage, because their
            // amount is not bounded by capacity.
            Component mode = kind.creative()
                    ? Component.translatable(chambers[0].isEmpty()
                            ? "gui.prisaro.creative_tank.void"
                            : "gui.prisaro.creative_tank.endless")
                    : Component.translatable("gui.prisaro.tank.percent", percent(chambers[0]));
            screenLines(g, List.of(amountLine(chambers[0]), mode), infoX + 4, reservoirY + 20, infoW - 8, 12);
            if (kind == TankKind.SINGLE) {
                containerSlot(g, x, y, 0, mouseX, mouseY);
                containerSlot(g, x, y, 1, mouseX, mouseY);
                fitted(g, Component.literal("↓"), x + 151, y + 44, 16, GuiTheme.subheading(), 1f, true);
                recipeArea(x + 151 - 1, y + 42, 18, 12,
                        () -> new Identifier[]{RecipeViewers.TANK_CONTAINER},
                        () -> List.of(Component.translatable("emi.category.prisaro.tank_container")));
            }
        }

        // Creative tanks return before the code row is drawn, so they never get channel swatches
        // or the lock button; the side and theme tabs are drawn on both paths.
        if (kind.creative()) {
            creativeRow(g, x, y, infoX, infoW, chambers[0], mouseX, mouseY);
            MachineTabs.sideConfig(this, g, x, y, sideWindow, mouseX, mouseY);
            themeTab(g, x, y, MachineTabs.ROW_2, mouseX, mouseY);
            return;
        }

        boolean locked = data().getBooleanOr("channel_locked", false);
        // If the channel becomes locked while the code editor is open, the editor is closed on the
        // next frame, so a locked code cannot keep being edited.
        if (locked && isWindowOpen(codeWindow)) {
            closeWindow(codeWindow);
        }
        int codeY = y + RESERVOIR_Y + RESERVOIR_H - SWATCH;
        int lock = x + channelLockX();
        // Three swatches with two 3-pixel gaps (45 pixels in all) end 3 pixels before the lock.
        // For a dual tank, lock = x+120 and codeX = x+75, giving swatches at 75, 90 and 105.
        int codeX = lock - 3 - SWATCH * 3 - 6;
        Component codeLabel = Component.translatable("gui.prisaro.tank.code_short");
        // The label width is capped to the space between the info panel's left edge and the
        // swatches, so a long translation is squeezed by `fitted` rather than overlapping the
        // panel.
        int labelW = Math.min(font.width(codeLabel), codeX - infoX - 3);
        fitted(g, codeLabel, codeX - labelW - 2, codeY + 2, labelW, GuiTheme.subheading(), 1f, false);
        TankCode code = code();
        for (int position = 0; position < 3; position++) {
            swatch(g, codeX + position * (SWATCH + 3), codeY, SWATCH, code.get(position), false);
            if (locked) {
                int sx = codeX + position * (SWATCH + 3);
                // A translucent grey wash marks each swatch as read-only while locked; the hotspot
                // below is also skipped, so clicks do nothing.
                g.fill(sx + 1, codeY + 1, sx + SWATCH - 1, codeY + SWATCH - 1, 0xA0808080);
            }
        }
        if (!locked) {
            hotspot(codeX, codeY, SWATCH * 3 + 6, SWATCH, () -> {
                openWindow(codeWindow);
                return -1;
            }, null, () -> codeTooltip(code), 0);
        }
        iconButton(g, lock, codeY - 1, 14, locked ? GuiIcon.LOCK : GuiIcon.LOCK_OPEN, locked, mouseX, mouseY,
                () -> 3400,
                () -> List.of(
                        locked ? Component.translatable("gui.prisaro.tank.channel_locked")
                                : Component.translatable("gui.prisaro.tank.channel_open",
                                        codeText(code)),
                        Component.translatable("gui.prisaro.tank.channel_mode_help")
                                .withStyle(ChatFormatting.GRAY)));

        MachineTabs.sideConfig(this, g, x, y, sideWindow, mouseX, mouseY);
        themeTab(g, x, y, MachineTabs.ROW_2, mouseX, mouseY);
    }

    private void containerSlot(GuiGraphicsExtractor g, int x, int y, int slot, int mouseX, int mouseY) {
        int sx = x + 151 - 1;
        // Slot 0 (drain) sits at y+22 and slot 1 (fill) at y+55, both in the column at x+150, with
        // the down arrow between them. The -1 offsets give the 18-pixel frame around the 16-pixel
        // item area.
        int sy = y + (slot == 0 ? 23 : 56) - 1;
        int color = slot == 0 ? SideRoute.CONTAINER_DRAIN_BOTH.color() : SideRoute.CONTAINER_FILL_BOTH.color();
        slot(g, SlotKind.NORMAL, sx, sy);
        // A 2-pixel strip above the slot shows the colour of the matching side route, so it
        // matches the side configuration window.
        g.fill(sx, sy - 2, sx + 18, sy, color);
        if (isWindowOpen(sideWindow) && sideWindow.focusedRoute().containerSlot() == slot) {
            // When the side window's focused route targets this slot, the route colour is reused
            // with its alpha replaced by 0x66 to tint the slot.
            g.fill(sx + 1, sy + 1, sx + 17, sy + 17, (color & 0xFFFFFF) | 0x66000000);
        }
        // The hint tooltip is set only while the slot is empty.
        if (hovered(sx, sy, 18, 18, mouseX, mouseY) && menu.slots.get(slot).getItem().isEmpty()) {
            g.setComponentTooltipForNextFrame(font, List.of(Component.translatable(slot == 0
                    ? "gui.prisaro.tank.container_drain"
                    : "gui.prisaro.tank.container_fill")), mouseX, mouseY);
        }
    }

    private void creativeRow(GuiGraphicsExtractor g, int x, int y, int infoX, int infoW, FluidStack stored, int mouseX,
            int mouseY) {
        // Placed two pixels above where the code row would go, aligned to the bottom of the
        // reservoir.
        int rowY = y + RESERVOIR_Y + RESERVOIR_H - SWATCH - 2;
        int buttonW = 52;
        int buttonX = infoX + infoW - buttonW;
        fitted(g, Component.translatable("gui.prisaro.creative_tank.no_channels"), infoX, rowY + 4,
                buttonX - infoX - 4, GuiTheme.subheading(), 1f, false);
        Component clearLabel = Component.translatable("gui.prisaro.creative_tank.clear");
        // Sends 3300, the same id as clearing chamber 0 from the code window, but with no
        // two-click confirmation. It is disabled while the tank is empty.
        button(g, buttonX, rowY, buttonW, 16, clearLabel, !stored.isEmpty(), mouseX, mouseY, () -> 3300,
                null, () -> List.of(
                        clearLabel,
                        Component.translatable("gui.prisaro.creative_tank.clear.help")
                                .withStyle(ChatFormatting.GRAY)));
    }

    private void liquidLine(GuiGraphicsExtractor g, Component name, FluidStack stack, int lx, int ly, int width) {
        int lamp = 7;
        GlassViewport.lamp(g, lx, ly, lamp, liquidColor(stack));
        screenLines(g, List.of(name), lx + lamp + 3, ly, width - lamp - 3, 10);
    }

    private static int liquidColor(FluidStack stack) {
        // An empty stack gives white; otherwise the still sprite's colour combined with the stack
        // tint, with alpha masked off, because the lamp takes RGB.
        if (stack.isEmpty()) {
            return 0xFFFFFFFF;
        }
        TextureAtlasSprite sprite = FluidSprites.still(stack.getFluid());
        return FluidColors.color(sprite, FluidSprites.tint(stack)) & 0xFFFFFF;
    }

    private List<Component> codeTooltip(TankCode code) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.prisaro.tank.code"));
        lines.add(codeText(code));
        // A personal code whose owner name is absent shows "?" in place of the name.
        lines.add(code.personal()
                ? Component.translatable("gui.prisaro.tank.personal.owner",
                        code.ownerName().orElse("?")).withStyle(ChatFormatting.LIGHT_PURPLE)
                : Component.translatable("gui.prisaro.tank.public").withStyle(ChatFormatting.GRAY));
        lines.add(Component.translatable("gui.prisaro.tank.code.open").withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    static Component codeText(TankCode code) {
        return Component.translatable("gui.prisaro.tank.code.colors",
                colorName(code.first()), colorName(code.second()), colorName(code.third()));
    }

    private static Component colorName(DyeColor color) {
        // Builds the vanilla colour translation key from the dye name and colours the text with
        // the dye's RGB, so each name appears in its own colour.
        return Component.translatable("color.minecraft." + color.getName())
                .withColor(color.getTextureDiffuseColor() & 0xFFFFFF);
    }

    private static Component chamberLetter(int chamber) {
        // Any index other than 0 is labelled "B".
        return Component.literal(chamber == 0 ? "A" : "B");
    }

    private static Component fluidName(FluidStack stack) {
        return stack.isEmpty() ? Component.translatable("gui.prisaro.tank.empty") : stack.getHoverName();
    }

    private Component amountLine(FluidStack stack) {
        // Creative tanks report only empty or infinite, never a numeric amount against capacity.
        if (kind.creative()) {
            return Component.translatable(stack.isEmpty() ? "gui.prisaro.tank.empty"
                    : "gui.prisaro.creative_tank.infinite");
        }
        return Component.translatable("gui.prisaro.tank.amount",
                compact(stack.getAmount()), compact(capacity()));
    }

    private String percent(FluidStack stack) {
        // Uses Locale.ROOT so the decimal point does not change with the client locale; for
        // example 1500 of 4000 gives "37.5".
        return String.format(Locale.ROOT, "%.1f", 100.0 * stack.getAmount() / capacity());
    }

    private void reservoir(GuiGraphicsExtractor g, int x, int y, FluidStack stack, int chamber, boolean highlighted,
            int mouseX, int mouseY) {
        int w = RESERVOIR_W;
        // The height comes from `FluidGauge` while the width is `RESERVOIR_W`, so the outline and
        // hover box follow the gauge's own size.
        int h = FluidGauge.HEIGHT;
        FluidGauge.draw(g, x, y, stack, capacity());
        int ix = x + FluidGauge.FRAME;
        int iy = y + FluidGauge.FRAME;
        int iw = w - 2 * FluidGauge.FRAME;
        int ih = h - 2 * FluidGauge.FRAME;
        if (kind == TankKind.DUAL) {
            fitted(g, chamberLetter(chamber), ix, iy + 2, iw, LETTER, 0.8f, true);
        }
        if (highlighted) {
            MachineTabs.outline(g, x - 1, y - 1, w + 2, h + 2, sideWindow.focusedRoute().color());
        }
        if (hovered(x, y, w, h, mouseX, mouseY)) {
            g.fill(ix, iy, ix + iw, iy + ih, 0x30FFFFFF);
        }
        // A click with an empty cursor returns -1 rather than an id; with something carried it
        // sends 3100 plus the chamber index (3100 for A, 3101 for B).
        hotspot(x, y, w, h, () -> menu.getCarried().isEmpty() ? -1 : 3100 + chamber, null, () -> {
            List<Component> lines = new ArrayList<>();
            if (kind == TankKind.DUAL) {
                lines.add(Component.translatable("gui.prisaro.tank.chamber", chamberLetter(chamber)));
            }
            lines.add(fluidName(stack));
            lines.add(kind.creative()
                    ? amountLine(stack).copy().withStyle(ChatFormatting.GRAY)
                    : Component.translatable("gui.prisaro.tank.amount_exact",
                            String.format(Locale.ROOT, "%,d", stack.getAmount()),
                            String.format(Locale.ROOT, "%,d", capacity()))
                            .withStyle(ChatFormatting.GRAY));
            lines.add(Component.translatable("gui.prisaro.tank.container_hint")
                    .withStyle(ChatFormatting.DARK_GRAY));
            return lines;
        }, 0);
    }

    void swatch(GuiGraphicsExtractor g, int x, int y, int size, DyeColor color, boolean cursor) {
        ColorSwatch.draw(g, x, y, size, color.getTextureDiffuseColor());
        if (cursor) {
            // The cursor outline marks the code position that the next palette click will write.
            MachineTabs.outline(g, x - 1, y - 1, size + 2, size + 2, 0xFF52D9DB);
        }
    }

    /**
     * Editor for the three-position channel code plus the personal toggle and per-chamber clear
     * buttons. It edits nothing locally: every change is sent as a button id, and the display
     * re-reads `tank.code()` each frame. `selected` is the position (0–2) that the next palette
     * colour fills. `armed` is the chamber awaiting a second clear click, or -1, and `armedAt` is
     * when it was armed.
     */
    private static final class CodeWindow extends Window {
        private static final int FIELD = 18;
        private static final int CELL = 16;
        private static final long CONFIRM_MS = 3000;
        private final TankScreen tank;
        private int selected;
        private int armed = -1;
        private long armedAt;

        CodeWindow(TankScreen screen) {
            super(screen, "tank.code", 156);
            this.tank = screen;
        }

        @Override
        public Component title() {
            return Component.translatable("gui.prisaro.tank.code");
        }

        @Override
        public int height() {
            return 144;
        }

        @Override
        protected void onClose() {
            // Reset so that reopening starts at position 1 with no clear pending.
            selected = 0;
            armed = -1;
        }

        @Override
        protected void render(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
            TankCode code = tank.code();
            // The row is 3×18 pixels plus two 8-pixel gaps (70 pixels), centred in the 156-pixel
            // width: fields start at x+43, x+69 and x+95.
            int fullX = x + (width - FIELD * 3 - 16) / 2;
            for (int position = 0; position < 3; position++) {
                int fieldX = fullX + position * (FIELD + 8);
                // Copied into a local so each hotspot lambda captures its own position rather than
                // the loop variable.
                int idx = position;
                tank.swatch(g, fieldX, y + 22, FIELD, code.get(position), position == selected);
                screen.fitted(g, Component.literal(Integer.toString(position + 1)), fieldX,
                        y + 22 + FIELD + 2, FIELD,
                        position == selected ? GuiTheme.heading() : GuiTheme.subheading(), 1f, true);
                screen.hotspot(fieldX, y + 22, FIELD, FIELD, () -> {
                    selected = idx;
                    return -1;
                }, null, () -> List.of(Component.translatable("gui.prisaro.tank.code.position",
                        idx + 1, colorName(code.get(idx))),
                        Component.translatable("gui.prisaro.tank.code.select")
                                .withStyle(ChatFormatting.DARK_GRAY)), 0);
            }
            // Eight 18-pixel columns less the trailing 2-pixel gap, centred, gives paletteX = x+7.
            // Dye ids 0–7 form the first row and ids 8–15 the second.
            int paletteX = x + (width - 8 * 18 + 2) / 2;
            int paletteY = y + 56;
            for (DyeColor dye : DyeColor.values()) {
                int cx = paletteX + (dye.getId() % 8) * 18;
                int cy = paletteY + (dye.getId() / 8) * 18;
                tank.swatch(g, cx, cy, CELL, dye, false);
                if (screen.hovered(cx, cy, CELL, CELL, mouseX, mouseY)) {
                    g.fill(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, 0x40FFFFFF);
                }
                screen.hotspot(cx, cy, CELL, CELL, () -> {
                    // Button id carries the selected position and the dye; the cursor then advances.
                    int id = 3000 + selected * 16 + dye.getId();
                    selected = (selected + 1) % 3;
                    return id;
                }, null, () -> List.of(colorName(dye),
                        Component.translatable("gui.prisaro.tank.code.apply", selected + 1)
                                .withStyle(ChatFormatting.DARK_GRAY)), 0);
            }

            int toggleY = y + 94;
            Component itemName = new ItemStack(DfmConfig.tankPersonalItem()).getHoverName();
            boolean personal = code.personal();
            // The toggle is enabled when the code is already personal or when the cursor holds the
            // configured personal item; otherwise the public code cannot be made personal from
            // here.
            boolean canLock = personal
                    || tank.menu.getCarried().is(DfmConfig.tankPersonalItem());
            Component toggle = personal
                    ? Component.translatable("gui.prisaro.tank.personal.owner",
                            code.ownerName().orElse("?"))
                    : Component.translatable("gui.prisaro.tank.public");
            screen.button(g, x + 6, toggleY, width - 12, 14, toggle, canLock, mouseX, mouseY,
                    () -> 3200, null, () -> List.of(
                            toggle,
                            Component.translatable(personal
                                    ? "gui.prisaro.tank.personal.help"
                                    : "gui.prisaro.tank.public.help")
                                    .withStyle(ChatFormatting.GRAY),
                            Component.translatable(personal
                                    ? "gui.prisaro.tank.personal.remove"
                                    : "gui.prisaro.tank.public.make", itemName)
                                    .withStyle(ChatFormatting.DARK_GRAY)));

            int chambersY = toggleY + 14 + 4;
            FluidStack[] chambers = tank.chambers();
            // Dual tanks list chamber B before A, to match the main screen's order.
            int[] order = tank.kind == TankKind.DUAL ? new int[] {1, 0} : new int[] {0};
            int clearGap = 4;
            // Splits the 144 usable pixels among the buttons: two 70-pixel buttons with a 4-pixel
            // gap for a dual tank, or one 144-pixel button.
            int chamberClearW = (width - 12 - clearGap * (order.length - 1)) / order.length;
            // An armed clear expires after `CONFIRM_MS` even without a click, so the label reverts
            // from the confirm text on its own.
            if (armed >= 0 && Util.getMillis() - armedAt > CONFIRM_MS) {
                armed = -1;
            }
            for (int k = 0; k < order.length; k++) {
                int chamber = order[k];
                boolean confirm = armed == chamber;
                Component chamberLabel = confirm
                        ? Component.translatable("gui.prisaro.tank.clear.confirm")
                        : tank.kind == TankKind.DUAL
                        ? Component.translatable("gui.prisaro.tank.clear.chamber",
                                TankScreen.chamberLetter(chamber))
                        : Component.translatable("gui.prisaro.creative_tank.clear");
                screen.button(g, x + 6 + k * (chamberClearW + clearGap), chambersY, chamberClearW, 14,
                        chamberLabel, !chambers[chamber].isEmpty(), mouseX, mouseY, () -> {
                            // The first click only arms this chamber and stamps the time. A second
                            // click on the same chamber within 3000 ms sends 3300 plus the chamber
                            // index and disarms. Arming another chamber replaces the pending one.
                            if (armed == chamber && Util.getMillis() - armedAt <= CONFIRM_MS) {
                                armed = -1;
                                return 3300 + chamber;
                            }
                            armed = chamber;
                            armedAt = Util.getMillis();
                            return -1;
                        }, null, () -> List.of(chamberLabel,
                                Component.translatable("gui.prisaro.tank.clear.help")
                                        .withStyle(ChatFormatting.GRAY),
                                Component.translatable("gui.prisaro.tank.clear.twice")
                                        .withStyle(ChatFormatting.DARK_GRAY)));
            }
            screen.fitted(g, Component.translatable("gui.prisaro.tank.code.kind_note"), x + 4,
                    y + height() - 12, width - 8, GuiTheme.subheading(), 0.8f, true);
        }
    }
}
