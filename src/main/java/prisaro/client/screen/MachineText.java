/*
 * Turns a machine's synced data tag into display text for its screens: a status line, an on/off
 * word, redstone control, an energy line and an energy tooltip. Every reader falls back to an
 * empty string or zero when a key is missing, so a partial tag still yields text.
 */
package prisaro.client.screen;

import prisaro.machine.RedstoneMode;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * Status and energy text shared by the machine screens.
 */
final class MachineText {
	private MachineText() {
	}

	static Component onOff(boolean on) {
		return Component.translatable(on ? "gui.prisaro.on" : "gui.prisaro.off");
	}

	static Component status(CompoundTag data) {
		return Component.translatable("gui.prisaro.status." + data.getStringOr("status", ""));
	}

	/**
	 * The status line, colored by state: screen text while running, red while
	 * stopped, amber otherwise.
	 */
	static Component statusLine(CompoundTag data) {
		// A status of "output_blocked", "redstone_halt" or "no_energy" gets the error color, and
		// any other or missing status gets the warning color.
		int color = switch (data.getStringOr("status", "")) {
			case "running" -> DfmScreen.screenText();
			case "output_blocked" -> DfmScreen.SCREEN_ERROR;
			case "redstone_halt", "no_energy" -> DfmScreen.SCREEN_ERROR;
			default -> DfmScreen.SCREEN_WARN;
		};
		// copy() gives a mutable component to color, and the mask keeps only the low 24 RGB bits
		// of the color.
		return status(data).copy().withColor(color & 0xffffff);
	}

	static Component redstone(CompoundTag data) {
		return Component.translatable(
			"gui.prisaro.redstone_control",
			Component.translatable(RedstoneMode.byName(data.getStringOr("redstone_mode", "")).translationKey())
		);
	}

	/** The FE line on its own. */
	static Component energyLine(CompoundTag data) {
		return Component.translatable(
			"gui.prisaro.energy",
			DfmScreen.fe(data.getLongOr("fe", 0L)),
			DfmScreen.fe(Math.max(1L, data.getLongOr("fe_capacity", 0L)))
		);
	}

	static List<Component> energyTooltip(CompoundTag data) {
		return List.of(
			energyLine(data),
			Component.translatable("gui.prisaro.power_limit", DfmScreen.fe(data.getLongOr("power", 0L)) + "/t")
		);
	}
}
