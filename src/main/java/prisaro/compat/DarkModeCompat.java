package prisaro.compat;

import net.neoforged.fml.InterModComms;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;

/**
 * Dark Mode Everywhere support: asks DME through its IMC shader blacklist to leave this mod's
 * screens alone, so they keep their own palette.
 */
public final class DarkModeCompat {
    private static final String MOD_ID = "darkmodeeverywhere";

    private DarkModeCompat() {
    }

    public static void onInterModEnqueue(InterModEnqueueEvent event) {
        if (ModList.get().isLoaded(MOD_ID)) {
            // Sent only when DME is loaded; the value is this mod's package name with a trailing
            // dot.
            InterModComms.sendTo(MOD_ID, "dme-shaderblacklist", () -> "prisaro.");
        }
    }
}
