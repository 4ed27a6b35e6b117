/*
 * Declares the mod's recipe types and recipe serializers in two deferred registers under
 * "prisaro". Types are plain identities made by type(). Each serializer pairs a recipe class's map
 * codec (used to read recipes from data) with its stream codec (used to sync them over the
 * network). Four serializers share their names with the four types. The two tag-result cooking
 * serializers have no type registered in this class.
 */
package prisaro.registry;

import prisaro.recipe.AlloyingRecipe;
import prisaro.recipe.CrushingRecipe;
import prisaro.recipe.OreCrushingRecipe;
import prisaro.recipe.TagResultCooking;
import prisaro.recipe.TankContainerRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Recipe types and serializers of the mod. */
public final class DfmRecipes {
    /**
     * Static fields initialise from top to bottom, so TYPES and SERIALIZERS must stay above the
     * fields that register into them. If TYPES were moved below CRUSHING, type() would run against
     * a null register.
     */
    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "prisaro");
    /**
     * Serializers live in their own registry, so a serializer may reuse a type's name:
     * "prisaro:crushing" exists once in each registry without a clash.
     */
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "prisaro");

    // ---- Types ----------------------------------------------------------------------------

    public static final DeferredHolder<RecipeType<?>, RecipeType<CrushingRecipe>> CRUSHING = type("crushing");
    public static final DeferredHolder<RecipeType<?>, RecipeType<OreCrushingRecipe>> ORE_CRUSHING = type("ore_crushing");
    public static final DeferredHolder<RecipeType<?>, RecipeType<AlloyingRecipe>> ALLOYING = type("alloying");
    public static final DeferredHolder<RecipeType<?>, RecipeType<TankContainerRecipe>> TANK_CONTAINER =
            type("tank_container");

    // ---- Serializers ----------------------------------------------------------------------

    /**
     * The codecs are read inside the suppliers, so the recipe classes load only when the
     * serializer registry fires.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<CrushingRecipe>> CRUSHING_SERIALIZER =
            SERIALIZERS.register("crushing",
                    () -> new RecipeSerializer<>(CrushingRecipe.CODEC, CrushingRecipe.STREAM_CODEC));
    /**
     * The pairing of a type and its serializer is by name only. A recipe file selects the
     * serializer by this id, and the recipe class decides which type it reports.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<OreCrushingRecipe>> ORE_CRUSHING_SERIALIZER =
            SERIALIZERS.register("ore_crushing",
                    () -> new RecipeSerializer<>(OreCrushingRecipe.CODEC, OreCrushingRecipe.STREAM_CODEC));
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<AlloyingRecipe>> ALLOYING_SERIALIZER =
            SERIALIZERS.register("alloying",
                    () -> new RecipeSerializer<>(AlloyingRecipe.CODEC, AlloyingRecipe.STREAM_CODEC));
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<TankContainerRecipe>> TANK_CONTAINER_SERIALIZER =
            SERIALIZERS.register("tank_container",
                    () -> new RecipeSerializer<>(TankContainerRecipe.CODEC, TankContainerRecipe.STREAM_CODEC));

    /** Smelting and blasting whose result is the first item of a tag. */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<TagResultCooking.Smelting>> TAG_SMELTING_SERIALIZER =
            SERIALIZERS.register("tag_smelting",
                    () -> new RecipeSerializer<>(TagResultCooking.Smelting.CODEC, TagResultCooking.Smelting.STREAM_CODEC));
    /**
     * Like the smelting serializer above it, this one reads a recipe whose result is the first
     * item of a tag, but it produces the Blasting variant.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<TagResultCooking.Blasting>> TAG_BLASTING_SERIALIZER =
            SERIALIZERS.register("tag_blasting",
                    () -> new RecipeSerializer<>(TagResultCooking.Blasting.CODEC, TagResultCooking.Blasting.STREAM_CODEC));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private DfmRecipes() {
    }

    /** A type is only an identity; its name is the registry id. */
    private static <T extends Recipe<?>> DeferredHolder<RecipeType<?>, RecipeType<T>> type(String name) {
        // The register overload that hands over the full id is used so that the anonymous type can
        // report it. For example, type("alloying") yields a type whose toString() is
        // "prisaro:alloying". Each call creates a new instance, and types compare by identity.
        return TYPES.register(name, id -> new RecipeType<T>() {
            @Override
            public String toString() {
                return id.toString();
            }
        });
    }
}
