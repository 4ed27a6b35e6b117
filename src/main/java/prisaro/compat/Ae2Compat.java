package prisaro.compat;

import prisaro.compat.ae2.Ae2Parts;
import prisaro.compat.ae2.Ae2Power;
import prisaro.machine.transfer.EnergyStore;

import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;

/**
 * The single door between DFM and Applied Energistics 2. Every AE2 class use lives inside
 * {@code compat/ae2/} and is only reached from behind a {@code loaded()} check in this file, so
 * no AE2 class is loaded unless AE2 is present.
 */
public final class Ae2Compat {
	public static final String MOD_ID = "ae2";

	/**
	 * This stays null until the first loaded() call, and the answer is then fixed for the session.
	 */
	private static Boolean loaded;

	private Ae2Compat() {
	}

	/** Whether AE2 is present; looked up once and cached. */
	public static boolean loaded() {
		if (loaded == null) loaded = ModList.get().isLoaded(MOD_ID);
		return loaded;
	}

	/** Registers AE2-only hooks on the mod bus - no-op if AE2 isn't loaded. */
	public static void register(IEventBus modBus) {
		if (loaded()) {
			Ae2Power.register(modBus);
		}
	}

	/**
	 * Pulls AE2 power into {@code be} - no-op if AE2 isn't loaded.
	 *
	 * @param input resolves the machine's energy input for a given side
	 */
	public static void pull(BlockEntity be, Function<Direction, EnergyStore> input) {
		// Ae2Power is referenced only inside this branch, so its class is not loaded while AE2 is
		// absent.
		if (loaded()) Ae2Power.pull(be, input);
	}

	/** The AE2 part on {@code be} facing toward the machine. Returns {@link ItemStack#EMPTY}
	 *  when AE2 is absent or {@code be} is null. */
	public static ItemStack partFacing(BlockEntity be, Direction towardMachine) {
		// The short-circuit keeps a null be, or a missing AE2, from ever reaching Ae2Parts.
		return loaded() && be != null ? Ae2Parts.facing(be, towardMachine) : ItemStack.EMPTY;
	}

	/** Releases whatever AE2 power state is held for {@code be}. No-op if AE2 isn't loaded. */
	public static void release(BlockEntity be) {
		if (loaded()) Ae2Power.release(be);
	}
}
