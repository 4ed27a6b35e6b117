// Stand-in for AE2's appeng.api.networking.GridHelper (integration API), written from the mod's callers.
package appeng.api.networking;

/** Makes grid nodes for other mods' blocks. */
public final class GridHelper {
    private GridHelper() {}

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<T> listener) {
        return new IManagedGridNode(owner, node -> listener.onSaveChanges(owner, node));
    }
}
