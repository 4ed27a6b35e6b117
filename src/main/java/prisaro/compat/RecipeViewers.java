package prisaro.compat;

import prisaro.PrisaRo;
import prisaro.compat.emi.EmiBridge;
import prisaro.compat.jei.JeiBridge;
import prisaro.compat.rei.ReiBridge;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModList;

/**
 * The one place the mod mentions a recipe viewer. Every call checks {@code ModList}
 * before touching a viewer's bridge, so without that viewer its bridge class is never loaded.
 */
public final class RecipeViewers {

    /** Category ids. */
    public static final Identifier CRUSHING = PrisaRo.id("crushing");

    /**
     * These ids must match the categories the viewer registers.
     */
    public static final Identifier SMELTING = PrisaRo.id("smelting");
    public static final Identifier ALLOYING = PrisaRo.id("alloying");
    public static final Identifier TANK_CONTAINER = PrisaRo.id("tank_container");

    private RecipeViewers() {}

    /** Whether a recipe viewer is present and has finished starting up. */
    public static boolean available() {
        // JeiBridge is only touched once JEI is known to be loaded; REI and EMI need no start-up.
        return ModList.get().isLoaded("jei") ? JeiBridge.ready() : ModList.get().isLoaded("roughlyenoughitems") || emi();
    }

    /** Whether EMI is present; the REI plugin registers nothing then. */
    public static boolean emi() {
        return ModList.get().isLoaded("emi");
    }

    /** Open {@code categories}, or do nothing — absence of a viewer is never an error. */
    public static void show(Identifier... categories) {
        // An empty request returns before ModList is consulted.
        if (categories.length == 0) {
            return;
        }
        // Without a viewer this call does nothing, so callers need no check of their own. EMI
        // opens one category; REI stands down when EMI is present.
        if (ModList.get().isLoaded("jei")) {
            JeiBridge.show(categories);
        } else if (emi()) {
            EmiBridge.show(categories[0]);
        } else if (ModList.get().isLoaded("roughlyenoughitems")) {
            ReiBridge.show(categories);
        }
    }
}
