// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager (client models), written from the mod's callers.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.FluidStateModelSet;
import net.minecraft.data.AtlasIds;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import org.jspecify.annotations.Nullable;

public class ModelManager {
    private final AtlasManager atlases;
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();
    private final FluidStateModelSet fluidStateModels;
    private final Map<StandaloneModelKey<?>, Object> standaloneModels = new HashMap<>();

    public ModelManager(AtlasManager atlases) {
        this.atlases = atlases;
        this.fluidStateModels = new FluidStateModelSet(atlases.getAtlasOrThrow(AtlasIds.BLOCKS));
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    public FluidStateModelSet getFluidStateModelSet() {
        return fluidStateModels;
    }

    /** Bakes the standalone models the mods registered, as the client's model load does. */
    public void bakeStandaloneModels(Map<StandaloneModelKey<?>, SimpleUnbakedStandaloneModel<?>> models) {
        standaloneModels.clear();
        models.forEach((key, model) -> standaloneModels.put(key, model.bake(atlases.getAtlasOrThrow(AtlasIds.BLOCKS))));
    }

    /** The baked model registered under the key; null for a key no mod registered. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) standaloneModels.get(key);
    }
}
