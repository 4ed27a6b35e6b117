/*
 * Keeps one StandaloneModelKey per identifier in a concurrent map, so registration during
 * ModelEvent.RegisterStandalone and later lookups through the model manager share the same key
 * object. render submits one model part to the collector, with optional tint colours. blockstateY
 * gives the casing angle for a facing.
 */
package prisaro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

/** Registers and draws block models as standalone models, keyed by their identifier. */
public final class ModelRendering {

    private static final Map<Identifier, StandaloneModelKey<BlockStateModelPart>> KEYS =
            new ConcurrentHashMap<>();

    private ModelRendering() {
    }

    public static StandaloneModelKey<BlockStateModelPart> standalone(Identifier id) {
        // computeIfAbsent returns the same key for repeated ids; the key's name comes from the
        // id's string form.
        return KEYS.computeIfAbsent(id, key -> new StandaloneModelKey<>(key::toString));
    }

    public static void register(ModelEvent.RegisterStandalone event, Identifier id) {
        event.register(standalone(id), SimpleUnbakedStandaloneModel.simpleModelWrapper(id));
    }

    public static BlockStateModelPart model(Identifier id) {
        // Uses the same key that register stored, so lookup matches identifiers that went through
        // register.
        return Minecraft.getInstance().getModelManager().getStandaloneModel(standalone(id));
    }

    public static void render(
            PoseStack pose,
            SubmitNodeCollector collector,
            BlockStateModelPart model,
            int light,
            int overlay) {
        // Draws with no tint colours.
        render(pose, collector, model, light, overlay, BlockModelRenderState.EMPTY_TINTS);
    }

    /** Draws the model with {@code tints} as its tint colours, e.g. one theme colour for its tint index 0. */
    public static void render(
            PoseStack pose,
            SubmitNodeCollector collector,
            BlockStateModelPart model,
            int light,
            int overlay,
            int... tints) {
        collector.submitMultiLayerBlockModel(pose, List.of(model), false, tints, light, overlay, 0);
    }

    /** The Y rotation a horizontal block state applies for the given facing. */
    public static float blockstateY(Direction facing) {
        // NORTH and the vertical facings give 0; MinerRenderer negates the angle, so SOUTH turns
        // the casing by -180.
        return switch (facing) {
            case EAST -> 90;
            case SOUTH -> 180;
            case WEST -> 270;
            default -> 0;
        };
    }
}
