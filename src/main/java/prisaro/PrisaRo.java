package prisaro;

import com.mojang.logging.LogUtils;

import prisaro.advancement.DfmAdvancements;
import prisaro.client.config.DfmConfigScreen;
import prisaro.compat.Ae2Compat;
import prisaro.compat.CarryOnCompat;
import prisaro.compat.CognitionCompat;
import prisaro.compat.DarkModeCompat;
import prisaro.compat.claims.ClaimAdapters;
import prisaro.compat.polymorph.PolymorphCompat;
import prisaro.content.ContentEvents;
import prisaro.gametest.DfmGameTests;
import prisaro.machine.QuickInstall;
import prisaro.miner.corruption.BlightSpawnManager;
import prisaro.miner.corruption.CorruptedWaterEffects;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.miner.survey.SurveyManager;
import prisaro.network.ConfigOverridesPayload;
import prisaro.network.DfmNetwork;
import prisaro.recipe.ExternalAlloying;
import prisaro.registry.DfmBlockEntities;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmCreativeTab;
import prisaro.registry.DfmDataComponents;
import prisaro.registry.DfmDataMaps;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmMenus;
import prisaro.registry.DfmParticles;
import prisaro.registry.DfmRecipes;
import prisaro.registry.DfmSounds;
import prisaro.registry.DfmWood;
import prisaro.tank.TankInteraction;
import prisaro.tank.TankItemDisplay;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.slf4j.Logger;

/**
 * Mod entry point. Wires the deferred registers to the mod bus and delegates every other
 * event to the handler that owns that concern.
 */
