// Stand-in for NeoForge's net.neoforged.neoforge.registries.datamaps.DataMapType, written from the mod's callers.
package net.neoforged.neoforge.registries.datamaps;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * A data map: values of type T attached to entries of registry R, loaded from
 * data/&lt;namespace&gt;/data_maps/&lt;registry&gt;/&lt;path&gt;.json and read through Holder.getData.
 */
public final class DataMapType<R, T> {
    private final ResourceKey<Registry<R>> registryKey;
    private final Identifier id;
    private final Codec<T> codec;

    private DataMapType(ResourceKey<Registry<R>> registryKey, Identifier id, Codec<T> codec) {
        this.registryKey = registryKey;
        this.id = id;
        this.codec = codec;
    }

    public static <T, R> Builder<T, R> builder(Identifier id, ResourceKey<Registry<R>> registry, Codec<T> codec) {
        return new Builder<>(id, registry, codec);
    }

    public ResourceKey<Registry<R>> registryKey() {
        return registryKey;
    }

    public Identifier id() {
        return id;
    }

    public Codec<T> codec() {
        return codec;
    }

    @Override
    public String toString() {
        return "DataMapType[" + registryKey.identifier() + " / " + id + "]";
    }

    public static final class Builder<T, R> {
        private final Identifier id;
        private final ResourceKey<Registry<R>> registryKey;
        private final Codec<T> codec;

        private Builder(Identifier id, ResourceKey<Registry<R>> registryKey, Codec<T> codec) {
            this.id = id;
            this.registryKey = registryKey;
            this.codec = codec;
        }

        /** Marks the map as sent to clients; there is no network here, so nothing changes. */
        public Builder<T, R> synced(Codec<T> networkCodec, boolean mandatory) {
            return this;
        }

        public DataMapType<R, T> build() {
            return new DataMapType<>(registryKey, id, codec);
        }
    }
}
