/*
 * Wires the mod's client side into NeoForge: the annotation registers each static @SubscribeEvent
 * method of this class, on the client only, and each handler hands one kind of client object to
 * its registration event. The kinds are menu screens, block entity and special item renderers,
 * render pipelines, tints, particles, standalone models, fluid models and fluid fog. Client setup
 * fills the static callbacks in ClientHooks with client-only implementations and adds listeners on
 * the game event bus. The baking-result handler swaps the baked models of three blocks for
 * connected-texture wrappers through the helpers all and connect. The only state kept here is
 * constant identifiers and the fog colour.
 */
package prisaro.client;

import prisaro.DfmConfig;
import prisaro.PrisaRo;
import prisaro.client.config.ConfigPaint;
import prisaro.client.particle.CoreFluxParticle;
import prisaro.client.render.ConnectedTextureModel;
import prisaro.client.render.CrusherRenderer;
import prisaro.client.render.ElectricFurnaceRenderer;
import prisaro.client.render.GuideBookAnimation;
import prisaro.client.render.GuideBookRenderer;
import prisaro.client.render.MinerRenderer;
import prisaro.client.render.ModelRendering;
import prisaro.client.render.TankItemRenderer;
import prisaro.client.render.TankRenderer;
import prisaro.client.render.TerminalTint;
import prisaro.client.screen.CrusherScreen;
import prisaro.client.screen.ElectricFurnaceScreen;
import prisaro.client.screen.GuiTheme;
import prisaro.client.screen.GuideStructureRenderer;
import prisaro.client.screen.IconPalette;
import prisaro.client.screen.MinerScreen;
import prisaro.client.screen.TankScreen;
import prisaro.client.sound.MachineSounds;
import prisaro.compat.polymorph.PolymorphClientCompat;
import prisaro.compat.polymorph.PolymorphCompat;
import prisaro.machine.ClientHooks;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlockEntities;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmMenus;
import prisaro.registry.DfmParticles;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.BubbleParticle;
import net.minecraft.client.particle.BubblePopParticle;
import net.minecraft.client.particle.FallingLeavesParticle;
import net.minecraft.client.particle.SplashParticle;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterPictureInPictureRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.fluid.FluidTintSources;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector4f;

@EventBusSubscriber(modid = "prisaro", value = Dist.CLIENT)
public final class DfmClient {

    public static final Identifier LIQUID_EXPERIENCE_STILL = PrisaRo.id("block/liquid_experience/liquid_experience_still");
    public static final Identifier LIQUID_EXPERIENCE_FLOW = PrisaRo.id("block/liquid_experience/liquid_experience_flow");
    private static final Identifier CORRUPTED_WATER_STILL = PrisaRo.id("block/corruption/corrupted_water_still");
    private static final Identifier CORRUPTED_WATER_FLOW = PrisaRo.id("block/corruption/corrupted_water_flow");
    private static final Identifier WATER_OVERLAY = Identifier.withDefaultNamespace("block/water_overlay");
    /**
     * Red, green and blue parts of the corrupted water fog colour, each in the 0 to 1 range that
     * modifyFogColor writes into the fog vector.
     */
    private static final float[] CORRUPTED_WATER_FOG = {0.17F, 0.04F, 0.24F};

    private DfmClient() {
    }

