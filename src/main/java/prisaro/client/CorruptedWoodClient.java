/*
 * Supplies the client-side rendering for the Corrupted boat and chest boat, and runs only on the
 * client distribution. Two model layer locations are defined once and used twice: first to
 * register each layer's mesh, then to build each entity's renderer. A renderer can draw only a
 * layer that has been registered, so both events must use the same constants.
 */
package prisaro.client;

import prisaro.PrisaRo;
import prisaro.registry.DfmWood;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.object.boat.BoatModel;
import net.minecraft.client.renderer.entity.BoatRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/** Registers the client model layers + entity renderers for the Corrupted boat entities. */
@EventBusSubscriber(modid = PrisaRo.MOD_ID, value = Dist.CLIENT)
public final class CorruptedWoodClient {
    /**
     * PrisaRo.id makes this prisaro:boat/corrupted, with the layer name "main".
     */
    public static final ModelLayerLocation BOAT_LAYER =
            new ModelLayerLocation(PrisaRo.id("boat/corrupted"), "main");
    public static final ModelLayerLocation CHEST_BOAT_LAYER =
            new ModelLayerLocation(PrisaRo.id("chest_boat/corrupted"), "main");

    private CorruptedWoodClient() {}

    @SubscribeEvent
    static void onClientSetup(final FMLClientSetupEvent event) {
    }

    @SubscribeEvent
    static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(BOAT_LAYER, BoatModel::createBoatModel);
        // The chest boat uses the chest variant of the vanilla mesh, so its layer has the extra
        // chest parts.
        event.registerLayerDefinition(CHEST_BOAT_LAYER, BoatModel::createChestBoatModel);
    }

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer is given the layer that matches its entity; swapping the two would draw
        // each boat with the other's mesh.
        event.registerEntityRenderer(
                DfmWood.BOAT_ENTITY.get(),
                ctx -> new BoatRenderer(ctx, BOAT_LAYER));
        event.registerEntityRenderer(
                DfmWood.CHEST_BOAT_ENTITY.get(),
                ctx -> new BoatRenderer(ctx, CHEST_BOAT_LAYER));
    }
}
