// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager (host API), written from the mod's callers.
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

/** The files of the loaded packs, by id ({@code namespace:path/inside/the/namespace.ext}). */
public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** Every file under the folder {@code path} whose id passes the filter. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);
}