    @SubscribeEvent
    static void onClientSetup(FMLClientSetupEvent event) {
        // ClientHooks holds plain static callbacks, so machine code outside this package can reach
        // client-only classes through them. Until setup assigns them, they hold whatever
        // ClientHooks starts them with.
        ClientHooks.machineSound = MachineSounds::update;
        ClientHooks.machineSeen = TerminalTint::seen;
        ClientHooks.minerTick = MinerClientEffects::tick;
        ClientHooks.formationEffect = MinerClientEffects::formationBurst;
        ClientHooks.assemblyHighlight = MinerAssemblyHighlight::show;
        ClientHooks.openGuide = GuideBookAnimation::requestOpen;
        // These listeners go on NeoForge.EVENT_BUS, the game bus, and not on the bus that delivers
        // this class's registration events. Each client tick steps the guide book animation.
        NeoForge.EVENT_BUS.addListener(GuideBookAnimation::onClientTick);
        // Each recipe sync from the server replaces the client-side recipe map in Recipes.
        NeoForge.EVENT_BUS.addListener((RecipesReceivedEvent received)
                -> Recipes.setClientRecipes(received.getRecipeMap()));
        // Runs when the client player logs out of a connection and calls
        // DfmConfig.clearRemoteValues.
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut loggingOut)
                -> DfmConfig.clearRemoteValues());
        // Polymorph's recipe buttons on the crusher and electric furnace screens.
        if (ModList.get().isLoaded(PolymorphCompat.MOD_ID)) PolymorphClientCompat.register();
    }

    @SubscribeEvent
    static void onRegisterPipelines(RegisterRenderPipelinesEvent event) {
        // Render pipelines must be registered in this event before screens or renderers draw with
        // them; ConfigPaint adds its own pipelines, then the two GUI theme pipelines and the icon
        // palette pipeline follow.
        ConfigPaint.registerPipelines(event);
        event.registerPipeline(GuiTheme.DARK_PIPELINE);
        event.registerPipeline(GuiTheme.LIGHT_PIPELINE);
        event.registerPipeline(IconPalette.PIPELINE);
    }

    @SubscribeEvent
    static void onRegisterBlockTints(RegisterColorHandlersEvent.BlockTintSources event) {
        // TerminalTint registers tint sources for blocks here and for items in the next handler.
        TerminalTint.registerBlocks(event);
    }

    @SubscribeEvent
    static void onRegisterItemTints(RegisterColorHandlersEvent.ItemTintSources event) {
        TerminalTint.registerItems(event);
    }

    @SubscribeEvent
    static void onRegisterScreens(RegisterMenuScreensEvent event) {
        // Each factory builds a new screen when the server opens a menu of the matching type.
        event.register(DfmMenus.CRUSHER.get(), (menu, inventory, title) ->
                new CrusherScreen(menu, inventory, title));
        event.register(DfmMenus.ELECTRIC_FURNACE.get(), (menu, inventory, title) ->
                new ElectricFurnaceScreen(menu, inventory, title));
        event.register(DfmMenus.MINER.get(), (menu, inventory, title) ->
                new MinerScreen(menu, inventory, title));
        event.register(DfmMenus.DIMENSIONAL_TANK.get(), (menu, inventory, title) ->
                new TankScreen(menu, inventory, title));
    }

    @SubscribeEvent
    static void onRegisterPictureInPicture(RegisterPictureInPictureRenderersEvent event) {
        // Guide structure previews are drawn as picture-in-picture; the state class is the key
        // that selects GuideStructureRenderer.
        event.register(GuideStructureRenderer.State.class, GuideStructureRenderer::new);
    }

    @SubscribeEvent
    static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each block entity type is bound to a renderer constructor, which the game calls to make
        // the renderer.
        event.registerBlockEntityRenderer(DfmBlockEntities.MECHANICAL_CRUSHER.get(), CrusherRenderer::new);
        event.registerBlockEntityRenderer(DfmBlockEntities.ELECTRIC_FURNACE.get(), ElectricFurnaceRenderer::new);
        event.registerBlockEntityRenderer(DfmBlockEntities.MINER_CONTROLLER.get(), MinerRenderer::new);
        event.registerBlockEntityRenderer(DfmBlockEntities.DIMENSIONAL_TANK.get(), TankRenderer::new);
    }

    @SubscribeEvent
    static void onRegisterSpecialRenderers(RegisterSpecialModelRendererEvent event) {
        // Maps each special renderer ID to its unbaked codec so item model definitions can name
        // these renderers.
        event.register(GuideBookRenderer.ID, GuideBookRenderer.Unbaked.MAP_CODEC);
        event.register(TankItemRenderer.ID, TankItemRenderer.Unbaked.MAP_CODEC);
    }

    @SubscribeEvent
    static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        // The vanilla bubble, bubble pop and splash providers are reused with this mod's sprite
        // sets; only the two core flux types use their own factories.
        event.registerSpriteSet(DfmParticles.CORRUPTED_BUBBLE.get(), BubbleParticle.Provider::new);
        event.registerSpriteSet(DfmParticles.CORRUPTED_BUBBLE_POP.get(), BubblePopParticle.Provider::new);
        event.registerSpriteSet(DfmParticles.CORRUPTED_SPLASH.get(), SplashParticle.Provider::new);
        event.registerSpriteSet(DfmParticles.CORE_FLUX_BASIC.get(), CoreFluxParticle::basic);
        event.registerSpriteSet(DfmParticles.CORE_FLUX_STABILIZED.get(), CoreFluxParticle::stabilized);
        // Corrupted leaves reuse the falling-leaves behaviour of the pale oak provider.
        event.registerSpriteSet(DfmParticles.CORRUPTED_LEAVES.get(), FallingLeavesParticle.PaleOakProvider::new);
    }

    @SubscribeEvent
    static void onRegisterModels(ModelEvent.RegisterStandalone event) {
        // Models that no block state refers to are only baked if they are registered here, so the
        // crusher rollers and the miner and guide book models must be listed before baking or
        // their renderers find no model.
        ModelRendering.register(event, CrusherRenderer.ROLLER_LEFT);
        ModelRendering.register(event, CrusherRenderer.ROLLER_RIGHT);
        for (Identifier model : MinerRenderer.models()) {
            ModelRendering.register(event, model);
        }
        for (Identifier model : GuideBookRenderer.models()) {
            ModelRendering.register(event, model);
        }
    }

    @SubscribeEvent
    static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        // Texture paths for the connected faces; chassis and glass use one texture on all faces,
        // the vent one on its sides.
        Identifier chassis = PrisaRo.id("block/parts/steel_chassis");
        Identifier glass = PrisaRo.id("block/dimensional_flux_miner/structural_glass_containment");
        Identifier vent = PrisaRo.id("block/parts/ventilation_side");
        // The baked map is changed in place, so replacing an entry is enough to make the game
        // render the wrapped model.
        Map<BlockState, BlockStateModel> models = event.getBakingResult().blockStateModels();
        // The final flag allows vertical connections, so chassis and glass also join across their
        // top and bottom faces.
        connect(models, DfmBlocks.STEEL_CHASSIS.get(), all(chassis), true);
        connect(models, DfmBlocks.REINFORCED_STRUCTURAL_GLASS.get(), all(glass), true);
        // Only the four side faces of the ventilation unit connect, horizontally.
        connect(models, DfmBlocks.VENTILATION_UNIT.get(), Map.of(
                Direction.NORTH, vent, Direction.SOUTH, vent,
                Direction.EAST, vent, Direction.WEST, vent), false);
    }

    /**
     * Builds a map from each of the six directions to one texture, for blocks whose faces all look
     * alike.
     */
    private static Map<Direction, Identifier> all(Identifier texture) {
        var map = new EnumMap<Direction, Identifier>(Direction.class);
        for (var face : Direction.values()) map.put(face, texture);
        return map;
    }

    // Wrap every state of a block in the connected-texture model; states without
    // a baked model are skipped.
    private static void connect(Map<BlockState, BlockStateModel> models, Block block,
                                Map<Direction, Identifier> textures, boolean vertical) {
        // Visits each state the block can take; for example, a block with one four-valued property
        // gives four lookups and at most four wrapped models.
        for (BlockState state : block.getStateDefinition().getPossibleStates()) {
            BlockStateModel model = models.get(state);
            if (model != null) models.put(state, new ConnectedTextureModel(
                    model, block, textures, vertical));
        }
    }

    /**
     * Registers the fluid models for liquid experience and corrupted water.
     */
    @SubscribeEvent
    static void onRegisterFluidModels(RegisterFluidModelsEvent event) {
        // A constant tint of -1 is 0xFFFFFFFF, opaque white, so the liquid experience textures
        // keep their own colours. The null third argument gives it no overlay texture.
        event.register(new FluidModel.Unbaked(
                new Material(LIQUID_EXPERIENCE_STILL, true),
                new Material(LIQUID_EXPERIENCE_FLOW, true),
                null,
                FluidTintSources.constant(-1)), DfmFluids.LIQUID_EXPERIENCE);
        // Tint 0xBFFFFFFF is white with alpha 0xBF, 191 of 255, about 75 percent opacity.
        // Corrupted water reuses vanilla's water overlay texture. One model covers both the source
        // and the flowing fluid.
        event.register(new FluidModel.Unbaked(
                new Material(CORRUPTED_WATER_STILL, true),
                new Material(CORRUPTED_WATER_FLOW, true),
                new Material(WATER_OVERLAY),
                FluidTintSources.constant(0xBFFFFFFF)), DfmFluids.CORRUPTED_WATER, DfmFluids.FLOWING_CORRUPTED_WATER);
    }

    @SubscribeEvent
    static void onClientExtensions(RegisterClientExtensionsEvent event) {
        // Registered for the corrupted water fluid type only, so the fog colour below applies only
        // to that fluid.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public void modifyFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance,
                                       float darkenWorldAmount, Vector4f fluidFogColor) {
                // Replaces red, green and blue and keeps the incoming alpha; an input of (0.5,
                // 0.6, 0.9, 1.0) becomes (0.17, 0.04, 0.24, 1.0).
                fluidFogColor.set(CORRUPTED_WATER_FOG[0], CORRUPTED_WATER_FOG[1],
                        CORRUPTED_WATER_FOG[2], fluidFogColor.w());
            }
        }, DfmFluids.CORRUPTED_WATER_TYPE.get());
    }
}
