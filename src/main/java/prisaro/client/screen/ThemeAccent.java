package prisaro.client.screen;

/**
 * Derives the GUI accent tints from the selected {@link IconColor}. The theme colour supplies the
 * <em>hue</em>, saturation is capped and lightness is fixed per slot, so every picked colour becomes a
 * consistent, legible palette. Unused upgrade slots take the same hue at a much lower saturation.
 * The derived colours are cached until the selection read from {@link GuiTheme#icons()} changes.
 */
final class ThemeAccent {

	private ThemeAccent() {
	}

	// Default blue accent palette. A bandColor of -1 leaves band colours untouched.
	private static final int BLUE_FILL = 0xFF26858F;
	private static final int BLUE_TOP = 0xFF4D9BA3;
	private static final int BLUE_BOTTOM = 0xFF1E6069;
	private static final int BLUE_HOVER = 0xFF4AABB9;
	/**
	 * cachedRgb -1 means nothing has been derived yet, so the first accessor call always runs
	 * update.
	 */
	private static int cachedRgb = -1, fill = BLUE_FILL, top = BLUE_TOP, bottom = BLUE_BOTTOM,
			hover = BLUE_HOVER, bandColor = -1;

	// Selected marks and text use the user's bright theme colour, with saturation capped and
	// lightness clamped so light and dark colours stay readable as glyphs.
	private static final float TERMINAL_MIN_LUMINOSITY = 0.45f;
	private static final float TERMINAL_MAX_LUMINOSITY = 0.60f;
	private static final float TERMINAL_MAX_SATURATION = 0.80f;

	static int fill() {
		update();
		return fill;
	}

	static int top() {
		update();
		return top;
	}

	static int bottom() {
		update();
		return bottom;
	}

	static int hover() {
		update();
		return hover;
	}

	/**
	 * Recolours an unused upgrade slot: with the blue icon theme the colour is returned untouched;
	 * otherwise the slot takes the theme's hue at a low saturation, scaled from this slot's own lightness.
	 */
	static int band(int argb) {
		update();
		if (bandColor < 0) {
			return argb;
		}
		float[] slot = hsl(argb), theme = hsl(bandColor);
		if (theme[1] < 0.15f) { // near-grey theme - nothing chromatic to echo
			return (argb & 0xFF000000) | (hslToRgb(slot[0], slot[1], slot[2] * 0.9f) & 0x00FFFFFF);
		}
		// A theme saturation of 0.6 gives 0.33 here. The 0.42 cap applies from about 0.76 upward.
		float saturation = Math.min(0.42f, theme[1] * 0.55f); // still below the accent
		return (argb & 0xFF000000)
				| (hslToRgb(theme[0], saturation, slot[2] * 0.82f) & 0x00FFFFFF);
	}

	private static void update() {
		IconColor icons = GuiTheme.icons();
		// BLUE maps to -2 so it differs both from the initial cachedRgb of -1, which forces one
		// first pass, and from any masked colour, which is never negative.
		int rgb = icons == IconColor.BLUE ? -2 : icons.iconTint() & 0x00FFFFFF;
		if (rgb == cachedRgb) {
			return;
		}
		cachedRgb = rgb;
		if (rgb < 0) { // blue: the default palette
			fill = BLUE_FILL;
			top = BLUE_TOP;
			bottom = BLUE_BOTTOM;
			hover = BLUE_HOVER;
			bandColor = -1;
			return;
		}
		fill = withLightness(rgb, 0.36f);
		top = withLightness(rgb, 0.50f);
		bottom = withLightness(rgb, 0.24f);
		hover = withLightness(rgb, 0.58f);
		bandColor = rgb;
	}

	/** Bright, theme-coloured text for screens whose underlying panel is opaque terminal-black. */
	static int terminal(int rgb) {
		float[] hsl = hsl(rgb);
		// A lightness of 0.2 is raised to 0.45 and 0.9 is lowered to 0.60, so the hue survives
		// while the glyph stays readable.
		float saturation = Math.min(TERMINAL_MAX_SATURATION, hsl[1]);
		float luminosity = Math.max(
				TERMINAL_MIN_LUMINOSITY,
				Math.min(TERMINAL_MAX_LUMINOSITY, hsl[2]));
		// Alpha is stripped here, so callers get a 24-bit colour.
		return hslToRgb(hsl[0], saturation, luminosity) & 0x00FFFFFF;
	}

	/** The colour's hue, with saturation capped so a pure red doesn't blow out, at a set lightness. */
	private static int withLightness(int rgb, float lightness) {
		float[] hsl = hsl(rgb);
		return hslToRgb(hsl[0], Math.min(0.75f, hsl[1]), lightness);
	}

	private static float[] hsl(int rgb) {
		float r = ((rgb >> 16) & 0xFF) / 255f;
		float g = ((rgb >> 8) & 0xFF) / 255f;
		float b = (rgb & 0xFF) / 255f;
		float max = Math.max(r, Math.max(g, b));
		float min = Math.min(r, Math.min(g, b));
		float delta = max - min;
		float l = (max + min) / 2f;
		// Greys have delta 0 and take saturation 0. This also covers lightness 0 and 1, where the
		// divisor would be zero.
		float s = delta == 0f ? 0f : delta / (1f - Math.abs(2f * l - 1f));
		float h = 0f;
		if (delta != 0f) {
			if (max == r) {
				// Java's % keeps the sign, so this can be negative. The wrap after dividing by 6
				// brings it back into 0..1.
				h = ((g - b) / delta) % 6f;
			} else if (max == g) {
				h = (b - r) / delta + 2f;
			} else {
				h = (r - g) / delta + 4f;
			}
			h /= 6f;
			if (h < 0f) {
				h += 1f;
			}
		}
		return new float[] { h, s, l };
	}

	private static int hslToRgb(float h, float s, float l) {
		float c = (1f - Math.abs(2f * l - 1f)) * s;
		float hh = h * 6f;
		float x = c * (1f - Math.abs(hh % 2f - 1f));
		float rr, gg, bb;
		if (hh < 1f) {
			rr = c;
			gg = x;
			bb = 0f;
		} else if (hh < 2f) {
			rr = x;
			gg = c;
			bb = 0f;
		} else if (hh < 3f) {
			rr = 0f;
			gg = c;
			bb = x;
		} else if (hh < 4f) {
			rr = 0f;
			gg = x;
			bb = c;
		} else if (hh < 5f) {
			rr = x;
			gg = 0f;
			bb = c;
		} else {
			// Everything from hh 5 up lands here, including a hue of exactly 1, which gives x = 0
			// and the same red as hue 0.
			rr = c;
			gg = 0f;
			bb = x;
		}
		float m = l - c / 2f;
		return 0xFF000000 | (channel(rr + m) << 16) | (channel(gg + m) << 8) | channel(bb + m);
	}

	private static int channel(float v) {
		// The clamp comes before scaling, so float drift past 0 or 1 cannot spill into a
		// neighbouring channel.
		return Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
	}
}
