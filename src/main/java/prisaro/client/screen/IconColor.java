package prisaro.client.screen;

import prisaro.PrisaRo;

import java.util.Locale;

import net.minecraft.resources.Identifier;

/**
 * The accent colour of the miner's screens: icon tint, screen text, glass gradient and
 * energy texture. CUSTOM follows the colour chosen in {@link GuiTheme}.
 */
public enum IconColor {
    /**
     * Arguments are preview, screen text, lit volume, energy sheet name, then glass top, bottom
     * and rim. The first three are ARGB; the glass colours have no alpha byte.
     */
    BLUE(0xFF20C8D1, 0xFF52D9DB, 0xFF52D9DB,
            "energy_shimmer_sheet",
            0x14243A, 0x1F3852, 0x0F1A2B),
    PURPLE(0xFF9366DE, 0xFFB592FF, 0xFF9366DE,
            "energy_shimmer_sheet_purple",
            0x1E1430, 0x2E1F4A, 0x170F24),
    /**
     * Follows the custom accent colour; uses the neutral energy texture, which is always
     * drawn tinted.
     */
    CUSTOM(0xFFEF8B32, 0xFF52D9DB, 0xFF52D9DB,
            "energy_shimmer_sheet_neutral",
            0x14243A, 0x1F3852, 0x0F1A2B);

    /** Icon screen, swatch and terminal. */
    private final int preview;
    /** Screen text colour. */
    private final int screenText;
    /** Colour of lit volume segments. */
    private final int volumeLit;
    /** The animated energy texture. */
    private final Identifier energySheet;
    /** The glass: top and bottom of the gradient, and its rim. */
    private final int glassTop;
    private final int glassBottom;
    private final int glassRim;

    IconColor(final int preview, final int screenText, final int volumeLit,
              final String energySheet, final int glassTop, final int glassBottom, final int glassRim) {
        this.preview = preview;
        this.screenText = screenText;
        this.volumeLit = volumeLit;
        // For example, "energy_shimmer_sheet" becomes textures/gui/energy/energy_shimmer_sheet.png
        // in the mod's namespace.
        this.energySheet = PrisaRo.id("textures/gui/energy/" + energySheet + ".png");
        this.glassTop = glassTop;
        this.glassBottom = glassBottom;
        this.glassRim = glassRim;
    }

    /** The lower-case name, used as the stored id. */
    public String id() {
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * An unknown or null id falls back to BLUE instead of failing.
     */
    static IconColor byId(final String id) {
        for (final IconColor accent : values()) {
            if (accent.id().equals(id)) {
                return accent;
            }
        }
        return BLUE;
    }

    int preview() {
        // CUSTOM's stored preview, text, lit volume and glass values are never returned. Its
        // getters read GuiTheme or the custom tint instead.
        return this == CUSTOM ? this.iconTint() : this.preview;
    }

    /** The opaque tint for icons; CUSTOM uses the chosen custom colour. */
    int iconTint() {
        return switch (this) {
            case BLUE -> 0xFF45E5E9;
            case PURPLE -> 0xFFC6A5FF;
            // The OR forces full alpha, whatever the top byte of the custom colour holds.
            case CUSTOM -> 0xFF000000 | GuiTheme.customRgb();
        };
    }

    int screenText() {
        return this == CUSTOM ? GuiTheme.customText() : this.screenText;
    }

    int volumeLit() {
        return this == CUSTOM ? this.iconTint() : this.volumeLit;
    }

    int glassTop() {
        return this == CUSTOM ? GuiTheme.customTop() : this.glassTop;
    }

    int glassBottom() {
        return this == CUSTOM ? GuiTheme.customBottom() : this.glassBottom;
    }

    int glassRim() {
        return this == CUSTOM ? GuiTheme.customRim() : this.glassRim;
    }

    /** The terminal colour for this accent — see {@link ThemeAccent#terminal}. */
    public int terminalRgb(final int customRgb) {
        // The alpha byte is stripped, so ThemeAccent.terminal always receives a plain RGB value.
        return ThemeAccent.terminal(this == CUSTOM ? customRgb & 0xFFFFFF : this.iconTint() & 0xFFFFFF);
    }

    /**
     * The tint for the energy texture: the opaque custom colour for CUSTOM, white (no
     * tint) otherwise.
     */
    public int energyTint(final int customRgb) {
        // White leaves the texture unchanged. For example, custom 0x3366CC gives 0xFF3366CC.
        return this == CUSTOM ? 0xFF000000 | customRgb : 0xFFFFFFFF;
    }

    int energyTint() {
        return this.energyTint(GuiTheme.customRgb());
    }

    public Identifier energySheet() {
        return this.energySheet;
    }
}
