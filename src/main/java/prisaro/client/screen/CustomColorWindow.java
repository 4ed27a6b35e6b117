/*
 * Edits a draft colour held three ways at once: a 24-bit RGB int, HSV floats in [0, 1], and a hex
 * string. slide, readColor and editHex keep these in step. open loads the machine's saved custom
 * colour and resets dragging and focus before showing the window. render previews the draft by
 * swapping the GuiTheme icon mode and custom colour, then restores both. A mouse press either
 * focuses the hex field or starts a slider drag, which drag and release continue and end. Keys and
 * typed characters edit the hex only while it is focused, and Apply saves through
 * GuiThemes.chooseCustom.
 */
package prisaro.client.screen;

import java.awt.Color;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Window for picking a custom theme colour with hue, saturation and brightness
 * sliders and a hex field.
 *
 * <p>While open, the window previews the draft colour on itself; nothing is
 * saved until Apply.</p>
 */
final class CustomColorWindow extends DfmScreen.Window {
    private static final String KEY = "gui.prisaro.theme.";
    private static final int TRACK_X = 12;
    private static final int TRACK_WIDTH = 176;
    private static final int TRACK_HEIGHT = 9;

    /**
     * Index order is hue, saturation, brightness, matching the labels and trackY.
     */
    private final float[] hsv = new float[3];
    private int draft;
    /**
     * -1 means no drag; otherwise this holds the hsv index being dragged.
     */
    private int draggedSlider = -1;
    private String hex = "EF8B32";
    private boolean focused;
    /**
     * When set, the next edit replaces the whole hex string. A focusing click, the select
     * combination and a paste each set it.
     */
    private boolean replaceText;

    CustomColorWindow(DfmScreen<?> screen) {
        super(screen, "custom_color", 200);
    }

    void open() {
        readColor(GuiThemes.customRgb(screen.machinePos()));
        focused = false;
        draggedSlider = -1;
        screen.openWindow(this);
    }

    @Override
    public Component title() {
        return Component.translatable("gui.prisaro.theme.custom.title");
    }

    @Override
    public int height() {
        return 92 + 48 + 26;
    }

    /**
     * The mask drops the alpha byte, so 0xFFEF8B32 becomes 0xEF8B32 and the hex becomes "EF8B32".
     */
    private void readColor(int rgb) {
        draft = rgb & 0xFFFFFF;
        float hue = hsv[0];
        Color.RGBtoHSB(draft >> 16 & 0xFF, draft >> 8 & 0xFF, draft & 0xFF, hsv);
        // A colour with no saturation has no meaningful hue, so keep the previous hue.
        if (hsv[1] == 0.0F) hsv[0] = hue;
        hex = String.format(Locale.ROOT, "%06X", draft);
    }

    private static int trackY(int slider) {
        // The three tracks sit at y offsets 61, 87 and 113, with their labels drawn 11 pixels
        // above.
        return 61 + slider * 26;
    }

    /**
     * The hue track shows the full spectrum at full saturation and brightness. Each other track
     * varies only its own component and keeps the current values of the rest.
     */
    private int gradient(int slider, float value) {
        return switch (slider) {
            case 0 -> Color.HSBtoRGB(value, 1.0F, 1.0F);
            case 1 -> Color.HSBtoRGB(hsv[0], value, hsv[2]);
            default -> Color.HSBtoRGB(hsv[0], hsv[1], value);
        };
    }

    @Override
    protected void render(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
        // The theme is switched to the draft only for this draw, and the finally block restores it
        // even if drawing throws.
        IconColor before = GuiTheme.icons();
        int beforeRgb = GuiTheme.customRgb();
        GuiTheme.setIcons(IconColor.CUSTOM);
        GuiTheme.setCustomRgb(draft);
        try {
            GlassViewport.draw(g, x + TRACK_X, y + 25, 146, 18);
            screen.fitted(g, Component.literal("#" + hex + (focused ? "_" : "")),
                    x + TRACK_X + 4, y + 30, TRACK_WIDTH - 38, -1, 1.0F, false);
            ColorSwatch.draw(g, x + TRACK_X + 158, y + 25, 18, draft);

            String[] labels = {"hue", "saturation", "brightness"};
            for (int slider = 0; slider < hsv.length; slider++) {
                int top = y + trackY(slider);
                // Hue is shown in degrees and the others in percent; hsv[1] = 0.5 shows 50.
                int value = Math.round(hsv[slider] * (slider == 0 ? 360 : 100));
                screen.fitted(g, Component.translatable("gui.prisaro.theme.custom." + labels[slider], value),
                        x + TRACK_X, top - 11, TRACK_WIDTH, GuiTheme.heading(), 1.0F, false);
                g.fill(x + TRACK_X, top, x + TRACK_X + TRACK_WIDTH, top + TRACK_HEIGHT, 0xFF1A242B);
                // There are 174 one-pixel columns, each sampled at column / 173, so the first is 0
                // and the last is exactly 1.
                for (int column = 0; column < TRACK_WIDTH - 2; column++) {
                    g.fill(x + TRACK_X + 1 + column, top + 1, x + TRACK_X + 2 + column, top + TRACK_HEIGHT - 1,
                            gradient(slider, column / (float) (TRACK_WIDTH - 3)));
                }
                // This mirrors slide's mapping. The clamp keeps the 5-wide knob inside the track:
                // 1.0 maps to offset 175 and is pulled back to 173.
                int knob = x + TRACK_X + 1 + Math.round(hsv[slider] * (TRACK_WIDTH - 3));
                knob = Math.max(x + TRACK_X + 2, Math.min(x + TRACK_X + TRACK_WIDTH - 3, knob));
                g.fill(knob - 2, top - 2, knob + 3, top + TRACK_HEIGHT + 2, 0xFF161A1D);
                g.fill(knob - 1, top - 1, knob + 2, top + TRACK_HEIGHT + 1, 0xFFF2F5F7);
            }

            screen.button(g, x + TRACK_X, y + 140, (TRACK_WIDTH - 12) / 2, 16,
                    Component.translatable(KEY + "custom.cancel"), true, mouseX, mouseY, () -> { screen.closeWindow(this); return -1; }, null, () -> List.of());
            // Apply is enabled only for a full six-digit hex, which editHex has already turned
            // into draft.
            screen.button(g, x + TRACK_X + (TRACK_WIDTH - 12) / 2 + 12, y + 140, (TRACK_WIDTH - 12) / 2, 16,
                    Component.translatable(KEY + "custom.apply"), hex.length() == 6, mouseX, mouseY, () ->
                    { GuiThemes.chooseCustom(screen.machinePos(), draft); screen.closeWindow(this); return -1; }, null, () -> List.of());
        } finally {
            GuiTheme.setIcons(before);
            GuiTheme.setCustomRgb(beforeRgb);
        }
    }

