// Stand-in for AE2's appeng.api.parts.PartHelper (integration API), written from the mod's callers.
package appeng.api.parts;

import appeng.core.AEContent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/** Places parts in the world. */
public final class PartHelper {
    private PartHelper() {}

    /**
     * Places the part on the part host at {@code pos}, first putting a cable bus in an empty place; null when there is
     * no host there or the part does not fit.
     */
    public static IPart setPart(ServerLevel level, BlockPos pos, Direction side, Player player, IPartItem<?> partItem) {
        if (level.getBlockState(pos).isAir()) level.setBlockAndUpdate(pos, AEContent.CABLE_BUS.defaultBlockState());
        return level.getBlockEntity(pos) instanceof IPartHost host ? host.addPart(partItem, side, player) : null;
    }
}
