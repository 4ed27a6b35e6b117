/*
 * Tests the miner's production. Matter enters through a port face at each item's data-map value,
 * and a running Stabilized miner turns matter and energy into ores of its dimension's resource
 * profile. Each dimension's profile is built from its own worldgen. Every test builds a fresh
 * machine at its own MinerHost.site() and drives it through button presses and port capabilities,
 * as a player or a pipe would. The Basic core and the remaining cases are left to named game
 * tests.
 */
package prisaro.miner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.miner.MinerHost.HOST;

import org.junit.jupiter.api.Test;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import prisaro.Host;
import prisaro.miner.profile.ResourceProfile;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.registry.DfmItems;

/** N3 production, N4 matter input, N5 the Basic core, N14 resource profiles. */
class ProductionTest {
    private final ServerLevel level = HOST.server.overworld();

    /** A formed Stabilized miner whose rear face takes matter; the rear port's item handler from the outside. */
    private ResourceHandler<ItemResource> stabilizedMatterFace(MinerControllerBlockEntity miner) {
        miner.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        MinerPorts.Face rear = MinerPorts.Face.REAR_CENTER;
        // The rear face's role is stepped at most four times, stopping once it takes matter. The
        // assertion after the loop fails if it never does.
        for (int i = 0; i < 4 && !miner.ports().isMatter(rear); i++) {
            miner.handleButton(HOST.player, MinerControllerBlockEntity.BUTTON_PORT_ITEMS + 2 * rear.ordinal());
        }
        assertTrue(miner.ports().isMatter(rear));
        return level.getCapability(Capabilities.Item.BLOCK, rear.owner(miner.structure().core(), MinerLayout.Front.SOUTH),
                rear.outward(MinerLayout.Front.SOUTH));
    }

    /** N4: ten stone through the matter face give 50 units, by the matter_value data map; what has no value is refused. */
    @Test
    void matterComesInThroughTheMatterFaceAtItsDataMapValue() {
        MinerControllerBlockEntity miner = Host.miner(level, MinerHost.site());
        ResourceHandler<ItemResource> matter = stabilizedMatterFace(miner);
        // Ten stone give 50 units, so one stone is worth 5 units.
        assertEquals(10, Host.insert(matter, ItemResource.of(Items.STONE), 10));
        assertEquals(50, miner.dmUnits());
        // Planks have no matter value, so none of the three are taken and the 50 units stay as
        // they were.
        assertEquals(0, Host.insert(matter, ItemResource.of(Items.OAK_PLANKS), 3), "planks are no matter");
        assertEquals(50, miner.dmUnits());
        Host.gameTests("miner_game_tests", "matter_input_converts_substrate_immediately",
                "matter_input_only_takes_matter_of_its_own_dimension", "injected_cobblestone_is_counted",
                "auto_input_fills_the_matter_buffer_while_the_machine_is_off");
        Host.gameTests("matter_game_tests", "upgrade_adds_the_smaller_of_the_value_and_point_two_dm",
                "variants_never_multiply_the_upgrade_or_round_up", "made_up_recipes_never_give_more_than_they_cost",
                "guide_matter_examples_are_accepted", "no_ore_the_miner_makes_gives_back_more_than_it_cost");
    }

