/*
 * Defines two pop-up windows built on DfmScreen.Window, which hand their drawing to the owning
 * screen's helpers. One window wraps a single WindowSlot for the efficiency upgrade and shows
 * whether it is installed. The other is a read-only text window whose lines come from a supplier.
 * That supplier is called both for height and for rendering, so the window's size and contents
 * follow the current data.
 */
package prisaro.client.screen;

import prisaro.menu.WindowSlot;
import prisaro.registry.DfmItems;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * The floating windows the machine screens put up.
 */
final class MachineWindows {
	private MachineWindows() {
	}

	/** The one upgrade window: chrome around the single efficiency-upgrade slot. */
	static final class UpgradeWindow extends DfmScreen.Window {
		private final WindowSlot slot;

		UpgradeWindow(DfmScreen<?> screen, String label, WindowSlot slot) {
			super(screen, label, 156);
			this.slot = slot;
			// The same place(false, 0, 0) call runs again in onClose, so the slot is left in this
			// placement both when the window is built and after it closes.
			slot.place(false, 0, 0);
		}

		@Override
		public Component title() {
			return Component.translatable("gui.prisaro.upgrades");
		}

		@Override
		public int height() {
			return 60;
		}

		@Override
		protected void render(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
			// The upgrade counts as installed only when the slot holds the efficiency upgrade
			// item, so the count line reads either 1/1 or 0/1.
			boolean installed = slot.getItem().is(DfmItems.EFFICIENCY_UPGRADE.get());
			screen.innerScreen(g, x + 6, y + DfmScreen.WINDOW_BAR, 120, 36);
			screen.screenLines(g, List.of(
				Component.translatable("item.prisaro.efficiency_upgrade"),
				Component.translatable(installed
					? "gui.prisaro.upgrade.installed"
					: "gui.prisaro.upgrade.missing"),
				Component.translatable("gui.prisaro.upgrade.count", installed ? 1 : 0, 1)
			), x + 10, y + 22, 112, 10);
			screen.windowSlot(g, slot, DfmScreen.SlotKind.NORMAL, x + 131, y + 27,
				new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()), mouseX, mouseY);
		}

		@Override
		protected void onClose() {
			slot.place(false, 0, 0);
		}
	}

	/** A read-only information window: a title bar over lines recomputed each frame. */
	static final class InfoWindow extends DfmScreen.Window {
		private final Component title;
		private final Supplier<List<Component>> lines;

		InfoWindow(DfmScreen<?> screen, String label, Component title, Supplier<List<Component>> lines) {
			super(screen, label, 176);
			this.title = title;
			this.lines = lines;
		}

		@Override
		public Component title() {
			return title;
		}

		@Override
		public int height() {
			// Each line takes 10 pixels, so three lines give WINDOW_BAR + 30 + 14.
			return DfmScreen.WINDOW_BAR + lines.get().size() * 10 + 14;
		}

		@Override
		protected void render(GuiGraphicsExtractor g, int x, int y, int mouseX, int mouseY) {
			// Re-resolved every frame so the lines stay current.
			List<Component> shown = lines.get();
			// The inner panel is inset 6 on each side and padded 8 below the lines. The text
			// inside it is inset 10, which leaves 4 pixels between the text and the panel edge.
			screen.innerScreen(g, x + 6, y + DfmScreen.WINDOW_BAR, width - 12, shown.size() * 10 + 8);
			screen.screenLines(g, shown, x + 10, y + 23, width - 20, 10);
		}
	}
}
