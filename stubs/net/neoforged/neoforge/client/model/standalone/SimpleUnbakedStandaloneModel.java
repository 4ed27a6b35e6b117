// Stand-in for NeoForge's net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel (client), written from the mod's callers.
package net.neoforged.neoforge.client.model.standalone;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.resources.Identifier;

/** A standalone model read from a model file, baked into the form {@code T}. */
public final class SimpleUnbakedStandaloneModel<T> {
    private SimpleUnbakedStandaloneModel() {
    }

    /** The model file {@code model}, baked as a single block-model part. */
    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>();
    }
}
