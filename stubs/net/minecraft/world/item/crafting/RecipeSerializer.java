// Stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeSerializer (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** How a recipe type is read from data (codec) and sent to clients (stream codec). */
public record RecipeSerializer<T extends Recipe<?>>(MapCodec<T> codec, StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
    /**
     * Only five serializers are registered here, while Minecraft also registers smoking, campfire,
     * smithing and special crafting serializers, so Recipe.CODEC rejects those "type" values in
     * this stub.
     */
    public static final RecipeSerializer<ShapedRecipe> SHAPED_RECIPE =
            register("crafting_shaped", ShapedRecipe.MAP_CODEC, ShapedRecipe.STREAM_CODEC);
    public static final RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE =
            register("crafting_shapeless", ShapelessRecipe.MAP_CODEC, ShapelessRecipe.STREAM_CODEC);
    public static final RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE =
            register("smelting", SmeltingRecipe.MAP_CODEC, SmeltingRecipe.STREAM_CODEC);
    public static final RecipeSerializer<BlastingRecipe> BLASTING_RECIPE =
            register("blasting", BlastingRecipe.MAP_CODEC, BlastingRecipe.STREAM_CODEC);
    public static final RecipeSerializer<StonecutterRecipe> STONECUTTER =
            register("stonecutting", StonecutterRecipe.MAP_CODEC, StonecutterRecipe.STREAM_CODEC);

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String name, MapCodec<T> codec,
            StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, name, new RecipeSerializer<>(codec, streamCodec));
    }
}
