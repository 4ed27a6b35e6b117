/*
 * Holds the colours and spacing shared by the configuration screens and builds their flat-styled
 * buttons. button wraps a vanilla Button builder in FlatButton, which draws a black outline, a
 * fill that depends on the button's state and a centred label instead of the default look. The
 * selected supplier is polled every frame, so the highlight follows whatever state it reports
 * without the widgets being rebuilt.
 */
package prisaro.client.config;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shared palette and widget primitives for the DFM configuration screen. */
public final class ConfigStyle {
    public static final int ACCENT = 0xFF6FD9E8, TEXT = 0xFFE0E0E0, MUTED = 0xFF9A9A9A;
    /**
     * ROW is the vertical pitch of a list row, used by ConfigListScreen: a 20 px control plus a 4
     * px gap.
     */
    public static final int MARGIN = 6, ROW = 24, CONTROL = 20, RESET = 20;

    private ConfigStyle() { }

    public static void fill(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color) { ConfigPaint.fill(g, x1, y1, x2, y2, color); }

    public static Button button(Component message, int x, int y, int width, int height, Button.OnPress action) {
        // A button built this way never shows as selected.
        return button(message, x, y, width, height, action, () -> false);
    }

    public static Button button(Component message, int x, int y, int width, int height, Button.OnPress action, BooleanSupplier selected) {
        return new FlatButton(Button.builder(message, action).bounds(x, y, width, height), selected);
    }

    private static final class FlatButton extends Button {
        private final BooleanSupplier selected;
        FlatButton(Builder builder, BooleanSupplier selected) { super(builder); this.selected = selected; }
        @Override protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
            int x = getX(), y = getY(), width = getWidth(), height = getHeight();
            ConfigStyle.fill(g, x, y, x + width, y + height, 0xFF000000);
            // The first matching state wins: inactive, then selected, then hovered or focused,
            // then normal.
            ConfigStyle.fill(g, x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0x88303030 : selected.getAsBoolean() ? 0xE02A2A32 : isHoveredOrFocused() ? 0xD038383E : 0xB0202026);
            // Selected buttons also get a 1 px accent line along the bottom inner edge.
            if (selected.getAsBoolean()) ConfigStyle.fill(g, x + 1, y + height - 2, x + width - 1, y + height - 1, ACCENT);
            Font font = Minecraft.getInstance().font;
            // The label is at most 8 px narrower than the button and is centred. For a 20 px tall
            // button the text sits at y + 6.
            int labelWidth = Math.min(font.width(getMessage()), width - 8);
            ConfigPaint.scrollingText(g, font, getMessage().getString(), x + (width - labelWidth) / 2, y + (height - 8) / 2, labelWidth, active ? TEXT : MUTED);
        }
    }
}