    /** N3: a running Stabilized miner with matter and energy puts ores of its dimension's profile into its output, 20 units a roll. */
    @Test
    void aRunningMinerTurnsMatterAndEnergyIntoOresOfItsDimension() {
        MinerControllerBlockEntity miner = Host.miner(level, MinerHost.site());
        // Twenty stone at 5 units each give the 100 units checked next.
        Host.insert(stabilizedMatterFace(miner), ItemResource.of(Items.STONE), 20);
        assertEquals(100, miner.dmUnits());
        // Five rate-up presses; from the starting rate of 1 seen in the terminal test, the rate
        // reaches 6.
        for (int i = 1; i < 6; i++) miner.handleButton(HOST.player, MinerControllerBlockEntity.BUTTON_RATE_UP);
        miner.handleButton(HOST.player, MinerControllerBlockEntity.BUTTON_RUN);
        MinerPorts.Face west = MinerPorts.Face.WEST_CENTER;
        EnergyHandler energy = level.getCapability(Capabilities.Energy.BLOCK,
                west.owner(miner.structure().core(), MinerLayout.Front.SOUTH), west.outward(MinerLayout.Front.SOUTH));
        // Energy is topped up on each tick, offering Integer.MAX_VALUE so the handler takes as
        // much as it can. The loop stops when the machine is waiting for matter, or after 100
        // ticks.
        for (int i = 0; i < 100 && miner.status() != MinerStatus.WAITING_FOR_MATTER; i++) {
            Host.insert(energy, Integer.MAX_VALUE);
            HOST.tick();
        }
        ResourceProfile profile = ResourceProfiles.get(level);
        int produced = 0;
        // All 27 output slots are scanned. Every stack found must belong to a family of the
        // overworld's profile.
        for (int slot = 0; slot < 27; slot++) {
            ItemStack stack = miner.output().getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            assertTrue(profile.familyOf(stack.getItem()).isPresent(), stack + " is an ore of the overworld's profile");
            produced += stack.getCount();
        }
        // At 20 units a roll, 100 units pay 5 rolls of one ore each, and no units are left over.
        assertEquals(5, produced, "100 units pay five rolls");
        assertEquals(0, miner.dmUnits());
        Host.gameTests("miner_game_tests", "production_spends_two_dm_per_roll_and_outputs_ore_blocks",
                "filter_keeps_selected_families_and_recovers_capped_dm", "full_output_blocks_before_spending_anything",
                "nearly_full_output_keeps_working_and_only_pays_for_kept_results",
                "lost_rolls_keep_the_pace_so_the_ore_that_fits_is_not_farmed",
                "accelerated_miner_runs_at_full_rate_with_an_endless_source",
                "lower_chassis_acceleration_runs_extra_cycles_terminal_does_not",
                "new_machine_is_stopped_and_redstone_never_starts_it", "redstone_halt_freezes_auto_input",
                "energy_input_also_feeds_the_accelerated_cycles", "new_machine_without_energy_looks_unpowered");
        Host.gameTests("matter_game_tests", "reinjecting_the_output_never_grows_the_matter");
    }

    /** N5: a Basic core surveys the land around it, drains columns through corruption and produces from that matter. */
    @Test
    void theBasicCoreDrainsTheLandAroundIt() {
        // The Basic core's drain and the protection limits on it are covered only by these game
        // tests.
        Host.gameTests("miner_game_tests", "basic_core_surveys_drains_and_produces");
        Host.gameTests("protection_game_tests", "authorized_corruption_pays_exactly64_dm",
                "basic_core_gets_no_matter_from_protected_land");
    }

    /** N14: each dimension's profile comes from its worldgen (overworld ores on stone, nether ores on netherrack), the End gets its void rule. */
    @Test
    void eachDimensionGetsTheOresOfItsOwnWorldgen() {
        // The overworld and nether profiles are read from their running levels.
        ResourceProfile overworld = ResourceProfiles.get(level);
        ResourceProfile nether = ResourceProfiles.get(HOST.server.getLevel(Level.NETHER));
        Identifier iron = Identifier.withDefaultNamespace("iron");
        assertTrue(overworld.family(iron).isPresent());
        // Deepslate iron ore counts as an iron-family ore in the overworld.
        assertTrue(overworld.familyOf(Items.DEEPSLATE_IRON_ORE).isPresent(), "deepslate variants from the deepslate terrain");
        // Iron is missing from the nether profile, and nether quartz is missing from the overworld
        // profile, so each profile keeps to its own dimension's ores.
        assertFalse(nether.family(iron).isPresent());
        assertTrue(nether.familyOf(Items.NETHER_QUARTZ_ORE).isPresent());
        assertFalse(overworld.familyOf(Items.NETHER_QUARTZ_ORE).isPresent());
        Host.gameTests("miner_game_tests", "resource_profile_families_are_weighted_and_crushable");
        Host.gameTests("progression_game_tests", "datapack_overrides_disable_reweight_and_add_resources",
                "void_applies_only_below_the_minimum_number_of_families", "the_end_gets_its_default_void",
                "only_ore_variants_of_the_dimension_stone_count", "conditional_resource_files_follow_their_mods");
        Host.gameTests("optimization_game_tests", "rolls_are_identical_to_the_one_by_one_walk");
    }
}
