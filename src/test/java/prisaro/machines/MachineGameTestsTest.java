/*
 * Ties each numbered machine job to the mod's own GameTests. Each method passes Host.gameTests a
 * GameTest class name and the test names to run from it. A method calls it more than once when one
 * job draws on several classes. No method adds checks of its own or shares state with another.
 */
package prisaro.machines;

import org.junit.jupiter.api.Test;

import prisaro.Host;

/**
 * The machine jobs the mod's own GameTests cover, run through the launcher's runner. Left out:
 * the EnergyGameTests that assert other energy defaults than DfmConfig's, and the
 * tests that only check something when another mod is installed.
 */
class MachineGameTestsTest {
    @Test
    void m1CrusherCrushesIngotsGemsRawAndOres() {
        // The crusher's core jobs: dust from ingots and gems, ore yields with and without the
        // upgrade, and the default recipe choice.
        Host.gameTests("crusher_game_tests", "crushes_iron_ingot_into_dust", "ore_yields_two_or_three_with_upgrade",
                "ingots_and_gems_crush_into_their_dust", "recipe_options_start_with_the_default");
    }

    @Test
    void m3FurnaceSmeltsInThreeLanes() {
        Host.gameTests("electric_furnace_game_tests", "raw_pairs_give_bulk_bonus_and_base_xp",
                "upgrade_gives_two_ingots_per_raw_and_halves_power", "lanes_use_another_output_holding_their_result",
                "free_output_stays_reserved_for_the_lane_above_it");
        // The throughput class adds the per-lane limit of 64 to the same smelting job, including
        // outputs that are empty, partly full or full.
        Host.gameTests("throughput_game_tests", "each_lane_alone_runs64_per_tick",
                "raw_bonuses_stop_at_the_sixty_four_item_output_without_losing_items", "empty_partial_and_full_output_slots");
    }

    @Test
    void m4FurnaceAlloys() {
        // The steel alloy runs as one combined operation, and slag gives steel back.
        Host.gameTests("electric_furnace_game_tests", "steel_alloy_is_one_combined_operation", "slag_aggregate_recovers_steel");
        Host.gameTests("throughput_game_tests", "alloy_runs64_executions_with_its_byproduct");
    }

    @Test
    void m5ModesLanesAndAutoSplit() {
        // Modes, lane distribution and the all-mode choice between alloying and smelting are all
        // in the furnace class.
        Host.gameTests("electric_furnace_game_tests", "modes_cycle_and_keep_outputs_reachable",
                "auto_split_forces_the_distribution", "all_mode_splits_asmeltable_alloy_ingredient_without_partner",
                "all_mode_alloys_first_otherwise_smelts");
    }

    @Test
    void m6ExperienceAsOrbsAndAsLiquid() {
        // Experience is checked both when results are taken by hand and as the virtual liquid
        // view.
        Host.gameTests("electric_furnace_game_tests", "taking_results_by_hand_collects_the_experience",
                "liquid_experience_is_avirtual_view");
    }

    @Test
    void m7EnergyMeteringAndAcceleratedCalls() {
        // Energy metering draws on two classes: throughput and lane sustain here, and the
        // crusher's extra ticker calls below.
        Host.gameTests("throughput_game_tests", "three_lanes_sustain192_per_tick_at3200000_fe",
                "accelerated_cycles_each_run_afull192", "insufficient_energy_slows_down_without_losing_items");
        Host.gameTests("crusher_game_tests", "extra_ticker_calls_run_extra_logical_cycles");
    }

    @Test
    void m8AndM10RateAndSideButtons() {
        Host.gameTests("crusher_game_tests", "rate_cycle_and_side_batch_buttons",
                "side_routes_expose_only_configured_capabilities");
        // The furnace's dedicated alloy lane is grouped with the side buttons because its rule is
        // that the lane only takes input.
        Host.gameTests("electric_furnace_game_tests", "dedicated_alloy_lane_is_input_only");
    }

    @Test
    void m9RedstoneMode() {
        Host.gameTests("crusher_game_tests", "redstone_mode_gates_operation", "inverted_redstone_halts_while_powered");
    }

    @Test
    void m11CablesAndNetworkNodesSetTheRoutes() {
        Host.gameTests("crusher_game_tests", "cables_that_pull_or_push_take_the_route", "sides_used_by_anetwork_node_are_locked");
        // The furnace's cable test also checks that a face keeps what it did before.
        Host.gameTests("electric_furnace_game_tests", "cables_set_the_item_routes_and_keep_what_the_face_did");
    }

    @Test
    void m12NeighbourAutoInputAndEject() {
        Host.gameTests("throughput_game_tests", "auto_input_and_auto_eject_sustain192_per_tick");
        // Item automation and fluid automation are checked apart, including the fluid auto-eject
        // setting kept from old saves.
        Host.gameTests("electric_furnace_game_tests", "item_and_fluid_automation_are_independent",
                "old_saves_keep_their_fluid_auto_eject");
    }

    @Test
    void m15BlockStateAndLight() {
        Host.gameTests("crusher_game_tests", "output_blocked_consumes_nothing");
        Host.gameTests("electric_furnace_game_tests", "active_electric_furnace_emits_light14");
    }

    @Test
    void m16SaveAndLoad() {
        Host.gameTests("throughput_game_tests", "partly_filled_slots_survive_save_and_load");
        // Save and load is checked for slot contents and for crusher and furnace progress, across
        // two classes.
        Host.gameTests("energy_game_tests", "crusher_progress_and_fraction_survive_save_and_load",
                "electric_furnace_progress_survives_save_and_load");
    }

    @Test
    void m18DustsSmeltIntoTheTaggedIngot() {
        Host.gameTests("crusher_game_tests", "metal_dusts_smelt_into_the_installed_ingots");
    }

    @Test
    void rulesOutputBlockedSpendsNothingAndSlotsHoldSixtyFour() {
        Host.gameTests("crusher_game_tests", "slots_hold_sixty_four_and_full_output_spills_then_stops");
        // The shared rule that a blocked output spends nothing is checked for the crusher and for
        // the furnace, with the furnace also checked without energy.
        Host.gameTests("energy_game_tests", "electric_furnace_blocked_output_or_no_energy_spends_nothing");
    }
}
