// Stand-in for AE2's appeng.api.parts.IFacadePart (integration API), written from the mod's callers.
package appeng.api.parts;

import net.minecraft.world.item.ItemStack;

/** A facade covering one side of a part host. */
public interface IFacadePart {
    ItemStack getItemStack();
}
