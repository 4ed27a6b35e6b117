// Stand-in for Minecraft's net.minecraft.resources.ResourceKey (host API), written from the mod's callers.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import net.minecraft.core.Registry;

/** The key of an entry in a registry: the registry's id plus the entry's id. Interned, so == works. */
public final class ResourceKey<T> {
    /**
     * This stub interns keys in a plain ConcurrentHashMap, so every key ever created stays
     * reachable. Minecraft's ResourceKey holds its interned values weakly, so unused keys can be
     * collected.
     */
    private static final ConcurrentMap<Ids, ResourceKey<?>> VALUES = new ConcurrentHashMap<>();
    private static final Identifier ROOT = Identifier.withDefaultNamespace("root");

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    public static <T> Codec<ResourceKey<T>> codec(ResourceKey<? extends Registry<T>> registry) {
        return Identifier.CODEC.xmap(id -> create(registry, id), ResourceKey::identifier);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier id) {
        return create(registry.identifier, id);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier id) {
        return create(ROOT, id);
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> create(Identifier registryName, Identifier id) {
        return (ResourceKey<T>) VALUES.computeIfAbsent(new Ids(registryName, id), k -> new ResourceKey<>(registryName, id));
    }

    private record Ids(Identifier registryName, Identifier identifier) {
    }

    public Identifier identifier() {
        return identifier;
    }

    public Identifier registry() {
        return registryName;
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registry) {
        return registryName.equals(registry.identifier());
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
