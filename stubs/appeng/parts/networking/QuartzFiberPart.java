// Stand-in for AE2's appeng.parts.networking.QuartzFiberPart (integration API), written from the mod's callers.
package appeng.parts.networking;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;

/** A quartz fiber: a part that carries power to what it faces. */
public class QuartzFiberPart implements IPart {
    private final IPartItem<?> partItem;

    public QuartzFiberPart(IPartItem<?> partItem) {
        this.partItem = partItem;
    }

    @Override
    public IPartItem<?> getPartItem() {
        return partItem;
    }
}
