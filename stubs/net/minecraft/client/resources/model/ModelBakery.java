// Stand-in for Minecraft's net.minecraft.client.resources.model.ModelBakery (client models), written from the mod's callers.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public final class ModelBakery {
    private ModelBakery() {
    }

    /** The baked models, which ModelEvent.ModifyBakingResult may replace. */
    public record BakingResult(Map<BlockState, BlockStateModel> blockStateModels) {
    }
}
