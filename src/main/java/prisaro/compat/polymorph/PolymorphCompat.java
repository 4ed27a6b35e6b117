package prisaro.compat.polymorph;

import com.illusivesoulworks.polymorph.api.PolymorphApi;

import prisaro.crusher.MechanicalCrusherBlockEntity;
import prisaro.furnace.ElectricFurnaceBlockEntity;
import prisaro.menu.MachineMenu;
import prisaro.recipe.RecipeChoices;

/**
 * Recipe Selector (Polymorph) support: lets players choose among the recipes a
 * machine can run, for the mechanical crusher and the electric furnace.
 *
 * <p>All of the Polymorph API is referenced inside {@link #register()}, which
 * should only be called when the mod is loaded.
 */
public final class PolymorphCompat {
    public static final String MOD_ID = "polymorph";

    private PolymorphCompat() {
    }

    public static void register() {
        // Recipe choices are turned on before any block entity is registered with Polymorph.
        RecipeChoices.enable();

        PolymorphApi api = PolymorphApi.getInstance();
        // MachineRecipeData.create returns null for block entities that are not a Host.
        api.registerBlockEntity(MechanicalCrusherBlockEntity.class, MachineRecipeData::create);
        api.registerBlockEntity(ElectricFurnaceBlockEntity.class, MachineRecipeData::create);

        // Machine menus resolve to their block entity when it offers recipe choices.
        api.registerMenu(menu -> menu instanceof MachineMenu<?> machine
                && machine.blockEntity() instanceof RecipeChoices.Host ? machine.blockEntity() : null);
    }
}
