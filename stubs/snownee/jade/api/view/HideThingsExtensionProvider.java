// Stand-in for Jade's snownee.jade.api.view.HideThingsExtensionProvider (integration API), written from the mod's callers.
package snownee.jade.api.view;

import snownee.jade.api.BlockAccessor;

import java.util.List;

import net.minecraft.resources.Identifier;

/** A provider with no groups: registered for a storage kind, it hides Jade's own display of it. */
public final class HideThingsExtensionProvider<T> implements IServerExtensionProvider<T> {
    private static final HideThingsExtensionProvider<?> INSTANCE = new HideThingsExtensionProvider<>();
    private static final Identifier UID = Identifier.fromNamespaceAndPath("jade", "hide_things");

    private HideThingsExtensionProvider() {}

    @SuppressWarnings("unchecked")
    public static <T> HideThingsExtensionProvider<T> instance() {
        return (HideThingsExtensionProvider<T>) INSTANCE;
    }

    @Override
    public List<ViewGroup<T>> getGroups(BlockAccessor accessor) {
        return List.of();
    }

    @Override
    public Identifier getUid() {
        return UID;
    }
}
