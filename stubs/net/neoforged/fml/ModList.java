// Stand-in for FML's net.neoforged.fml.ModList (host API), written from the mod's callers.
package net.neoforged.fml;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The loaded mods. The launcher adds the containers it built; the system property
 * {@value #EXTRA_MODS_PROPERTY} (comma-separated mod ids) names further mods reported as loaded,
 * so code for another mod can run against that mod's stand-in API.
 */
public final class ModList {
    public static final String EXTRA_MODS_PROPERTY = "host.extraMods";
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> containers = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public synchronized void add(ModContainer container) {
        containers.put(container.getModId(), container);
    }

    public synchronized boolean isLoaded(String modId) {
        return containers.containsKey(modId)
                || Arrays.stream(System.getProperty(EXTRA_MODS_PROPERTY, "").split(","))
                        .map(String::trim)
                        .anyMatch(modId::equals);
    }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(containers.get(modId));
    }
}
