// Stand-in for Jade's snownee.jade.api.view.IServerExtensionProvider (integration API), written from the mod's callers.
package snownee.jade.api.view;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IJadeProvider;

import java.util.List;

/** Gives the contents Jade shows for a storage kind (items, energy...) of the looked-at block entity. */
public interface IServerExtensionProvider<T> extends IJadeProvider {
    List<ViewGroup<T>> getGroups(BlockAccessor accessor);
}
