package prisaro.client.screen;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/**
 * The Theme settings window - a {@link DfmScreen.Window} child of an open GUI. It offers the light/dark
 * choice, the icon-colour swatch grid, whether the selected colours apply everywhere or only to this
 * machine, and, where the screen has sound, the volume row.
 *
 * Client-only. Preferences are kept through {@link GuiThemes}.
 */
final class ThemeWindow extends DfmScreen.Window {
	private static final String THEME = "gui.prisaro.theme.";

	// Layout sub-constants: fixed offsets inside the window for each labelled block.
	private static final int INSET = 10, GAP = 4, CHOICE_HEIGHT = 22;
	private static final int SCREEN_Y = 32, ICONS_Y = 70, APPLY_Y = 129;
	private static final int VOLUME_LABEL_Y = 151, VOLUME_Y = 163;
	private static final int STEPS = 10, SEGMENT_W = 8, SEGMENT_H = 8, SEGMENT_GAP = 1, VOLUME_OFF = 0xFF1E2631;

	private final CustomColorWindow colorPicker;

	ThemeWindow(DfmScreen<?> screen) {
		super(screen, "theme", 200);
		colorPicker = new CustomColorWindow(screen);
	}

	@Override
	public Component title() {
		return Component.translatable("gui.prisaro.theme");
	}

	private boolean hasSound() {
		return !(screen instanceof TankScreen); // the tank screen has no sound settings
	}

	@Override
	public int height() {
		// The extra 30 pixels hold the volume label, the slider row and its gap. VOLUME_LABEL_Y
		// starts exactly at 151.
		return hasSound() ? 181 : 151; // volume block (label + slider + gap) only where there is sound
	}

	@Override
	protected void render(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
		var pos = screen.machinePos();

		screen.text(g, Component.translatable("gui.prisaro.theme.color"), x + INSET, y + SCREEN_Y - 12, GuiTheme.heading());
		// With a 200-wide window this is (200 - 20 - 4) / 2 = 88 pixels per half-row.
		int rowW = (width - 2 * INSET - GAP) / 2;
		boolean dark = GuiThemes.dark(pos);
		choice(g, x + INSET, y + SCREEN_Y, rowW, GuiTheme.LIGHT_PANEL, !dark, "light", mouseX, mouseY, () -> GuiThemes.choose(pos, false));
		choice(g, x + INSET + rowW + GAP, y + SCREEN_Y, rowW, GuiTheme.DARK_PANEL, dark, "dark", mouseX, mouseY, () -> GuiThemes.choose(pos, true));
		// Icon-colour swatch grid, two per row; the custom entry spans the full row and opens the
		// colour picker instead of choosing directly.
		screen.text(g, Component.translatable("gui.prisaro.theme.accent"), x + INSET, y + ICONS_Y - 12, GuiTheme.heading());
		IconColor icons = GuiThemes.icons(pos);
		IconColor[] palette = IconColor.values();
		int cell = (width - 2 * INSET - GAP) / 2;
		for (var palIcons : palette) {
			// Placement follows IconColor declaration order: the column is ordinal % 2 and the row
			// is ordinal / 2 at 26 pixels, a 22-pixel button plus a 4-pixel gap. Reordering the
			// enum moves the swatches.
			int cx = x + INSET + (palIcons.ordinal() % 2) * (cell + GAP), cy = y + ICONS_Y + (palIcons.ordinal() / 2) * 26;
			int w = palIcons == IconColor.CUSTOM ? width - 2 * INSET : cell;
			// The action captures pos and palIcons from this render pass, so a click applies to
			// the machine that was shown when the button was drawn.
			choice(g, cx, cy, w, palIcons.preview(), palIcons == icons, palIcons.id(), mouseX, mouseY, () -> {
				if (palIcons == IconColor.CUSTOM) colorPicker.open();
				else GuiThemes.chooseAccent(pos, palIcons);
			});
		}

		// Apply theming mode - the shared global switch, or just this machine.
		boolean all = GuiThemes.applyToAll();
		// The switch is 31 by 14 pixels and sits flush with the right inset. The label is fitted
		// to end 4 pixels before it.
		int swX = x + width - INSET - ButtonArt.SWITCH_WIDTH;
		screen.fitted(g, Component.translatable("gui.prisaro.theme.apply_all.label"),
				x + INSET, y + APPLY_Y + 3,
				swX - 4 - (x + INSET), GuiTheme.heading(), 1, false);
		ButtonArt.drawSwitch(g, swX, y + APPLY_Y, all, screen.hovered(swX, y + APPLY_Y, ButtonArt.SWITCH_WIDTH, ButtonArt.SWITCH_HEIGHT, mouseX, mouseY));
		// The action flips the value of all that was read during this render.
		screen.buttonHotspot(swX, y + APPLY_Y, ButtonArt.SWITCH_WIDTH, ButtonArt.SWITCH_HEIGHT, () -> { GuiThemes.setApplyToAll(pos, !all); return -1; }, null, () -> List.of(
				Component.translatable("gui.prisaro.theme.apply_all", MachineText.onOff(all)),
				Component.translatable(THEME + (all ? "apply_all.on" : "apply_all.off")).withStyle(ChatFormatting.GRAY)));

		// Volume - 0..100 in 10% steps, 0 shown as mute. A screen without sound leaves the row out.
		if (hasSound()) volume(g, x, y, mouseX, mouseY);
	}

