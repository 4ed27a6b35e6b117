// Stand-in for Minecraft's net.minecraft.core.WritableRegistry (host API), written from the mod's callers.
package net.minecraft.core;

import java.util.List;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

/** A registry that can be filled; the launcher binds tags and data maps loaded from data packs here. */
public interface WritableRegistry<T> extends Registry<T> {
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    /** Replaces all tags of this registry with the given contents. */
    void bindTags(Map<TagKey<T>, List<Holder<T>>> tags);

    /** Replaces the values of one data map. */
    <A> void bindDataMap(DataMapType<T, A> type, Map<ResourceKey<T>, A> values);
}
