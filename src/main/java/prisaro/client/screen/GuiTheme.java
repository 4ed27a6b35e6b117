package prisaro.client.screen;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import prisaro.PrisaRo;

import java.awt.Color;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;

/// Decides which pipeline a vanilla textured gui quad uses while machine-screen chrome is
/// drawing. Only [RenderPipelines#GUI_TEXTURED] is intercepted; other pipelines pass through.
///
/// The light and dark pieces are `gui_textured` pipelines bound to the dark-gui shader with
/// different darkness values. Which of the two is bound is read per blit.
public final class GuiTheme {
    private GuiTheme() {
    }

    /// The darkness value passed to the dark-gui shader for the dark look.
    static final float DARKNESS = 0.32f;

    /**
     * Both pipelines share one fragment shader and differ only in the DARKNESS define: light
     * passes 1, dark passes DARKNESS.
     */
    public static final RenderPipeline DARK_PIPELINE = pipeline("dark_gui", DARKNESS);
    public static final RenderPipeline LIGHT_PIPELINE = pipeline("light_gui", 1f);

    static final int LIGHT_PANEL = 0xffbebebe;
    static final int DARK_PANEL = 0xff3d3d3d;

    /// Whether geometry drawn right now uses the dark look.
    private static boolean dark;

    /// The machine screen's icon colour.
    private static IconColor icons = IconColor.BLUE;

    /// The RGB behind the four custom colours below, or -1 before it is first set.
    private static int customRgb = -1;

    /// The custom tint, pre-decomposed so a panel repaint recomputes nothing.
    private static int customText;
    private static int customTop;
    private static int customBottom;
    private static int customRim;

    /// Depth of open chrome scopes; the themed pipeline is bound while any is open.
    private static int chromeDepth;

    static {
        // Must stay below the field initialisers, which run in textual order; a later `customRgb =
        // -1` would erase the value set here and leave the four tints at 0.
        setCustomRgb(GuiThemes.DEFAULT_CUSTOM_COLOR);
    }

    private static RenderPipeline pipeline(String name, float darkness) {
        return RenderPipeline.builder(RenderPipelines.GUI_TEXTURED_SNIPPET)
                .withLocation(PrisaRo.id("pipeline/" + name))
                .withFragmentShader(PrisaRo.id("core/dark_gui"))
                .withShaderDefine("DARKNESS", darkness)
                .build();
    }

    static void setDark(boolean value) {
        dark = value;
    }

    /// Whether machine-screen geometry currently uses the dark look.
    public static boolean dark() {
        return dark;
    }

    /// Swaps the theme for the duration of the block.
    public static void withDark(boolean value, Runnable scope) {
        // Restored in finally, so a throwing scope does not leave the swapped theme behind, and
        // nested calls unwind in order.
        boolean prevDark = dark;
        dark = value;
        try {
            scope.run();
        } finally {
            dark = prevDark;
        }
    }

    static void setIcons(IconColor value) {
        icons = value;
    }

    static IconColor icons() {
        return icons;
    }

