// Stand-in for Forbidden & Arcanus's Clibano recipes (their three types, serializers and JSON form), written from the mod's reader of them (ForbiddenArcanusRecipes); registered as F&A does when the launcher reports it loaded.
package com.stal111.forbidden_arcanus;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * A Clibano recipe: one ingredient ({@code ingredient}) or a pair ({@code ingredients} with {@code first} and
 * {@code second}) cooked into {@code result} in {@code cooking_time} ticks, giving {@code experience}.
 */
public record ClibanoRecipe(Kind kind, Optional<Ingredient> ingredient, Optional<Pair> ingredients, ItemStackTemplate result,
                            int cookingTime, float experience) implements Recipe<RecipeInput> {
    /** The three Clibano recipe types, each with its serializer. */
    public enum Kind {
        MELTING("clibano_melting"),
        ALLOYING("clibano_alloying"),
        COMBUSTION("clibano_combustion");

        private final Identifier id;
        private final RecipeType<ClibanoRecipe> type;
        private final RecipeSerializer<ClibanoRecipe> serializer;

        Kind(String path) {
            id = Identifier.fromNamespaceAndPath("forbidden_arcanus", path);
            type = new RecipeType<>() {
                @Override
                public String toString() {
                    return id.toString();
                }
            };
            MapCodec<ClibanoRecipe> codec = RecordCodecBuilder.mapCodec(i -> i.group(
                    Ingredient.CODEC.optionalFieldOf("ingredient").forGetter(ClibanoRecipe::ingredient),
                    Pair.CODEC.optionalFieldOf("ingredients").forGetter(ClibanoRecipe::ingredients),
                    ItemStackTemplate.CODEC.fieldOf("result").forGetter(ClibanoRecipe::result),
                    Codec.INT.optionalFieldOf("cooking_time", 200).forGetter(ClibanoRecipe::cookingTime),
                    Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(ClibanoRecipe::experience))
                    .apply(i, (ingredient, ingredients, result, time, xp) -> new ClibanoRecipe(this, ingredient, ingredients, result, time, xp)));
            StreamCodec<?, ClibanoRecipe> nbt = ByteBufCodecs.fromCodec(codec.codec());
            @SuppressWarnings("unchecked")
            StreamCodec<RegistryFriendlyByteBuf, ClibanoRecipe> stream = (StreamCodec<RegistryFriendlyByteBuf, ClibanoRecipe>) nbt;
            serializer = new RecipeSerializer<>(codec, stream);
        }
    }

    /** The two ingredients of an alloying recipe. */
    public record Pair(Ingredient first, Ingredient second) {
        static final Codec<Pair> CODEC = RecordCodecBuilder.create(i -> i.group(
                Ingredient.CODEC.fieldOf("first").forGetter(Pair::first),
                Ingredient.CODEC.fieldOf("second").forGetter(Pair::second)).apply(i, Pair::new));
    }

    /** Adds F&A's recipe types and serializers to the registry events of the mod bus. */
    public static void register(IEventBus modBus) {
        modBus.addListener((RegisterEvent event) -> {
            for (Kind kind : Kind.values()) {
                event.register(Registries.RECIPE_TYPE, kind.id, () -> kind.type);
                event.register(Registries.RECIPE_SERIALIZER, kind.id, () -> kind.serializer);
            }
        });
    }

    private List<Ingredient> inputs() {
        return ingredients.map(pair -> List.of(pair.first(), pair.second())).orElseGet(() -> ingredient.stream().toList());
    }

    /** The input holds the ingredients, in order. */
    @Override
    public boolean matches(RecipeInput input, Level level) {
        List<Ingredient> inputs = inputs();
        if (input.size() < inputs.size()) return false;
        for (int i = 0; i < inputs.size(); i++) {
            if (!inputs.get(i).test(input.getItem(i))) return false;
        }
        return true;
    }

    @Override
    public ItemStack assemble(RecipeInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ClibanoRecipe> getSerializer() {
        return kind.serializer;
    }

    @Override
    public RecipeType<ClibanoRecipe> getType() {
        return kind.type;
    }

    @Override
    public PlacementInfo placementInfo() {
        return PlacementInfo.create(inputs());
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return null;
    }
}
