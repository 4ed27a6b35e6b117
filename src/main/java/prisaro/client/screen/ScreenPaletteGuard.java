package prisaro.client.screen;

import prisaro.PrisaRo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModList;

/**
 * Suspends the palette fields of external dark-mode mods while this mod's screens draw.
 *
 * <p>The fields are resolved by name through reflection, since those mods are optional. A field
 * that cannot be resolved logs a warning and is skipped; the rest stay.
 */
public final class ScreenPaletteGuard {
    /** One static field to override, and the value it holds while this mod's screen draws. */
    private record PaletteOverride(Field field, Object suspendedValue) {}

    /**
     * Resolved on first use and then reused unchanged.
     */
    private static List<PaletteOverride> overrides;

    private ScreenPaletteGuard() {}

    private static List<PaletteOverride> overrides() {
        if (overrides == null) {
            List<PaletteOverride> found = new ArrayList<>();
            add(
                    found,
                    "darkmode",
                    "my.celium.org.darkmode.DarkGate",
                    "active",
                    false);
            add(
                    found,
                    "darkmodeeverywhere",
                    "com.buuz135.darkmodeeverywhere.ClientProxy",
                    "SELECTED_SHADER_VALUE",
                    null);
            // Frozen so the cached list cannot change after resolution.
            overrides = List.copyOf(found);
        }
        return overrides;
    }

    private static void add(List<PaletteOverride> found, String mod, String type, String name, Object suspendedValue) {
        // Mods that are not loaded are skipped before any class lookup is tried.
        if (!ModList.get().isLoaded(mod)) return;
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            found.add(new PaletteOverride(field, suspendedValue));
        } catch (ReflectiveOperationException | RuntimeException e) {
            PrisaRo.LOGGER.warn("Screen palette protection is unavailable for {}", mod, e);
        }
    }

    /**
     * Draws a screen; a screen that belongs to this mod is drawn with the overrides applied, and
     * the previous values are restored afterwards.
     */
    public static void draw(Screen screen, Runnable drawing) {
        // Only this mod's screens, matched by class-name prefix, get the overrides. Other screens
        // are drawn untouched.
        if (!screen.getClass().getName().startsWith("prisaro.")) {
            drawing.run();
            return;
        }
        List<PaletteOverride> bindings = overrides();
        Object[] previous = new Object[bindings.size()];
        // The finally block restores the fields even if drawing or a later suspension throws.
        try {
            for (int i = 0; i < bindings.size(); i++) {
                PaletteOverride binding = bindings.get(i);
                try {
                    // The prior value is saved before overwriting, so it can be put back.
                    previous[i] = binding.field().get(null);
                    binding.field().set(null, binding.suspendedValue());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot suspend the external screen palette", e);
                }
            }
            drawing.run();
        } finally {
            // Restored in reverse order of suspension.
            for (int i = bindings.size() - 1; i >= 0; i--) {
                // A null entry is skipped. This covers fields not reached when suspension stopped
                // early, and fields whose prior value was null.
                if (previous[i] == null) continue;
                try {
                    bindings.get(i).field().set(null, previous[i]);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot restore the external screen palette", e);
                }
            }
        }
    }
}
