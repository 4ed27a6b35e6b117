// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelManager (client models; nothing is baked), written from the mod's callers.
package net.minecraft.client.resources.model;

import java.util.List;

import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.FluidStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.data.AtlasIds;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import org.jspecify.annotations.Nullable;

public class ModelManager {
    /** No standalone models are baked: every key has a part without quads. */
    private static final BlockStateModelPart EMPTY = new BlockStateModelPart() {
        @Override
        public List<BakedQuad> getQuads(@Nullable Direction direction) {
            return List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return false;
        }

        @Override
        public Material.@Nullable Baked particleMaterial() {
            return null;
        }

        @Override
        public int materialFlags() {
            return 0;
        }
    };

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

    /** The part without quads; the mod's standalone models are block-model parts. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getStandaloneModel(StandaloneModelKey<T> key) {
        return (T) EMPTY;
    }
}
