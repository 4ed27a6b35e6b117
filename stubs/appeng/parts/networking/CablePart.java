// Stand-in for AE2's appeng.parts.networking.CablePart (an ME cable), written for the stand-in AE2 content.
package appeng.parts.networking;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;

/** An ME cable: it sits in the centre of a cable bus and connects the bus's node on every side. */
public class CablePart implements IPart {
    private final IPartItem<?> partItem;

    public CablePart(IPartItem<?> partItem) {
        this.partItem = partItem;
    }

    @Override
    public IPartItem<?> getPartItem() {
        return partItem;
    }
}
