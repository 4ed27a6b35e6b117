package prisaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import prisaro.advancement.DfmAdvancements;
import prisaro.client.screen.CrusherScreen;
import prisaro.menu.MachineMenu;
import prisaro.registry.DfmBlockEntities;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmCreativeTab;
import prisaro.registry.DfmDataComponents;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmMenus;
import prisaro.registry.DfmParticles;
import prisaro.registry.DfmRecipes;
import prisaro.registry.DfmSounds;
import prisaro.registry.DfmWood;

/** S1: the stand-in host boots the mod, and what the mod registers is in place. */
class BootTest {
    private static final StandInLauncher HOST = StandInLauncher.boot();

    @Test
    void everyEntryOfTheModsRegistersIsRegisteredAndNothingElse() {
        Map<ResourceKey<?>, Integer> perRegistry = new HashMap<>();
        for (DeferredRegister<?> register : List.of(DfmBlocks.BLOCKS, DfmItems.ITEMS, DfmBlockEntities.BLOCK_ENTITIES,
                DfmMenus.MENUS, DfmRecipes.TYPES, DfmRecipes.SERIALIZERS, DfmFluids.FLUID_TYPES, DfmFluids.FLUIDS,
                DfmDataComponents.COMPONENTS, DfmParticles.PARTICLES, DfmSounds.SOUNDS, DfmAdvancements.TRIGGERS,
                DfmCreativeTab.TABS, DfmWood.ENTITIES)) {
            Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(register.getRegistryKey().identifier());
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                assertTrue(holder.isBound(), holder + " is registered");
                assertSame(registry.getValue(holder.getId()), holder.get());
            }
            perRegistry.merge(register.getRegistryKey(), register.getEntries().size(), Integer::sum);
        }
        perRegistry.forEach((key, count) -> assertEquals((long) count, BuiltInRegistries.REGISTRY.getValue(key.identifier()).keySet()
                .stream().filter(id -> id.getNamespace().equals(PrisaRo.MOD_ID)).count(), "entries of the mod in " + key));
    }

    @Test
    void everyVanillaEntryTheModNamesIsRegistered() throws IOException, IllegalAccessException {
        Map<String, Class<?>> holders = Map.of("Items", Items.class, "Blocks", Blocks.class, "Fluids", Fluids.class,
                "EntityTypes", EntityTypes.class, "BlockEntityTypes", BlockEntityTypes.class, "SoundEvents", SoundEvents.class,
                "ParticleTypes", ParticleTypes.class, "DataComponents", DataComponents.class, "RecipeType", RecipeType.class,
                "RecipeSerializer", RecipeSerializer.class);
        Map<String, ResourceKey<? extends Registry<?>>> registries = Map.of("Items", Registries.ITEM, "Blocks", Registries.BLOCK,
                "Fluids", Registries.FLUID, "EntityTypes", Registries.ENTITY_TYPE, "BlockEntityTypes", Registries.BLOCK_ENTITY_TYPE,
                "SoundEvents", Registries.SOUND_EVENT, "ParticleTypes", Registries.PARTICLE_TYPE,
                "DataComponents", Registries.DATA_COMPONENT_TYPE, "RecipeType", Registries.RECIPE_TYPE,
                "RecipeSerializer", Registries.RECIPE_SERIALIZER);
        Pattern reference = Pattern.compile("(?<![\\w.])(" + String.join("|", holders.keySet()) + ")\\.([A-Z][A-Z0-9_]*)\\b");
        TreeSet<String> named = new TreeSet<>();
        List<String> missing = new ArrayList<>();
        List<Path> sources;
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            sources = files.filter(file -> file.toString().endsWith(".java")).toList();
        }
        for (Path source : sources) {
            Matcher match = reference.matcher(Files.readString(source));
            while (match.find()) {
                Field field;
                try {
                    field = holders.get(match.group(1)).getField(match.group(2));
                } catch (NoSuchFieldException e) {
                    continue; // a file left out of the build (README) names a member of an older host
                }
                Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(registries.get(match.group(1)).identifier());
                if (named.add(match.group()) && !values(field.get(null)).allMatch(value -> registered(registry, value))) {
                    missing.add(match.group());
                }
            }
        }
        for (Holder<?> type : List.of(NeoForgeMod.EMPTY_TYPE, NeoForgeMod.WATER_TYPE, NeoForgeMod.LAVA_TYPE)) {
            assertTrue(registered(NeoForgeRegistries.FLUID_TYPES, type.value()), type + " is registered");
        }
        assertTrue(named.size() > 100, "the mod names many vanilla entries: " + named.size());
        assertEquals(List.of(), missing);
    }

    /** The entry a holder field names: its value, a holder's value, or each colour's entry of a dyed set. */
    private static Stream<Object> values(Object field) {
        if (field instanceof Holder<?> holder) return Stream.of(holder.value());
        try {
            Method pick = field.getClass().getMethod("pick", DyeColor.class);
            return Stream.of(DyeColor.values()).map(color -> {
                try {
                    return pick.invoke(field, color);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (NoSuchMethodException e) {
            return Stream.of(field);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> boolean registered(Registry<T> registry, Object value) {
        return registry.getResourceKey((T) value).isPresent();
    }

    @Test
    void creativeTabsHoldTheModsItems() {
        List<ItemStack> main = HOST.creativeTabs.get(DfmCreativeTab.MAIN.getKey());
        assertTrue(main.getFirst().is(DfmItems.GUIDE_BOOK.get()));
        assertTrue(main.stream().anyMatch(stack -> stack.is(DfmItems.DIMENSIONAL_TANK.get())));
        // The mod adds its creative tanks to the tools tab, right after the milk bucket.
        List<ItemStack> tools = HOST.creativeTabs.get(CreativeModeTabs.TOOLS_AND_UTILITIES);
        int milk = tools.indexOf(tools.stream().filter(stack -> stack.is(Items.MILK_BUCKET)).findFirst().orElseThrow());
        assertTrue(tools.get(milk + 1).is(DfmItems.CREATIVE_DIMENSIONAL_TANK.get()));
    }

    @Test
    void machinesAndTanksExposeTheirCapabilities() {
        ServerLevel level = HOST.server.overworld();
        BlockPos crusher = new BlockPos(-40, 64, 40);
        BlockPos furnace = crusher.east(2);
        BlockPos tank = crusher.east(4);
        level.setBlockAndUpdate(crusher, DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState());
        level.setBlockAndUpdate(furnace, DfmBlocks.ELECTRIC_FURNACE.get().defaultBlockState());
        level.setBlockAndUpdate(tank, DfmBlocks.DIMENSIONAL_TANK.get().defaultBlockState());
        assertNotNull(level.getCapability(Capabilities.Item.BLOCK, crusher, null));
        assertNotNull(level.getCapability(Capabilities.Energy.BLOCK, crusher, null));
        assertNotNull(level.getCapability(Capabilities.Item.BLOCK, furnace, null));
        assertNotNull(level.getCapability(Capabilities.Energy.BLOCK, furnace, null));
        assertNotNull(level.getCapability(Capabilities.Item.BLOCK, tank, null));
        assertNotNull(level.getCapability(Capabilities.Fluid.BLOCK, tank, null));
        assertNotNull(ItemAccess.forStack(new ItemStack(DfmItems.DIMENSIONAL_TANK.get())).getCapability(Capabilities.Fluid.ITEM));
    }

    @Test
    void aMachineOpensItsScreenAndItsMenuIsSyncedByPayload() {
        ServerLevel level = HOST.server.overworld();
        BlockPos pos = HOST.player.blockPosition().east(2);
        level.setBlockAndUpdate(pos, DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState());
        level.getBlockState(pos).useWithoutItem(level, HOST.player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.WEST, pos, false));
        Minecraft minecraft = Minecraft.getInstance();
        try {
            assertInstanceOf(CrusherScreen.class, minecraft.screen);
            HOST.tick();
            // The client's menu was built from the extra data the server wrote, and the machine's
            // state reached it in a MenuSyncPayload.
            MachineMenu<?> client = (MachineMenu<?>) minecraft.player.containerMenu;
            assertEquals(pos, client.pos());
            assertFalse(client.data().isEmpty());
        } finally {
            Host.closeMenu();
        }
    }

    @Test
    void theServerConfigIsLoaded() {
        assertTrue(DfmConfig.SPEC.isLoaded());
        assertEquals(20_000L, DfmConfig.energy(DfmConfig.CRUSHER_ENERGY_PER_OPERATION));
    }
}
