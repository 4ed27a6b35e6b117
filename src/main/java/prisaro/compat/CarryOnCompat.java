package prisaro.compat;

import prisaro.content.DfmStateProperties;
import prisaro.miner.block.MinerPartBlock;

import net.minecraft.world.InteractionResult;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * The single door between DFM and Carry On - the same shape as {@link Ae2Compat}. Carry On picks up
 * blocks on an empty-handed shift-right-click; a formed miner part runs its own action instead.
 */
public final class CarryOnCompat {
	private static Boolean loaded;

	private CarryOnCompat() {
	}

	/**
	 * When Carry On is loaded, forwards an empty-handed shift-right-click on a formed
	 * {@link MinerPartBlock} to the part's own use handler and cancels the event, so the part is not
	 * carried off.
	 */
	public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
		// The mod lookup happens once, on the first click, as in Ae2Compat.
		if (loaded == null) loaded = ModList.get().isLoaded("carryon");
		var player = event.getEntity();
		// Events already cancelled by another handler are left alone. Both hands must be empty,
		// matching Carry On's pickup gesture.
		if (!loaded || event.isCanceled() || !player.isShiftKeyDown()
				|| !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty()) return;
		var state = event.getLevel().getBlockState(event.getPos());
		// Unformed parts fall through, so Carry On can still pick them up.
		if (!(state.getBlock() instanceof MinerPartBlock) || !state.getValue(DfmStateProperties.FORMED)) return;
		var result = state.useWithoutItem(event.getLevel(), player, event.getHitVec());
		// A non-consuming result is reported as SUCCESS so the cancelled click still counts as
		// handled.
		event.setCancellationResult(result.consumesAction() ? result : InteractionResult.SUCCESS);
		event.setCanceled(true);
	}
}
