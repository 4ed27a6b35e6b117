/*
 * Declares the PrisaRoEvents script event group with three server-side events, config,
 * matterValues and resourceProfiles, each bound to the event class its script handlers receive.
 */
package prisaro.compat.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;

public interface DfmKubeEvents {
    EventGroup GROUP = EventGroup.of("PrisaRoEvents");

    EventHandler CONFIG = GROUP.server("config", () -> ConfigKubeEvent.class);
    EventHandler MATTER_VALUES = GROUP.server("matterValues", () -> MatterValuesKubeEvent.class);
    EventHandler RESOURCE_PROFILES = GROUP.server("resourceProfiles", () -> ResourceProfilesKubeEvent.class);
}
