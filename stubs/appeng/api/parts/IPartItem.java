// Stand-in for AE2's appeng.api.parts.IPartItem (integration API), written from the mod's callers.
package appeng.api.parts;

import net.minecraft.world.level.ItemLike;

/** The item of a part, which places the part on a part host. */
public interface IPartItem<P extends IPart> extends ItemLike {
    /** A new part of this item, to go on a part host. */
    P createPart();
}
