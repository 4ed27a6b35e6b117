package prisaro.compat;

import prisaro.PrisaRo;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Cognition support: adds Liquid Experience to the fluids Cognition's config allows, so its
 * Experience Obelisk accepts it.
 *
 * <p>Cognition's config is read and edited by reflection; if that fails, a warning is logged and
 * nothing else changes.
 */
public final class CognitionCompat {
    private static final String MOD_ID = "cognition";
    private static final String FLUID = "prisaro:liquid_experience";

    private CognitionCompat() {
    }

    public static void allowLiquidExperience() {
        if (!ModList.get().isLoaded(MOD_ID)) {
            return;
        }
        try {
            Class<?> config = Class.forName("com.cyanogen.cognition.config.Config");
            Object common = config.getField("COMMON").get(null);
            @SuppressWarnings("unchecked")
            ModConfigSpec.ConfigValue<List<String>> allowed = (ModConfigSpec.ConfigValue<List<String>>)
                    common.getClass().getField("allowedFluids").get(common);
            List<String> current = allowed.get();
            // Adding only when absent keeps repeated calls from adding duplicates.
            if (!current.contains(FLUID)) {
                // A new list is built and set as a whole; the list the config returned is not
                // edited in place.
                List<String> extended = new ArrayList<>(current);
                extended.add(FLUID);
                allowed.set(extended);
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Runtime errors such as a failed cast are caught too, so a changed Cognition config
            // only costs this warning.
            PrisaRo.LOGGER.warn("Could not let Cognition's Experience Obelisk accept Liquid Experience", e);
        }
    }
}