    private void slide(double mouseX) {
        // The inverse of the knob mapping: a mouse at x() + 13 gives 0 and at x() + 186 gives 1,
        // with anything beyond clamped.
        hsv[draggedSlider] = Math.max(0.0F, Math.min(1.0F,
                (float) ((mouseX - x() - TRACK_X - 1) / (TRACK_WIDTH - 3.0))));
        // HSBtoRGB sets the alpha byte, which is masked off here just as in readColor.
        draft = Color.HSBtoRGB(hsv[0], hsv[1], hsv[2]) & 0xFFFFFF;
        hex = String.format(Locale.ROOT, "%06X", draft);
    }

    @Override
    protected void mousePressed(double mouseX, double mouseY, boolean onThis) {
        // Every press ends a running drag. Focus goes to the hex field only for a press inside its
        // 146×18 box at (12, 25).
        draggedSlider = -1;
        focused = onThis && mouseX >= x() + TRACK_X && mouseX < x() + TRACK_X + 146
                && mouseY >= y() + 25 && mouseY < y() + 43;
        replaceText = focused;
        // Presses outside the track columns stop here. Each slider's hit band reaches 2 pixels
        // above and below its track.
        if (!onThis || mouseX < x() + TRACK_X || mouseX >= x() + TRACK_X + TRACK_WIDTH) {
            return;
        }
        for (int slider = 0; slider < hsv.length; slider++) {
            if (mouseY >= y() + trackY(slider) - 2 && mouseY < y() + trackY(slider) + TRACK_HEIGHT + 2) {
                draggedSlider = slider;
                // Grabbing a slider takes focus from the hex field, so typing cannot fight the
                // drag.
                focused = false;
                slide(mouseX);
                return;
            }
        }
    }

    @Override
    protected boolean mouseDragged(double mouseX, double mouseY) {
        if (draggedSlider < 0) return false;
        slide(mouseX);
        return true;
    }

    @Override
    protected boolean mouseReleased() {
        // A release counts as consumed only if it ends a drag.
        boolean consumed = draggedSlider >= 0;
        draggedSlider = -1;
        return consumed;
    }

    @Override
    protected void onClose() {
        draggedSlider = -1;
        focused = false;
    }

    private void editHex(String value) {
        // A partial value is kept as typed but leaves draft and hsv alone until it reaches six
        // digits, so the sliders show the last full colour meanwhile.
        hex = value.toUpperCase(Locale.ROOT);
        if (hex.length() == 6) readColor(Integer.parseInt(hex, 16));
    }

    @Override
    protected boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While focused, every key is consumed, including ones that match no branch.
        if (!focused) return false;
        // Key 42 deletes the last character, or clears the whole field when replaceText is set or
        // control is held.
        if (keyCode == 42) {
            editHex(replaceText || Minecraft.getInstance().hasControlDown() ? ""
                    : hex.substring(0, Math.max(0, hex.length() - 1)));
            replaceText = false;
        } else if (keyCode == 4 && Minecraft.getInstance().hasControlDown()) {
            replaceText = true;
        } else if (keyCode == 25 && Minecraft.getInstance().hasControlDown()) {
            // The clipboard text is stripped of '#' and surrounding whitespace. Anything that is
            // not exactly six hex digits is ignored, and a good paste sets replaceText so the next
            // keystroke starts afresh.
            String pasted = Minecraft.getInstance().keyboardHandler.getClipboard().replace("#", "").trim();
            if (pasted.matches("[0-9a-fA-F]{6}")) { editHex(pasted); replaceText = true; }
        } else if (keyCode == 40 || keyCode == 88) {
            focused = false;
        }
        return true;
    }

    @Override
    protected boolean charTyped(char character, int modifiers) {
        if (!focused) return false;
        // Non-hex characters are consumed without changing anything.
        if (Character.digit(character, 16) < 0) return true;
        if (replaceText) { hex = ""; replaceText = false; }
        // Characters past six digits are dropped.
        if (hex.length() < 6) editHex(hex + character);
        return true;
    }
}