@Mod(PrisaRo.MOD_ID)
public final class PrisaRo {
    public static final String MOD_ID = "prisaro";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge supplies the mod bus and container here. Everything below only attaches listeners
     * and registers; the actual registration happens later, at each register's own lifecycle
     * event.
     */
    public PrisaRo(IEventBus modBus, ModContainer container) {
        // The config screen is client-only.
        if (FMLEnvironment.getDist().isClient()) {
            // Only reached on the client distribution, so a dedicated server never loads the
            // config screen class.
            DfmConfigScreen.register(container);
        }
        // Wire the deferred registers to the mod bus. Registration runs at the right lifecycle
        // event automatically; we only need to attach.
        DfmBlocks.BLOCKS.register(modBus);
        DfmItems.ITEMS.register(modBus);
        DfmWood.register(modBus);
        DfmDataComponents.COMPONENTS.register(modBus);
        DfmFluids.FLUID_TYPES.register(modBus);
        DfmFluids.FLUIDS.register(modBus);
        DfmSounds.SOUNDS.register(modBus);

        DfmParticles.PARTICLES.register(modBus);

        DfmAdvancements.TRIGGERS.register(modBus);

        DfmRecipes.TYPES.register(modBus);
        DfmRecipes.SERIALIZERS.register(modBus);
        DfmCreativeTab.TABS.register(modBus);

        DfmBlockEntities.BLOCK_ENTITIES.register(modBus);
        DfmMenus.MENUS.register(modBus);
        modBus.addListener(DfmDataMaps::register);
        modBus.addListener(DfmBlockEntities::registerCapabilities);
        // Adds our items to vanilla creative tabs. See DfmCreativeTab.
        modBus.addListener(DfmCreativeTab::addToVanillaTabs);
        modBus.addListener(DfmNetwork::register);

        // GameTest registration.
        DfmGameTests.register(modBus);

        // AE2 integration.
        Ae2Compat.register(modBus);

        // Config - the synced server spec. The Loading / Reloading / Unloading events are
        // handled by DfmConfig.
        container.registerConfig(ModConfig.Type.SYNCED, DfmConfig.SPEC, "prisaro-server.toml");
        // One handler receives loading, reloading and unloading alike, so
        // DfmConfig.onConfigChanged must cope with each of the three, including the config going
        // away.
        modBus.addListener(ModConfigEvent.Loading.class, DfmConfig::onConfigChanged);
        modBus.addListener(ModConfigEvent.Reloading.class, DfmConfig::onConfigChanged);
        modBus.addListener(ModConfigEvent.Unloading.class, DfmConfig::onConfigChanged);

        // Claim-protection adapters for installed claim mods.
        ClaimAdapters.registerInstalled();
        // Polymorph's recipe choices for the crusher and the electric furnace.
        if (ModList.get().isLoaded(PolymorphCompat.MOD_ID)) PolymorphCompat.register();
        // Dark Mode Everywhere compatibility.
        modBus.addListener(DarkModeCompat::onInterModEnqueue);
        // Unlock Cognition's liquid experience - both at common setup and before server start.
        modBus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(CognitionCompat::allowLiquidExperience));
        // Common setup runs once per game launch, but this event fires on every server start,
        // including each integrated server opened in one client session. allowLiquidExperience
        // must therefore be safe to call repeatedly.
        NeoForge.EVENT_BUS.addListener((ServerAboutToStartEvent e) -> CognitionCompat.allowLiquidExperience());
        // Send our recipe types and the listed vanilla ones to clients on datapack sync.
        NeoForge.EVENT_BUS.addListener((OnDatapackSyncEvent e) -> {
            // Only the recipe types named in these calls are sent to clients. A recipe type that
            // client-side code needs to read must be added to one of them.
            e.sendRecipes(DfmRecipes.CRUSHING.get(), DfmRecipes.ORE_CRUSHING.get(), DfmRecipes.ALLOYING.get(),
                    DfmRecipes.TANK_CONTAINER.get(),
                    RecipeType.CRAFTING, RecipeType.SMELTING, RecipeType.BLASTING, RecipeType.STONECUTTING);
            // The recipe types converted by ExternalAlloying.
            e.sendRecipes(ExternalAlloying.convertedTypes().toArray(RecipeType[]::new));
        });
        // Game event subscribers live in `ContentEvents`.
        NeoForge.EVENT_BUS.addListener(ContentEvents::onEntityJoin);
        NeoForge.EVENT_BUS.addListener(ContentEvents::onLootTableLoad);
        // Resource profiles.
        NeoForge.EVENT_BUS.addListener(ResourceProfiles::onAddReloadListeners);
        // Like SurveyManager below, this gets a server-stopped hook, so state tied to one server
        // session has a point at which it can be dropped.
        NeoForge.EVENT_BUS.addListener(ResourceProfiles::onServerStopped);
        // Surveys.
        NeoForge.EVENT_BUS.addListener(SurveyManager::onLevelTick);
        NeoForge.EVENT_BUS.addListener(SurveyManager::onServerStopped);
        // Blight spawning.
        NeoForge.EVENT_BUS.addListener(BlightSpawnManager::onLevelTick);
        // Corrupted water effects.
        NeoForge.EVENT_BUS.addListener(CorruptedWaterEffects::onEntityTick);
        // Quick Install.
        NeoForge.EVENT_BUS.addListener(QuickInstall::onRightClickBlock);
        // Tank right-click interaction.
        NeoForge.EVENT_BUS.addListener(TankInteraction::onRightClickBlock);
        // Tank item display.
        NeoForge.EVENT_BUS.addListener(TankItemDisplay::onPlayerTick);
        // Carry On compatibility, at HIGHEST priority.
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, CarryOnCompat::onRightClickBlock);
        // Send config overrides to players when they log in.
        NeoForge.EVENT_BUS.addListener(ConfigOverridesPayload::onPlayerLoggedIn);
        // Clear config overrides when the server stops.
        NeoForge.EVENT_BUS.addListener(
                (ServerStoppedEvent e) -> DfmConfig.setOverrides(Map.of()));
    }

    /**
     * Builds an id in the mod's namespace; for example, id("boat/corrupted") gives
     * prisaro:boat/corrupted.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
