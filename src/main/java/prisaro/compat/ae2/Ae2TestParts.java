package prisaro.compat.ae2;

import appeng.api.parts.IPartItem;
import appeng.api.parts.PartHelper;
import appeng.api.util.AEColor;
import appeng.core.definitions.AEParts;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

/**
 * Helpers that place Applied Energistics cable parts for test scenes.
 */
public final class Ae2TestParts {

    private Ae2TestParts() {}

    /** A transparent-colour glass cable centered in {@code pos}. */
    public static void cable(ServerLevel level, BlockPos pos) {
        // A null side places the cable in the host's centre slot.
        PartHelper.setPart(level, pos, null, null, (IPartItem<?>) AEParts.GLASS_CABLE.item(AEColor.TRANSPARENT));
    }

    /** A glass cable with a quartz fiber attached on {@code side}. */
    public static void cableWithFiber(ServerLevel level, BlockPos pos, Direction side) {
        // The cable goes in first, so the fiber attaches to the same part host on the given side.
        cable(level, pos);
        PartHelper.setPart(level, pos, side, null, (IPartItem<?>) AEParts.QUARTZ_FIBER.get());
    }
}
