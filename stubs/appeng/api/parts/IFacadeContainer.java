// Stand-in for AE2's appeng.api.parts.IFacadeContainer (integration API), written from the mod's callers.
package appeng.api.parts;

import net.minecraft.core.Direction;

/** The facades of a part host, one per side. */
public interface IFacadeContainer {
    /** The facade on {@code side}, or null. */
    IFacadePart getFacade(Direction side);
}
