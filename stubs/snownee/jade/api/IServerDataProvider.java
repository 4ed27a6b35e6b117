// Stand-in for Jade's snownee.jade.api.IServerDataProvider (integration API), written from the mod's callers.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

/** Writes server-side data about the looked-at target into the tag Jade sends to the client. */
public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
