/*
 * Checks that Forbidden & Arcanus Clibano recipes feed the electric furnace and the recipe
 * viewers. The test registers that mod's recipe types and serializers itself, then reloads server
 * data with a pack held in memory that holds one combustion recipe and one melting recipe. It
 * looks for them in the viewer data, then runs one furnace in alloy mode and one in the default
 * mode for 20 ticks and counts their outputs. The finally block reloads data without the pack, so
 * later tests never see these recipes.
 */
package prisaro.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.stal111.forbidden_arcanus.ClibanoRecipe;

import dev.latvian.mods.kubejs.script.data.GeneratedDataStage;
import dev.latvian.mods.kubejs.script.data.VirtualDataPack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.StandInLauncher;
import net.neoforged.neoforge.registries.RegisterEvent;
import prisaro.Host;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.furnace.ElectricFurnaceMode;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlocks;

/** X12: Forbidden & Arcanus's Clibano recipes become the electric furnace's alloying and smelting, and show in the viewers. */
class ForbiddenArcanusTest {
    /**
     * The same booted game that the other compat tests use.
     */
    private static final StandInLauncher HOST = Compat.HOST;

    /** F&A's registrations, as the registry events make them when the mod is loaded. */
    private static void registerForbiddenArcanus() {
        // Skips the whole registration once the alloying type exists, so a second run in the same
        // JVM does not register twice.
        if (BuiltInRegistries.RECIPE_TYPE.containsKey(Identifier.fromNamespaceAndPath("forbidden_arcanus", "clibano_alloying"))) return;
        // A fresh bus receives only the registrations that ClibanoRecipe.register adds to it.
        IEventBus bus = BusBuilder.builder().build();
        ClibanoRecipe.register(bus);
        // Posting the register events against the built-in registries does what the loader would
        // do at startup, first for the recipe types and then for the serializers.
        bus.post(new RegisterEvent(Registries.RECIPE_TYPE, BuiltInRegistries.RECIPE_TYPE));
        bus.post(new RegisterEvent(Registries.RECIPE_SERIALIZER, BuiltInRegistries.RECIPE_SERIALIZER));
    }

    /** Clibano recipes of the test's own, in a data pack held in memory. */
    private static VirtualDataPack clibanoRecipes() {
        VirtualDataPack pack = new VirtualDataPack(GeneratedDataStage.LAST);
        // A combustion recipe with two ingredients and a cooking_time of 150; the viewer check
        // expects 150 processing ticks under the id external/compat_test/nuggets_to_copper.
        pack.json(Identifier.fromNamespaceAndPath("compat_test", "recipe/nuggets_to_copper"), JsonParser.parseString("""
                {"type": "forbidden_arcanus:clibano_combustion", "ingredients": {"first": "minecraft:iron_nugget", "second": "minecraft:gold_nugget"},
                 "result": {"id": "minecraft:copper_ingot"}, "cooking_time": 150, "experience": 0.5}"""));
        // A melting recipe with a single ingredient, expected among the furnace's smelting rows as
        // gravel to glass.
        pack.json(Identifier.fromNamespaceAndPath("compat_test", "recipe/gravel_to_glass"), JsonParser.parseString("""
                {"type": "forbidden_arcanus:clibano_melting", "ingredient": "minecraft:gravel", "result": {"id": "minecraft:glass"}}"""));
        return pack;
    }

    @Test
    void x12ClibanoRecipesAlloyAndSmeltInTheElectricFurnace() {
        registerForbiddenArcanus();
        // The data reload happens before the try, and the finally block undoes it whatever the
        // assertions do.
        HOST.reloadData(clibanoRecipes());
        try {
            // The viewers list them with the furnace's own recipes.
            assertTrue(RecipeViewerData.alloying(Recipes.map(Compat.MC.level)).stream().anyMatch(holder -> holder.value().result().is(Items.COPPER_INGOT)
                    && holder.value().processingTicks() == 150 && holder.id().identifier().getPath().equals("external/compat_test/nuggets_to_copper")));
            assertTrue(RecipeViewerData.electricFurnaceSmelting(Recipes.map(Compat.MC.level), HOST.server.registryAccess()).stream()
                    .anyMatch(row -> row.input().test(new ItemStack(Items.GRAVEL)) && row.output().is(Items.GLASS)));

            ElectricFurnaceBlockEntity alloys = Compat.machine(DfmBlocks.ELECTRIC_FURNACE.get(), true);
            alloys.setMode(ElectricFurnaceMode.ALLOY);
            // The false argument makes the insert real; an empty remainder means lane 0 took all
            // three nuggets.
            assertTrue(alloys.insertLane(0, new ItemStack(Items.IRON_NUGGET, 3), false).isEmpty());
            assertTrue(alloys.insertLane(1, new ItemStack(Items.GOLD_NUGGET, 3), false).isEmpty());
            // This furnace keeps its default mode, so the melting recipe runs as smelting.
            ElectricFurnaceBlockEntity smelts = Compat.machine(DfmBlocks.ELECTRIC_FURNACE.get(), true);
            assertTrue(smelts.insertLane(0, new ItemStack(Items.GRAVEL, 3), false).isEmpty());
            Host.tick(20);
            // Three nuggets of each kind are expected to give three ingots after the 20 ticks.
            assertEquals(3, alloys.alloyMain().countOf(new ItemStack(Items.COPPER_INGOT)));
            assertEquals(3, smelts.output(0).countOf(new ItemStack(Items.GLASS)));
        } finally {
            // Reloading with no pack drops the test's recipes.
            HOST.reloadData();
        }
    }
}
