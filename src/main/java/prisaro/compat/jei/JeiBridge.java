package prisaro.compat.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.Identifier;

/**
 * Holds this mod's {@link IJeiRuntime}, set by {@link DfmJeiPlugin}, and opens JEI's recipe GUI
 * on request.
 */
public final class JeiBridge {
    /**
     * Null until JEI reports its runtime and again after JEI reports it unavailable.
     */
    private static IJeiRuntime runtime;

    private JeiBridge() {}

    /** Called by {@link DfmJeiPlugin} on runtime availability/loss. */
    static void setRuntime(IJeiRuntime value) {
        runtime = value;
    }

    /** Whether the runtime is available. */
    public static boolean ready() {
        return runtime != null;
    }

    /**
     * Opens JEI's recipe GUI on exactly these categories; unknown ids are skipped, and nothing
     * opens if none are known.
     */
    public static void show(Identifier... categories) {
        // Before JEI is ready, requests are dropped instead of queued.
        if (runtime == null) {
            return;
        }
        List<IRecipeType<?>> types = new ArrayList<>();
        for (Identifier category : categories) {
            // Ids JEI has no recipe type for are skipped silently.
            runtime.getRecipeManager().getRecipeType(category).ifPresent(types::add);
        }
        // With no known types nothing opens, which avoids an empty recipe screen.
        if (!types.isEmpty()) {
            runtime.getRecipesGui().showTypes(types);
        }
    }
}
