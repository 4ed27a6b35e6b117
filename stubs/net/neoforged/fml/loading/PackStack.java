// Stand-in for the host's resource manager over several packs (Minecraft's multi-pack resource manager), written for the stand-in launcher.
package net.neoforged.fml.loading;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** Packs in order, the last on top: a file is read from the highest pack holding it; data maps read every pack's copy. */
final class PackStack implements ResourceManager {
    private final List<ResourceManager> packs;

    PackStack(List<ResourceManager> packs) {
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(Identifier id) {
        return getResourceStack(id).stream().reduce((lower, higher) -> higher);
    }

    /** Every pack's copy of the file, lowest pack first. */
    List<Resource> getResourceStack(Identifier id) {
        return packs.stream().flatMap(pack -> pack.getResource(id).stream()).toList();
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>(Comparator.comparing(Identifier::toString));
        packs.forEach(pack -> found.putAll(pack.listResources(path, filter)));
        return found;
    }
}
