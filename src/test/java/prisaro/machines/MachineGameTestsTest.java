package prisaro.machines;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.neoforged.fml.loading.GameTestRunner;
import net.neoforged.fml.loading.StandInLauncher;
import prisaro.PrisaRo;

/**
 * The machine jobs the mod's own GameTests cover, run through the launcher's runner. Left out:
 * the EnergyGameTests that assert other energy defaults than design.md section 5 fixes, and the
 * tests that only check something when another mod is installed.
 */
class MachineGameTestsTest {
    private static final StandInLauncher HOST = StandInLauncher.boot();

    private static void run(String... paths) {
        for (GameTestRunner.Result result : HOST.gameTestRunner.run(Arrays.stream(paths).map(PrisaRo::id).toList())) {
            assertTrue(result.succeeded(), result.id() + ": " + result.failure());
        }
    }

    @Test
    void m1CrusherCrushesIngotsGemsRawAndOres() {
        run("crusher_game_tests/crushes_iron_ingot_into_dust", "crusher_game_tests/ore_yields_two_or_three_with_upgrade",
                "crusher_game_tests/ingots_and_gems_crush_into_their_dust", "crusher_game_tests/recipe_options_start_with_the_default");
    }

    @Test
    void m3FurnaceSmeltsInThreeLanes() {
        run("electric_furnace_game_tests/raw_pairs_give_bulk_bonus_and_base_xp",
                "electric_furnace_game_tests/upgrade_gives_two_ingots_per_raw_and_halves_power",
                "electric_furnace_game_tests/lanes_use_another_output_holding_their_result",
                "electric_furnace_game_tests/free_output_stays_reserved_for_the_lane_above_it",
                "throughput_game_tests/each_lane_alone_runs64_per_tick",
                "throughput_game_tests/raw_bonuses_stop_at_the_sixty_four_item_output_without_losing_items",
                "throughput_game_tests/empty_partial_and_full_output_slots");
    }

    @Test
    void m4FurnaceAlloys() {
        run("electric_furnace_game_tests/steel_alloy_is_one_combined_operation",
                "electric_furnace_game_tests/slag_aggregate_recovers_steel", "throughput_game_tests/alloy_runs64_executions_with_its_byproduct");
    }

    @Test
    void m5ModesLanesAndAutoSplit() {
        run("electric_furnace_game_tests/modes_cycle_and_keep_outputs_reachable",
                "electric_furnace_game_tests/auto_split_forces_the_distribution",
                "electric_furnace_game_tests/all_mode_splits_asmeltable_alloy_ingredient_without_partner",
                "electric_furnace_game_tests/all_mode_alloys_first_otherwise_smelts");
    }

    @Test
    void m6ExperienceAsOrbsAndAsLiquid() {
        run("electric_furnace_game_tests/taking_results_by_hand_collects_the_experience",
                "electric_furnace_game_tests/liquid_experience_is_avirtual_view");
    }

    @Test
    void m7EnergyMeteringAndAcceleratedCalls() {
        run("throughput_game_tests/three_lanes_sustain192_per_tick_at3200000_fe", "throughput_game_tests/accelerated_cycles_each_run_afull192",
                "throughput_game_tests/insufficient_energy_slows_down_without_losing_items",
                "crusher_game_tests/extra_ticker_calls_run_extra_logical_cycles");
    }

    @Test
    void m8AndM10RateAndSideButtons() {
        run("crusher_game_tests/rate_cycle_and_side_batch_buttons", "crusher_game_tests/side_routes_expose_only_configured_capabilities",
                "electric_furnace_game_tests/dedicated_alloy_lane_is_input_only");
    }

    @Test
    void m9RedstoneMode() {
        run("crusher_game_tests/redstone_mode_gates_operation", "crusher_game_tests/inverted_redstone_halts_while_powered");
    }

    @Test
    void m11CablesAndNetworkNodesSetTheRoutes() {
        run("crusher_game_tests/cables_that_pull_or_push_take_the_route", "crusher_game_tests/sides_used_by_anetwork_node_are_locked",
                "electric_furnace_game_tests/cables_set_the_item_routes_and_keep_what_the_face_did");
    }

    @Test
    void m12NeighbourAutoInputAndEject() {
        run("throughput_game_tests/auto_input_and_auto_eject_sustain192_per_tick",
                "electric_furnace_game_tests/item_and_fluid_automation_are_independent",
                "electric_furnace_game_tests/old_saves_keep_their_fluid_auto_eject");
    }

    @Test
    void m15BlockStateAndLight() {
        run("crusher_game_tests/output_blocked_consumes_nothing", "electric_furnace_game_tests/active_electric_furnace_emits_light14");
    }

    @Test
    void m16SaveAndLoad() {
        run("throughput_game_tests/partly_filled_slots_survive_save_and_load", "energy_game_tests/crusher_progress_and_fraction_survive_save_and_load",
                "energy_game_tests/electric_furnace_progress_survives_save_and_load");
    }

    @Test
    void m18DustsSmeltIntoTheTaggedIngot() {
        run("crusher_game_tests/metal_dusts_smelt_into_the_installed_ingots");
    }

    @Test
    void rulesOutputBlockedSpendsNothingAndSlotsHoldSixtyFour() {
        run("crusher_game_tests/slots_hold_sixty_four_and_full_output_spills_then_stops",
                "energy_game_tests/electric_furnace_blocked_output_or_no_energy_spends_nothing");
    }
}
