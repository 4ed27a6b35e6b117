// Stand-in for JEI's mezz.jei.api.recipe.IRecipeManager (integration API), written from the mod's callers.
package mezz.jei.api.recipe;

import mezz.jei.api.recipe.types.IRecipeType;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** The runtime's view of the registered recipe types. */
public final class IRecipeManager {
    private final List<IRecipeType<?>> types;

    public IRecipeManager(List<IRecipeType<?>> types) {
        this.types = List.copyOf(types);
    }

    public Optional<IRecipeType<?>> getRecipeType(Identifier uid) {
        return types.stream().filter(type -> type.getUid().equals(uid)).findFirst();
    }
}
