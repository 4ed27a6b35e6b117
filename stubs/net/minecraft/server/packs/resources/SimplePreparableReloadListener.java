// Stand-in for Minecraft's net.minecraft.server.packs.resources.SimplePreparableReloadListener (host API), written from the mod's callers.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

/** A reload in two steps: prepare reads the packs, apply installs the result. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    private static final ProfilerFiller PROFILER = new ProfilerFiller() {
    };

    @Override
    public void reload(ResourceManager manager) {
        apply(prepare(manager, PROFILER), manager, PROFILER);
    }

    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);
}
