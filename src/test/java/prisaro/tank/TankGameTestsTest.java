/*
 * Each test method passes the group tank_game_tests and a list of GameTest names to
 * Host.gameTests. The 41 GameTests are thereby split over six JUnit tests by area: channels,
 * pipes, held items, container slots, the tank item and the creative tank. A new GameTest joins a
 * run only once its name is added to one of these lists.
 */
package prisaro.tank;

import org.junit.jupiter.api.Test;

import prisaro.Host;

/** The mod's own tank GameTests, grouped by the job they cover (T1 to T6 in order), run by the launcher's runner. */
class TankGameTestsTest {
    @Test
    void channels() {
        // The names are plain strings, so a renamed or mistyped GameTest is not caught at compile
        // time; this list holds twelve.
        Host.gameTests("tank_game_tests", "same_code_shares_one_reserve", "color_order_matters",
                "single_and_dual_never_share", "dual_chambers_stay_apart", "changing_the_code_moves_no_liquid",
                "breaking_keeps_liquid_and_code", "personal_code_is_its_own_channel", "personal_tank_only_its_owner_changes",
                "single_tank_can_disconnect_and_preserve_both_stores", "dual_tank_can_disconnect_and_preserve_both_stores",
                "empty_button_clears_the_channel", "changes_reach_the_clients_of_every_endpoint");
    }

    @Test
    void pipes() {
        // Five names, on a new tank's defaults, face routes and the separate liquid input and
        // eject switches.
        Host.gameTests("tank_game_tests", "new_tank_uses_white_code_and_has_no_energy", "output_only_face_refuses_input",
                "liquid_automation_is_its_own_toggle", "liquid_input_and_eject_switches_are_independent",
                "dual_ejects_everything_to_both_sides");
    }

    @Test
    void heldItemsOnTheTank() {
        // Two names, both about what the hand holds when it is used on the tank.
        Host.gameTests("tank_game_tests", "empty_hand_use_is_safe", "bucket_side_chooses_the_chamber");
    }

    @Test
    void containerSlots() {
        // Nine names, the longest list, covering slot timing, conversions, rollback and the
        // container automation toggles.
        Host.gameTests("tank_game_tests", "container_slots_wait_for_real_ticks_and_keep_independent_progress",
                "container_slots_convert_buckets_and_experience_without_loss", "tank_converts_sponges_and_every_concrete_color",
                "calcite_consumes_experience_to_make_nautilus_shells", "tank_experience_recipes_accept_common_fluids",
                "nautilus_advancement_requires_completed_tank_conversion", "container_faces_rollback_and_keep_slots_local",
                "container_automation_uses_its_own_toggles", "optional_container_recipe_produces_registered_item");
    }

    @Test
    void tankItem() {
        // Six names on the tank item, from its channel display to its use as a container.
        Host.gameTests("tank_game_tests", "tank_item_display_follows_channel_without_owning_fluid",
                "tank_item_display_selects_local_and_shared_chambers", "new_tanks_start_with_the_channel_locked",
                "locked_tank_item_transfers_only_its_local_fluid", "tank_item_is_acontainer_in_any_mode", "tank_item_uses_its_channel");
    }

    @Test
    void creativeTank() {
        // Seven names; the last, creative_tank_item_fills_atank, is kept exactly as it stands
        // here.
        Host.gameTests("tank_game_tests", "creative_tank_gives_endless_liquid", "empty_creative_tank_voids_pipes",
                "creative_tank_has_no_channels", "creative_tank_keeps_its_liquid", "creative_tanks_for_every_liquid",
                "creative_tank_ejects_without_end", "creative_tank_item_fills_atank");
    }
}
