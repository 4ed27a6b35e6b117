/*
 * Lets a sneaking player who holds a fluid-carrying item, other than a tank item, still use a
 * dimensional tank block on right-click.
 */
package prisaro.tank;

import net.minecraft.util.TriState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.transfer.access.ItemAccess;

public final class TankInteraction {
    private TankInteraction() {}

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getEntity().isSecondaryUseActive()
                && event.getLevel().getBlockState(event.getPos()).getBlock() instanceof DimensionalTankBlock
                && !event.getItemStack().isEmpty()
                && ItemAccess.forStack(event.getItemStack()).getCapability(Capabilities.Fluid.ITEM) != null
                && !(event.getItemStack().getItem() instanceof DimensionalTankItem)) {
            // Sneaking normally skips block use in favour of the held item; TRUE makes the block's
            // interaction run anyway.
            event.setUseBlock(TriState.TRUE);
        }
    }
}