    /// Sets the custom accent from an RGB integer and rebuilds the four body tints from it.
    ///
    /// Every body colour is derived from one fixed set of base colours, keeping each one's
    /// brightness, taking the chosen hue and scaling its saturation by the chosen saturation.
    /// Setting the same colour again does nothing.
    static void setCustomRgb(int rgb) {
        // Alpha is dropped so that ARGB and RGB forms of one colour compare equal.
        rgb &= 0xffffff;
        if (customRgb == rgb) return;
        customRgb = rgb;
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff, null);
        // Only the text colour carries opaque alpha; the three body tints are stored as plain RGB.
        customText = 0xff000000 | tone(0x52d9db, hsb);
        customTop = tone(0x14243a, hsb);
        customBottom = tone(0x1f3852, hsb);
        customRim = tone(0x0f1a2b, hsb);
    }

    private static int tone(int base, float[] hsb) {
        float[] b = Color.RGBtoHSB(base >> 16 & 0xff, base >> 8 & 0xff, base & 0xff, null);
        // Hue comes from the choice, saturation is the base saturation times the chosen one, and
        // brightness is the base's. A grey choice (saturation 0) gives grey tints at the base
        // brightness.
        return Color.HSBtoRGB(hsb[0], b[1] * hsb[1], b[2]) & 0xffffff;
    }

    static int customText() {
        return customText;
    }

    static int customTop() {
        return customTop;
    }

    static int customBottom() {
        return customBottom;
    }

    static int customRim() {
        return customRim;
    }

    static int customRgb() {
        return customRgb;
    }

    /// Opens and closes a piece of chrome. Nests; the themed pipeline is bound while any scope
    /// is open.
    static void chrome(Runnable scope) {
        // A depth count, not a flag, so closing an inner scope leaves the outer one themed.
        chromeDepth++;
        try {
            scope.run();
        } finally {
            chromeDepth--;
        }
    }

    /// The pipeline a gui quad binds: inside chrome, the vanilla textured pipeline is replaced
    /// by the dark or light themed one.
    public static RenderPipeline pipeline(RenderPipeline normal) {
        // Compared by identity, so only that exact pipeline instance is replaced.
        if (chromeDepth != 0 && normal == RenderPipelines.GUI_TEXTURED) {
            return dark ? DARK_PIPELINE : LIGHT_PIPELINE;
        }
        return normal;
    }

    /// Runs the drawing as chrome with the machine's stored appearance when the screen is a
    /// machine screen, restoring the previous appearance afterwards; otherwise just runs it.
    public static void drawOnMachineScreen(Screen screen, Runnable scope) {
        if (screen instanceof DfmScreen<?> machine) {
            // All three values are saved and then restored in finally; restoring through
            // setCustomRgb rebuilds the previous tints.
            boolean prevDark = dark;
            IconColor prevColor = icons;
            int prevCustom = customRgb;
            dark = GuiThemes.dark(machine.machinePos());
            icons = GuiThemes.icons(machine.machinePos());
            setCustomRgb(GuiThemes.customRgb(machine.machinePos()));
            try {
                chrome(scope);
            } finally {
                dark = prevDark;
                icons = prevColor;
                setCustomRgb(prevCustom);
            }
            return;
        }
        scope.run();
    }

    /// Darkens a chrome colour for the dark look: greyish colours drop to [#DARKNESS] of their
    /// brightness, strongly coloured ones keep theirs, with a smooth step in between.
    static int chromeColor(int argb) {
        if (!dark) return argb;

        int r = argb >> 16 & 0xff;
        int g = argb >> 8 & 0xff;
        int b = argb & 0xff;
        // Chroma as a fraction: 0 for any grey, 1 for a fully saturated colour such as 0xff0000.
        float intensity = (Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b))) / 255f;
        // 0 at chroma 0.12 or below and 1 at 0.35 or above (0.12 + 0.23), linear in between.
        float lift = Math.max(0f, Math.min(1f, (intensity - 0.12f) / 0.22999999f));
        // A smoothstep from 0.32 up to 1: grey 0x808080 becomes round(128 * 0.32) = 41 per
        // channel, while pure red is left as it is.
        float value = DARKNESS + 0.68f * lift * lift * (3f - 2f * lift);
        return argb & ~0xffffff | Math.round(r * value) << 16 | Math.round(g * value) << 8 | Math.round(b * value);
    }

    /// Scales each channel by [#DARKNESS] in the dark look, keeping alpha.
    static int gray(int argb) {
        if (!dark) return argb;

        // E.g. LIGHT_PANEL 0xffbebebe gives round(190 * 0.32) = 61 = 0x3d, which is DARK_PANEL.
        int r = Math.round((argb >> 16 & 0xff) * DARKNESS);
        int g = Math.round((argb >> 8 & 0xff) * DARKNESS);
        int b = Math.round((argb & 0xff) * DARKNESS);
        return argb & ~0xffffff | r << 16 | g << 8 | b;
    }

    /// Section heading.
    static int title() {
        return dark ? 0xffd0d0d0 : DfmScreen.TITLE;
    }

    /// A topic name inside a section.
    static int heading() {
        return dark ? 0xffffffff : DfmScreen.HEADING;
    }

    /// Muted description text.
    static int subheading() {
        return dark ? 0xff9a9a9a : DfmScreen.SUBHEADING;
    }
}
