/*
 * Boots the mod once through the launcher and checks what it registered. Every holder of each
 * listed deferred register must be bound to the very object its registry stores. Each registry
 * must hold exactly as many ids in the mod's namespace as the listed registers supply. The tests
 * also check that the creative tabs place the mod's items where expected, and that placed
 * machines, the tank block and the tank item expose their capabilities.
 */
package prisaro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import prisaro.advancement.DfmAdvancements;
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
    /**
     * Booting happens in the static initialiser, before any test runs, and all three tests share
     * the same server, world and player.
     */
    private static final StandInLauncher HOST = StandInLauncher.boot();

    @Test
    void everyEntryOfTheModsRegistersIsRegisteredAndNothingElse() {
        // Counts are keyed by registry rather than by register, and merged with a sum, so several
        // registers feeding one registry are checked against a single total.
        Map<ResourceKey<?>, Integer> perRegistry = new HashMap<>();
        for (DeferredRegister<?> register : List.of(DfmBlocks.BLOCKS, DfmItems.ITEMS, DfmBlockEntities.BLOCK_ENTITIES,
                DfmMenus.MENUS, DfmRecipes.TYPES, DfmRecipes.SERIALIZERS, DfmFluids.FLUID_TYPES, DfmFluids.FLUIDS,
                DfmDataComponents.COMPONENTS, DfmParticles.PARTICLES, DfmSounds.SOUNDS, DfmAdvancements.TRIGGERS,
                DfmCreativeTab.TABS, DfmWood.ENTITIES)) {
            // The live registry is looked up through the root registry by the register's key, so
            // the holders are compared against what the game actually stores.
            Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(register.getRegistryKey().identifier());
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                // An unbound holder means its supplier never ran, for example because the register
                // was never attached to the event bus.
                assertTrue(holder.isBound(), holder + " is registered");
                // assertSame demands identity: the registry's value under the holder's id must be
                // the same object the holder returns, not merely an equal one.
                assertSame(registry.getValue(holder.getId()), holder.get());
            }
            perRegistry.merge(register.getRegistryKey(), register.getEntries().size(), Integer::sum);
        }
        // Every id in the mod's namespace is counted, so an entry registered outside the listed
        // registers, or a register left out of the list, makes the two counts differ. For example,
        // the four menus of DfmMenus require exactly four mod ids in the menu registry.
        perRegistry.forEach((key, count) -> assertEquals((long) count, BuiltInRegistries.REGISTRY.getValue(key.identifier()).keySet()
                .stream().filter(id -> id.getNamespace().equals(PrisaRo.MOD_ID)).count(), "entries of the mod in " + key));
    }

    @Test
    void creativeTabsHoldTheModsItems() {
        List<ItemStack> main = HOST.creativeTabs.get(DfmCreativeTab.MAIN.getKey());
        // The guide book must be the first stack of the mod's main tab.
        assertTrue(main.getFirst().is(DfmItems.GUIDE_BOOK.get()));
        assertTrue(main.stream().anyMatch(stack -> stack.is(DfmItems.DIMENSIONAL_TANK.get())));
        // The mod adds its creative tanks to the tools tab, right after the milk bucket.
        List<ItemStack> tools = HOST.creativeTabs.get(CreativeModeTabs.TOOLS_AND_UTILITIES);
        // If the tools tab has no milk bucket, orElseThrow fails the test here instead of
        // producing an index of -1.
        int milk = tools.indexOf(tools.stream().filter(stack -> stack.is(Items.MILK_BUCKET)).findFirst().orElseThrow());
        assertTrue(tools.get(milk + 1).is(DfmItems.CREATIVE_DIMENSIONAL_TANK.get()));
    }

    @Test
    void machinesAndTanksExposeTheirCapabilities() {
        ServerLevel level = HOST.server.overworld();
        // The three blocks sit two apart along east: crusher at x -40, furnace at -38 and tank at
        // -36, all at y 64 and z 40.
        BlockPos crusher = new BlockPos(-40, 64, 40);
        BlockPos furnace = crusher.east(2);
        BlockPos tank = crusher.east(4);
        level.setBlockAndUpdate(crusher, DfmBlocks.MECHANICAL_CRUSHER.get().defaultBlockState());
        level.setBlockAndUpdate(furnace, DfmBlocks.ELECTRIC_FURNACE.get().defaultBlockState());
        level.setBlockAndUpdate(tank, DfmBlocks.DIMENSIONAL_TANK.get().defaultBlockState());
        // A null side asks for the capability without a face, which requires each block to answer
        // for unsided access too.
        assertNotNull(level.getCapability(Capabilities.Item.BLOCK, crusher, null));
        assertNotNull(level.getCapability(Capabilities.Energy.BLOCK, crusher, null));
        assertNotNull(level.getCapability(Capabilities.Item.BLOCK, furnace, null));
        assertNotNull(level.getCapability(Capabilities.Energy.BLOCK, furnace, null));
        assertNotNull(level.getCapability(Capabilities.Item.BLOCK, tank, null));
        assertNotNull(level.getCapability(Capabilities.Fluid.BLOCK, tank, null));
        // The tank item must expose a fluid capability through an item access wrapped around a
        // plain stack.
        assertNotNull(ItemAccess.forStack(new ItemStack(DfmItems.DIMENSIONAL_TANK.get())).getCapability(Capabilities.Fluid.ITEM));
    }
}
