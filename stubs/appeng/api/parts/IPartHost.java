// Stand-in for AE2's appeng.api.parts.IPartHost (integration API), written from the mod's callers.
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

/** A block entity holding parts: one per side, one in the centre (null side), and facades. */
public interface IPartHost {
    /** The part on {@code side} (the centre for null), or null. */
    IPart getPart(Direction side);

    IFacadeContainer getFacadeContainer();

    /** Places the item's part on {@code side} (the centre for null); gives the part, or null when it cannot go there. */
    IPart addPart(IPartItem<?> partItem, Direction side, Player player);
}
