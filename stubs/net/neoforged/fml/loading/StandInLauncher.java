// Stand-in for the host program that loads the mod (NeoForge's loader starting Minecraft's client with its integrated server).
package net.neoforged.fml.loading;

import appeng.core.AEContent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.stal111.forbidden_arcanus.ClibanoRecipe;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.model.ModelBakery;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerListener;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeMap;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.LevelData;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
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
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.neoforged.neoforge.transfer.fluid.BucketResourceHandler;
import net.neoforged.neoforge.transfer.item.VanillaContainerWrapper;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the mod found on the class path and runs it as the client dist with an integrated server
 * in this JVM, in the host's order: the mod is constructed with its bus and container and its
 * subscribers registered; the registry, data-map, capability, payload, config, setup, inter-mod and
 * client events are posted; a server with the overworld, the nether and the end loads the data
 * packs and starts; the local player joins. {@link #main} is the README's start command;
 * {@link #boot()} gives tests the one booted host of the JVM.
 */
public final class StandInLauncher {
    private static final Logger LOGGER = LoggerFactory.getLogger(StandInLauncher.class);
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** The top block layer of every level's flat terrain; spawn and test areas stand on it. */
    public static final int SURFACE_Y = 63;
    /** Registered before the others, in this order (fluids before the blocks made from them). */
    private static final List<ResourceKey<? extends Registry<?>>> FIRST_REGISTRIES = List.of(Registries.SOUND_EVENT,
            NeoForgeRegistries.Keys.FLUID_TYPES, Registries.FLUID, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM);
    private static final List<Dimension> DIMENSIONS = List.of(
            new Dimension(Level.OVERWORLD, new DimensionType(-64, 384, Map.of()), "plains", "overworld", Blocks.STONE),
            new Dimension(Level.NETHER, new DimensionType(0, 256, Map.of(EnvironmentAttributes.WATER_EVAPORATES, true)), "nether_wastes",
                    "nether", Blocks.NETHERRACK),
            new Dimension(Level.END, new DimensionType(0, 256, Map.of()), "the_end", "end", Blocks.END_STONE));
    private static @Nullable StandInLauncher instance;

    public final ModContainer container;
    public final RegisterGameTestsEvent gameTests = new RegisterGameTestsEvent();
    /** The creative tabs' contents as the client built them, by tab. */
    public final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabs = new LinkedHashMap<>();
    public final IntegratedServer server;
    /** The local player's side on the server. */
    public final ServerPlayer player;
    public final GameTestRunner gameTestRunner = new GameTestRunner(this);
    /** The client's registration events as the mods filled them (renderers, particles, models...). */
    public final List<Event> clientRegistrations;
    private final IEventBus modBus;
    private DataPacks data;
    private final List<DataMapType<?, ?>> dataMapTypes;
    private final Minecraft minecraft = Minecraft.getInstance();

    /**
     * Starts the game with the mod, ticks {@code -Dhost.ticks} (or the first argument; default 20)
     * ticks, runs the GameTests named in {@code -Dhost.tests} (comma-separated ids) and stops.
     */
    public static void main(String[] args) {
        int ticks = Integer.getInteger("host.ticks", args.length > 0 ? Integer.parseInt(args[0]) : 20);
        StandInLauncher host = boot();
        for (int i = 0; i < ticks; i++) host.tick();
        LOGGER.info("Ticked {} ticks (game time {})", ticks, host.server.overworld().getGameTime());
        List<Identifier> tests = Arrays.stream(System.getProperty("host.tests", "").split(","))
                .filter(id -> !id.isBlank()).map(Identifier::parse).toList();
        List<GameTestRunner.Result> results = host.gameTestRunner.run(tests);
        results.forEach(result -> LOGGER.info("GameTest {}: {} after {} ticks{}", result.id(),
                result.succeeded() ? "succeeded" : "FAILED", result.ticks(), result.succeeded() ? "" : ": " + result.failure()));
        host.stop();
        if (results.stream().anyMatch(result -> !result.succeeded())) throw new IllegalStateException("GameTests failed");
    }

    /** The host of this JVM, booted on the first call. */
    public static synchronized StandInLauncher boot() {
        if (instance == null) instance = new StandInLauncher();
        return instance;
    }

    private StandInLauncher() {
        FMLEnvironment.setDist(Dist.CLIENT);
        URL toml = StandInLauncher.class.getClassLoader().getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        ModsToml mods;
        Path modRoot;
        try (InputStream in = toml.openStream()) {
            mods = new ModsToml(in);
            modRoot = ClassPathResources.path(toml).getParent().getParent();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<String, Object> mod = mods.tables("mods").getFirst();
        String modId = (String) mod.get("modId");
        LOGGER.info("Loading mod {} ({} {})", modId, mod.get("displayName"), mod.get("version"));
        mods.tables("mixins").forEach(mixins -> logMixins((String) mixins.get("config")));

        // Minecraft's bootstrap: the vanilla content registers as its holder classes load.
        Stream.of(Blocks.class, Fluids.class, Items.class, EntityTypes.class, BlockEntityTypes.class, RecipeType.class,
                RecipeSerializer.class, DataComponents.class, SoundEvents.class, ParticleTypes.class, NeoForgeMod.class,
                CreativeModeTabs.class, VanillaWorldgen.class, CriteriaTriggers.class).forEach(StandInLauncher::initialize);

        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        container = new ModContainer(mods.modInfo(mod), modBus);
        ModList.get().add(container);
        List<Class<?>> annotated = scan(modRoot);
        construct(annotated.stream().filter(type -> type.isAnnotationPresent(Mod.class)
                && type.getAnnotation(Mod.class).value().equals(modId)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class")));
        annotated.stream().filter(type -> type.isAnnotationPresent(EventBusSubscriber.class)).forEach(type -> subscribe(type, modId));
        // An integrated mod reported as loaded registers its own content (AE2's cells, cable bus and parts, F&A's recipes).
        if (ModList.get().isLoaded("ae2")) AEContent.register(modBus);
        if (ModList.get().isLoaded("forbidden_arcanus")) ClibanoRecipe.register(modBus);

        registryEvents();
        modBus.post(new BlockEntityTypeAddBlocksEvent());
        dataMapTypes = modBus.post(new RegisterDataMapTypesEvent()).getDataMapTypes();
        modBus.post(capabilities());
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ModConfig config : container.getConfigs()) {
            // Every config, server ones included, is loaded from the shared config folder at
            // startup; FML loads SERVER configs per world, from the world's serverconfig folder,
            // when the server starts.
            config.getSpec().load(FMLPaths.CONFIGDIR.get().resolve(config.getFileName()));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        // Only the enqueue step of inter-mod messaging is posted here; FML follows it with
        // InterModProcessEvent and then FMLLoadCompleteEvent, and mods loaded by this host never
        // receive either of them.
        modBus.post(new InterModEnqueueEvent());
        clientRegistrations = List.of(new RegisterClientExtensionsEvent(), new RegisterRenderPipelinesEvent(), new RegisterMenuScreensEvent(),
                new EntityRenderersEvent.RegisterLayerDefinitions(), new EntityRenderersEvent.RegisterRenderers(),
                new RegisterParticleProvidersEvent(), new RegisterColorHandlersEvent.BlockTintSources(),
                new RegisterColorHandlersEvent.ItemTintSources(), new RegisterSpecialModelRendererEvent(),
                new RegisterPictureInPictureRenderersEvent(), new RegisterFluidModelsEvent(), new ModelEvent.RegisterStandalone(),
                new ModelEvent.ModifyBakingResult(new ModelBakery.BakingResult(new HashMap<>())));
        clientRegistrations.forEach(modBus::post);
        minecraft.getModelManager().bakeStandaloneModels(registered(ModelEvent.RegisterStandalone.class).getModels());
        minecraft.levelExtractor.createBlockEntityRenderers(
                registered(EntityRenderersEvent.RegisterRenderers.class).getBlockEntityRenderers());
        minecraft.gameRenderer.createPictureInPictureRenderers(registered(RegisterPictureInPictureRenderersEvent.class).getRenderers());
        modBus.post(gameTests);
        Language.inject(Language.fromMap(language()));

        // The integrated server: its registries, levels and data packs.
        ClassPathResources resources = new ClassPathResources("data");
        RegistryAccess.Frozen registries = registries(resources);
        server = new IntegratedServer(worldFolder(), registries, 0L, dimensions(registries));
        // The levels stand on this flat terrain in place of what their noise-based generators
        // would give in Minecraft, so ores, caves and structures do not occur.
        DIMENSIONS.forEach(dimension -> server.getLevel(dimension.level()).setTerrain(terrain(dimension)));
        server.setRespawnData(LevelData.RespawnData.of(Level.OVERWORLD, new BlockPos(0, SURFACE_Y + 1, 0), 0.0F, 0.0F));
        minecraft.setSingleplayerServer(server);
        ServerLifecycleHooks.setCurrentServer(server);
        Block.lootDrops = StandInLauncher::blockLoot;
        loadData(new PackStack(List.of(resources)));
        NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        // Only ServerAboutToStartEvent is posted around the start; NeoForge also posts
        // ServerStartingEvent and ServerStartedEvent, which listeners never get from this host.
        server.start();
        player = join();
        logLoaded(modId);
    }

    /** A broken block drops what its loot table ({@code <namespace>:blocks/<path>}) gives. */
    private static List<ItemStack> blockLoot(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        Identifier block = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        // The tool in the loot context is always the empty stack. In Minecraft the breaking tool
        // takes part, so here silk-touch and fortune conditions never see one, and blocks that
        // drop only with a suitable tool behave as if broken by hand.
        return level.getServer().reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                block.withPath("blocks/" + block.getPath()))).getRandomItems(level.getRandom(), state, blockEntity, ItemStack.EMPTY);
    }

    private static void initialize(Class<?> type) {
        try {
            Class.forName(type.getName(), true, type.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks the mixin config is there; the stand-in host does not apply mixins. */
    private static void logMixins(String config) {
        InputStream in = StandInLauncher.class.getClassLoader().getResourceAsStream(config);
        if (in == null) throw new IllegalStateException("Missing mixin config " + config);
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            int count = Stream.of("mixins", "client", "server").filter(json::has).mapToInt(key -> json.getAsJsonArray(key).size()).sum();
            LOGGER.info("Mixin config {}: {} mixins in {} (declared, not applied by the stand-in host)", config, count,
                    json.get("package").getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The classes under the mod's class-path root that carry @Mod or @EventBusSubscriber (found in their bytes first). */
    private static List<Class<?>> scan(Path root) {
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(file -> file.toString().endsWith(".class")).filter(file -> {
                try {
                    String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    return bytes.contains("Lnet/neoforged/fml/common/Mod;")
                            || bytes.contains("Lnet/neoforged/fml/common/EventBusSubscriber;");
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }).sorted().<Class<?>>map(file -> {
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                try {
                    return Class.forName(name.substring(0, name.length() - ".class".length()), false,
                            StandInLauncher.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }).toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void construct(Class<?> modClass) {
        try {
            // Only the (IEventBus, ModContainer) constructor is tried. FML also accepts a mod
            // constructor taking other combinations of the bus, the container and the dist, or
            // none of them; a mod class with only such a constructor fails here.
            modClass.getDeclaredConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass, e);
        }
    }

    /**
     * Registers the static @SubscribeEvent methods of a subscriber of this dist: mod-bus events on
     * the mod bus, the others on the game bus.
     */
    private void subscribe(Class<?> type, String modId) {
        EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
        if (!(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                || !Arrays.asList(subscriber.value()).contains(FMLEnvironment.getDist())) {
            return;
        }
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                listen(method, method.getParameterTypes()[0].asSubclass(Event.class));
            }
        }
    }

    private <T extends Event> void listen(Method method, Class<T> eventType) {
        SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
        IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
        bus.addListener(annotation.priority(), annotation.receiveCanceled(), eventType, event -> {
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * One RegisterEvent per built-in registry: sounds, fluid types, fluids, blocks, entity types and
     * items first, then the rest in their order.
     */
    private void registryEvents() {
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        registries.sort(Comparator.comparingInt(registry -> {
            int index = FIRST_REGISTRIES.indexOf(registry.key());
            return index < 0 ? FIRST_REGISTRIES.size() : index;
        }));
        registries.forEach(registry -> modBus.post(new RegisterEvent(registry.key(), registry)));
    }

    /** The host's own providers (vanilla chests, buckets) come before the mods'. */
    private static RegisterCapabilitiesEvent capabilities() {
        RegisterCapabilitiesEvent event = new RegisterCapabilitiesEvent();
        // Only chests get a block item handler from the host here; NeoForge's own hooks also give
        // one to other vanilla containers such as furnaces, hoppers and brewing stands.
        event.registerBlockEntity(Capabilities.Item.BLOCK, BlockEntityTypes.CHEST,
                (chest, side) -> VanillaContainerWrapper.ofUncached(chest));
        for (Item item : BuiltInRegistries.ITEM) {
            if (item instanceof BucketItem) {
                event.registerItem(Capabilities.Fluid.ITEM, (stack, access) -> new BucketResourceHandler(access), item);
            }
        }
        return event;
    }

    /** The client's language: the en_us.json files of the assets on the class path. */
    private static Map<String, String> language() {
        Map<String, String> entries = new HashMap<>();
        new ClassPathResources("assets").listResources("lang", id -> id.getPath().equals("lang/en_us.json")).forEach((id, resource) -> {
            try (var reader = resource.openAsReader()) {
                JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                        .forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return entries;
    }

    /** A vanilla dimension: its level, its type, its one biome and its noise settings (whose default block is its stone). */
    private record Dimension(ResourceKey<Level> level, DimensionType type, String biome, String noise, Block stone) {
    }

    /** The built-in registries and the data-pack ones: damage types from the data, the vanilla dimensions' worldgen. */
    private static RegistryAccess.Frozen registries(ClassPathResources resources) {
        List<Registry<?>> registries = new ArrayList<>();
        BuiltInRegistries.REGISTRY.forEach(registries::add);
        MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(Registries.DAMAGE_TYPE);
        DataPacks.read(resources, RegistryOps.create(JsonOps.INSTANCE, new RegistryAccess.ImmutableRegistryAccess(registries)),
                DamageType.DIRECT_CODEC, "damage_type").forEach((id, type) -> Registry.register(damageTypes, id, type));
        MappedRegistry<DimensionType> dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        MappedRegistry<NoiseGeneratorSettings> noiseSettings = new MappedRegistry<>(Registries.NOISE_SETTINGS);
        for (Dimension dimension : DIMENSIONS) {
            Registry.register(dimensionTypes, dimension.level().identifier(), dimension.type());
            // Each dimension has one biome here. Minecraft's overworld and nether draw on many
            // biomes, so biome-dependent behaviour or spawning sees only plains, nether wastes or
            // the end.
            Registry.register(biomes, dimension.biome(), VanillaWorldgen.biome(dimension.level()));
            Registry.register(noiseSettings, dimension.noise(), VanillaWorldgen.noise(dimension.level(), dimension.stone()));
        }
        registries.addAll(List.of(damageTypes, dimensionTypes, biomes, noiseSettings));
        return new RegistryAccess.ImmutableRegistryAccess(registries);
    }

    private static Map<ResourceKey<Level>, LevelStem> dimensions(RegistryAccess registries) {
        Map<ResourceKey<Level>, LevelStem> stems = new LinkedHashMap<>();
        for (Dimension dimension : DIMENSIONS) {
            Holder<Biome> biome = registries.lookupOrThrow(Registries.BIOME)
                    .get(Identifier.withDefaultNamespace(dimension.biome())).orElseThrow();
            stems.put(dimension.level(), new LevelStem(
                    registries.lookupOrThrow(Registries.DIMENSION_TYPE).get(dimension.level().identifier()).orElseThrow(),
                    new NoiseBasedChunkGenerator(new BiomeSource(List.of(biome)), registries.lookupOrThrow(Registries.NOISE_SETTINGS)
                            .get(Identifier.withDefaultNamespace(dimension.noise())).orElseThrow())));
        }
        return stems;
    }

    /** Flat terrain up to {@link #SURFACE_Y}: the dimension's stone, under three dirt layers and grass in the overworld. */
    private static Function<BlockPos, BlockState> terrain(Dimension dimension) {
        BlockState stone = dimension.stone().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();
        BlockState dirt = Blocks.DIRT.defaultBlockState();
        BlockState grass = Blocks.GRASS_BLOCK.defaultBlockState();
        boolean overworld = dimension.level() == Level.OVERWORLD;
        return pos -> pos.getY() > SURFACE_Y ? air : !overworld || pos.getY() < SURFACE_Y - 3 ? stone
                : pos.getY() == SURFACE_Y ? grass : dirt;
    }

    private static Path worldFolder() {
        try {
            Path folder = Files.createTempDirectory("prisaro-world-");
            folder.toFile().deleteOnExit();
            return folder;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The local player joins the integrated server; the client gets its level view, its player and the synced data. */
    private ServerPlayer join() {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), profile, ClientInformation.createDefault());
        BlockPos spawn = server.getRespawnData().pos();
        joined.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        ClientLevel level = new ClientLevel(server.overworld());
        LocalPlayer local = new LocalPlayer(level, profile);
        local.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        minecraft.level = level;
        minecraft.player = local;
        // Button and slot clicks in screens go to the server's side of the open menu, as the network would carry them.
        minecraft.gameMode = new MultiPlayerGameMode((containerId, buttonId) -> server.execute(() -> {
            AbstractContainerMenu menu = joined.containerMenu;
            if (menu.containerId == containerId && menu.clickMenuButton(joined, buttonId)) menu.broadcastChanges();
        }), (containerId, slotId, button, clickType) -> server.execute(() -> {
            AbstractContainerMenu menu = joined.containerMenu;
            if (menu.containerId != containerId) return;
            menu.clicked(slotId, button, clickType, joined);
            menu.broadcastChanges();
        }));
        // Block updates for the local player reach the client's level, which keeps its own block entities.
        ServerLevel.blockUpdateListener = (target, pos, packet) -> {
            if (target == joined && minecraft.level != null) minecraft.level.handleBlockUpdate(pos, packet);
        };
        // The client's close of its menu reaches the server's side of it.
        LocalPlayer.menuCloseListener = containerId -> server.execute(() -> {
            if (joined.containerMenu.containerId == containerId) joined.closeContainer();
        });
        // Payloads for the local player and menus it opens arrive on the client.
        NetworkRegistry.setClientReceiver((target, payload) -> {
            if (target == joined) NetworkRegistry.handle(payload, () -> minecraft.player);
        });
        ServerPlayer.menuOpenListener = (target, menu, provider, extraData) -> {
            if (target != joined) return;
            AbstractContainerMenu clientMenu = menu.getType().create(menu.containerId, local.getInventory(), extraData);
            local.containerMenu = clientMenu;
            // The server's slots and cursor are mirrored into the client's menu as they change.
            menu.addSlotListener(new ContainerListener() {
                @Override
                public void slotChanged(AbstractContainerMenu changed, int slot, ItemStack stack) {
                    if (local.containerMenu == clientMenu) clientMenu.getSlot(slot).set(stack);
                }

                @Override
                public void carriedChanged(AbstractContainerMenu changed, ItemStack stack) {
                    if (local.containerMenu == clientMenu) clientMenu.setCarried(stack);
                }
            });
            minecraft.setScreen(MenuScreens.create(menu.getType(), clientMenu, local.getInventory(), provider.getDisplayName()));
        };
        server.getPlayerList().placeNewPlayer(joined);
        // ClientPlayerNetworkEvent.LoggingIn, which NeoForge posts on the client when it joins, is
        // not posted here, although stop posts LoggingOut.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        syncRecipes();
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters(server.registryAccess());
        for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB.entrySet()) {
            BuildCreativeModeTabContentsEvent event = modBus.post(new BuildCreativeModeTabContentsEvent(tab.getKey(), parameters,
                    tab.getValue().buildContents(parameters).stream().map(stack -> new BuildCreativeModeTabContentsEvent.Entry(stack,
                            CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS)).toList()));
            creativeTabs.put(tab.getKey(), event.getEntries().stream().map(BuildCreativeModeTabContentsEvent.Entry::stack).toList());
        }
        return joined;
    }

    /** The datapack sync: the recipe types the mods name go to the client's recipe map. */
    private void syncRecipes() {
        OnDatapackSyncEvent sync = NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent());
        NeoForge.EVENT_BUS.post(new RecipesReceivedEvent(RecipeMap.create(server.getRecipeManager().recipeMap().values().stream()
                .filter(recipe -> sync.getRecipeTypes().contains(recipe.value().getType())).toList())));
    }

    /**
     * Reloads the server's data as {@code /reload} does, with {@code packs} over the class path's (the last on top):
     * tags, data maps, recipes, advancements, loot tables and reload listeners; then the recipes are synced again.
     */
    public void reloadData(ResourceManager... packs) {
        List<ResourceManager> stack = new ArrayList<>(List.of(new ClassPathResources("data")));
        stack.addAll(List.of(packs));
        loadData(new PackStack(stack));
        syncRecipes();
    }

    /** The reload-listener event, then the packs loaded into the server's registries and resources. */
    private void loadData(PackStack packs) {
        AddServerReloadListenersEvent reloadListeners = NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent());
        data = new DataPacks(server.registryAccess(), packs, dataMapTypes, reloadListeners.getListeners().values());
        server.setResources(data.recipes, data.advancements, new ReloadableServerRegistries.Holder(data.lootTables));
    }

    /**
     * One game tick: the server (its tasks and levels), the players (their menus checked), then the client,
     * whose clock moves on 50 ms, ending with its frame (drawing nothing).
     */
    public void tick() {
        // The server ticks on the calling thread, between the client's steps; Minecraft runs the
        // integrated server on its own thread, so code here never meets the cross-thread timing it
        // has in the game.
        server.tickServer();
        for (ServerPlayer each : List.copyOf(server.getPlayerList().getPlayers())) {
            // A menu no longer valid (its machine broken, the player gone too far) closes on both sides.
            if (!each.containerMenu.stillValid(each)) {
                each.closeContainer();
                if (each == player) minecraft.player.clientSideCloseContainer();
            }
            each.containerMenu.broadcastChanges();
            CriteriaTriggers.INVENTORY_CHANGED.trigger(each, each.getInventory());
            CriteriaTriggers.ENTER_BLOCK.trigger(each, each.level().getBlockState(each.blockPosition()));
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(each));
        }
        // The game clock moves a fixed 50 ms per tick whatever time has really passed, whereas
        // Minecraft's millisecond clock reads the system time; anything timed in milliseconds sees
        // exactly 50 per tick.
        Util.advanceMillis(50);
        if (minecraft.level != null) minecraft.level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        minecraft.getSoundManager().tick();
        minecraft.renderFrame(new GuiGraphicsExtractor());
    }

    /** The local player leaves, the server stops (saving its levels' data) and the stopping events are posted. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        minecraft.setScreen(null);
        minecraft.player = null;
        minecraft.level = null;
        minecraft.gameMode = null;
        server.getPlayerList().remove(player);
        // No ServerStoppingEvent is posted before the stop, unlike NeoForge, which posts it ahead
        // of ServerStoppedEvent; listeners that save or clean up on stopping do not run.
        server.stop();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
        minecraft.setSingleplayerServer(null);
        LOGGER.info("Server stopped");
    }

    private void logLoaded(String modId) {
        LOGGER.info("Registered: {}", Stream.of(Registries.BLOCK, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE, Registries.MENU,
                Registries.RECIPE_TYPE, Registries.RECIPE_SERIALIZER, Registries.FLUID, Registries.DATA_COMPONENT_TYPE)
                .map(key -> count(key, modId)).collect(Collectors.joining(", ")));
        Map<String, Long> recipes = server.getRecipeManager().recipeMap().values().stream().collect(Collectors.groupingBy(
                recipe -> String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(recipe.value().getType())),
                LinkedHashMap::new, Collectors.counting()));
        LOGGER.info("Data packs: {} recipes {}, {} tags, {} advancements, {} loot tables",
                server.getRecipeManager().recipeMap().values().size(), recipes,
                server.registryAccess().registries().mapToLong(registry -> registry.listTags().count()).sum(),
                data.advancements.getAllAdvancements().size(), data.lootTables.size());
        LOGGER.info("GameTests: {} tests in {} environments", gameTests.getTests().size(), gameTests.getEnvironments().size());
        LOGGER.info("Client: {} block-entity renderers, {} entity renderers, {} special item models, {} particle sprite sets, "
                + "{} standalone models, {} fluid models", registered(EntityRenderersEvent.RegisterRenderers.class).getBlockEntityRenderers().size(),
                registered(EntityRenderersEvent.RegisterRenderers.class).getEntityRenderers().size(),
                registered(RegisterSpecialModelRendererEvent.class).getRenderers().size(),
                registered(RegisterParticleProvidersEvent.class).getSpriteSets().size(),
                registered(ModelEvent.RegisterStandalone.class).getModels().size(),
                registered(RegisterFluidModelsEvent.class).getModels().size());
        List<String> levels = new ArrayList<>();
        server.getAllLevels().forEach(level -> levels.add(level.dimension().identifier().toString()));
        LOGGER.info("Server started with the levels {}; {} joined", levels, player.getGameProfile().name());
    }

    /** The client registration event of this type, as the mods filled it. */
    public <E extends Event> E registered(Class<E> type) {
        return clientRegistrations.stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static String count(ResourceKey<? extends Registry<?>> key, String modId) {
        Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(key.identifier());
        long own = registry.keySet().stream().filter(id -> id.getNamespace().equals(modId)).count();
        return registry.size() + " " + key.identifier().getPath() + " (" + own + " " + modId + ")";
    }
}
