// Stand-in for NeoForge's net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel (client), written from the mod's callers.
package net.neoforged.neoforge.client.model.standalone;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import org.jspecify.annotations.Nullable;

/** A standalone model read from a model file, baked into the form {@code T}. */
public final class SimpleUnbakedStandaloneModel<T> {
    private final Function<TextureAtlas, T> baker;

    private SimpleUnbakedStandaloneModel(Function<TextureAtlas, T> baker) {
        this.baker = baker;
    }

    /**
     * The model file {@code model}, baked as a single block-model part; the stand-in reads no
     * model file, so the part has no quads and its particle is the blocks atlas's tile of that name.
     */
    public static SimpleUnbakedStandaloneModel<BlockStateModelPart> simpleModelWrapper(Identifier model) {
        return new SimpleUnbakedStandaloneModel<>(blocks -> new Part(new Material.Baked(blocks.getSprite(model), false)));
    }

    /** Bakes the model against the blocks atlas. */
    public T bake(TextureAtlas blocks) {
        return baker.apply(blocks);
    }

    private record Part(Material.Baked particleMaterial) implements BlockStateModelPart {
        @Override
        public List<BakedQuad> getQuads(@Nullable Direction direction) {
            return List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return true;
        }

        @Override
        public int materialFlags() {
            return 0;
        }
    }
}