	/** Caption line for a window label block. */
	private void label(GuiGraphicsExtractor g, int x, int y, Component text) {
		screen.fitted(g, text, x + 6, y, width - 12, GuiTheme.subheading(), 1, true);
	}

	/** Volume row: a label line with the value folded in, then a centered [-][segments][+] row
	 *  where the lit prefix of the bar is the current level. */
	private void volume(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
		var pos = screen.machinePos();
		int volume = GuiThemes.volume(pos);
		var amount = volume == 0 ? Component.translatable(THEME + "volume.mute") : Component.literal(volume + "%");
		label(g, x, y + VOLUME_LABEL_Y, Component.translatable(THEME + "volume", amount));
		// With the constants above, barW = 10 * 8 + 9 * 1 = 89 and rowW = 10 + 4 + 89 + 4 + 10 =
		// 117, centred in the window.
		int barW = STEPS * SEGMENT_W + (STEPS - 1) * SEGMENT_GAP, rowW = DfmScreen.SMALL_BUTTON + GAP + barW + GAP + DfmScreen.SMALL_BUTTON, bx = x + (width - rowW) / 2;
		int by = y + VOLUME_Y + 1;
		List<Component> help = List.of(
				Component.translatable(THEME + "volume", amount),
				Component.translatable(THEME + "volume.help").withStyle(ChatFormatting.GRAY));
		// This button is drawn enabled only above 0. It moves by STEPS percentage points, which is
		// one segment while STEPS is 10.
		screen.imageButton(g, bx, y + VOLUME_Y, DfmScreen.SMALL_BUTTON, GuiIcon.MINUS, volume > 0, false, mouseX, mouseY,
				() -> { GuiThemes.setVolume(pos, volume - STEPS); return -1; }, null, () -> help);
		int lit = GuiTheme.icons().volumeLit();
		for (int i = 0; i < STEPS; i++) {
			// Segments stand for 10, 20, ... 100, and a segment is lit when its step is at or
			// below the volume. At 30, the first three are lit.
			int sx = bx + DfmScreen.SMALL_BUTTON + GAP + i * (SEGMENT_W + SEGMENT_GAP), step = (i + 1) * 100 / STEPS;
			g.fill(sx, by, sx + SEGMENT_W, by + SEGMENT_H, step <= volume ? lit : VOLUME_OFF);
			// Each segment sets its level; clicking the lowest segment again while at that level mutes.
			screen.hotspot(sx, by, SEGMENT_W, SEGMENT_H, () -> {
				// With the literal 10, clicking the first segment at 10% gives 0. At 20% the same
				// click gives 10.
				GuiThemes.setVolume(pos, step == volume && step == 10 ? 0 : step); return -1; },
					null, () -> help, 0);
		}
		screen.imageButton(g, bx + DfmScreen.SMALL_BUTTON + GAP + barW + GAP, y + VOLUME_Y, DfmScreen.SMALL_BUTTON, GuiIcon.PLUS, volume < 100, false, mouseX, mouseY,
				() -> { GuiThemes.setVolume(pos, volume + STEPS); return -1; }, null, () -> help);
	}

	/** One theme-choice button (swatch + name). The selected choice is drawn pressed and carries a
	 *  check mark over its swatch. */
	private void choice(GuiGraphicsExtractor g, int x, int y, int w, int swatch, boolean chosen,
			String name, int mouseX, int mouseY, Runnable action) {
		ButtonArt.draw(g, x, y, w, CHOICE_HEIGHT, true, screen.hovered(x, y, w, CHOICE_HEIGHT, mouseX, mouseY), chosen);
		// The dark square is a 1-pixel border around the 14x14 swatch, and the check sprite covers
		// the same 14x14 area.
		g.fill(x + 3, y + 3, x + 19, y + 19, 0xFF1A1A1A);
		g.fill(x + 4, y + 4, x + 18, y + 18, swatch);
		if (chosen) g.blitSprite(RenderPipelines.GUI_TEXTURED, DfmScreen.CHECK, x + 4, y + 4, 14, 14);
		var label = Component.translatable(THEME + name);
		// The label starts past the 22-pixel swatch area and keeps 3 pixels of right padding.
		screen.fitted(g, label, x + 22, y + 7, w - 25, -1, 1, false);
		screen.buttonHotspot(x, y, w, CHOICE_HEIGHT, () -> { action.run(); return -1; }, null, () -> List.of(label));
	}
}
