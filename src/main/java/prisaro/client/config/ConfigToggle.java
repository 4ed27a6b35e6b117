/*
 * Shows a boolean as a sliding switch whose knob moves between off and on over 140 ms. The button
 * itself only runs the toggle callback. The drawn state comes from polling the supplier every
 * frame, so a value changed elsewhere animates too. Its message adds the current on or off state
 * after the label.
 */
package prisaro.client.config;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

/** Small animated switch that stays visually in sync with the value it shows. */
public final class ConfigToggle extends Button {
    private static final int TRACK = 0xFF3FA34D, KNOB = 0xFFE6E6E6;
    private static final int WIDTH = 28, HEIGHT = 14, KNOB_SIZE = 10, TRAVEL = 16;
    private final BooleanSupplier value;
    /**
     * last is the state being animated towards. from is the knob position (0 off, 1 on) when that
     * animation started, and changed is its start time.
     */
    private boolean last;
    private float from;
    private long changed;

    public ConfigToggle(int x, int y, Component message, BooleanSupplier value, Runnable toggle) {
        super(Button.builder(message, button -> toggle.run()).bounds(x, y, WIDTH, HEIGHT));
        this.value = value; last = value.getAsBoolean(); from = last ? 1 : 0;
    }

    @Override protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        boolean enabled = value.getAsBoolean();
        // changed starts at 0, so the first frame is at progress 1 and shows the knob at rest.
        long now = Util.getMillis(); float progress = Math.min(1F, (now - changed) / 140F), position = from + ((last ? 1 : 0) - from) * progress;
        // Restarting from the current position lets a mid-slide reversal carry on from where the
        // knob is, for example from 0.5 if the value flips back at 70 ms.
        if (enabled != last) { from = position; last = enabled; changed = now; }
        int x = getX(), y = getY();
        ConfigStyle.fill(g, x, y, x + WIDTH, y + HEIGHT, 0xFF000000);
        ConfigStyle.fill(g, x + 1, y + 1, x + WIDTH - 1, y + HEIGHT - 1, !active ? 0xFF3A3A3A : enabled ? TRACK : 0xFF5A5A5A);
        // The knob travels from x + 1 to x + 17. Being 10 px wide, its right edge stays inside the
        // 28 px track.
        int knobX = x + 1 + Math.round(TRAVEL * position);
        ConfigStyle.fill(g, knobX, y + 2, knobX + KNOB_SIZE, y + HEIGHT - 2, !active ? 0xFF8A8A8A : isHoveredOrFocused() ? 0xFFFFFFFF : KNOB);
    }

    @Override public Component getMessage() {
        // value is only assigned after the super constructor returns, so a call made before then
        // sees null and reports off.
        Component state = Component.translatable(value != null && value.getAsBoolean() ? "options.on" : "options.off");
        return Component.empty().append(super.getMessage()).append(": ").append(state);
    }
}
