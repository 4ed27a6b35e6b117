// Stand-in for AE2's appeng.api.networking.IGridNodeListener (integration API), written from the mod's callers.
package appeng.api.networking;

/** Told by AE2 when a node's state changed in a way its owner must save. */
@FunctionalInterface
public interface IGridNodeListener<T> {
    void onSaveChanges(T nodeOwner, IGridNode node);
}
