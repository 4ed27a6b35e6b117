// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager (client models; nothing is baked), written from the mod's callers.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.FluidStateModelSet;
import net.minecraft.data.AtlasIds;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import org.jspecify.annotations.Nullable;

public class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();
    private final FluidStateModelSet fluidStateModels;

    public ModelManager(AtlasManager atlases) {
        this.fluidStateModels = new FluidStateModelSet(atlases.getAtlasOrThrow(AtlasIds.BLOCKS));
    }

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }

    public FluidStateModelSet getFluidStateModelSet() {
        return fluidStateModels;
    }

    /** Standalone models are not baked; there is none to give. */
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return null;
    }
}
