// Stand-in for AE2's appeng.items.parts.PartItem (the items of AE2's parts), written for the stand-in AE2 content.
package appeng.items.parts;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;

import java.util.function.Function;

import net.minecraft.world.item.Item;

/** An item that makes its part when placed on a part host. */
public class PartItem<P extends IPart> extends Item implements IPartItem<P> {
    private final Function<IPartItem<P>, P> factory;

    public PartItem(Properties properties, Function<IPartItem<P>, P> factory) {
        super(properties);
        this.factory = factory;
    }

    @Override
    public P createPart() {
        return factory.apply(this);
    }
}
