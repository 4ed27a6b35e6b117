package prisaro.compat.ae2;

import appeng.api.parts.IFacadePart;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Reads the ME part or facade that an adjacent part host shows toward a machine.
 */
public final class Ae2Parts {

    private Ae2Parts() {}

    /** The {@link ItemStack} of what attaches over {@code towardMachine}, else empty. */
    public static ItemStack facing(BlockEntity be, Direction towardMachine) {

        if (be instanceof IPartHost host) {
            // Looks for a part on the face toward the machine first.
            IPart part = host.getPart(towardMachine);
            IFacadePart facade = host.getFacadeContainer().getFacade(towardMachine);

            if (part == null && facade == null) {
                part = host.getPart(null); // fall back to the centre cable
            }

            // A part on the face wins over a facade; a facade on that face covers the centre cable.
            if (part != null) {
                return new ItemStack(part.getPartItem());
            }

            // A facade is only reached when the host has no part on that face.
            return facade != null ? facade.getItemStack() : ItemStack.EMPTY;
        }

        return ItemStack.EMPTY;
    }
}
