/*
 * A recipe that pairs an input item with an output item template, a fluid template and a filling
 * flag. An optional fluid tag lets other fluids in that tag stand in for the template fluid. The
 * JSON codec rejects any result count other than one, and the stream codec sends the same five
 * fields in constructor order. fluidFor picks the fluid stack to use for a given stored fluid, and
 * fluids lists every acceptable fluid for display or choice. Matching checks only the item, so any
 * fluid conditions are left to the caller.
 */
package prisaro.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import prisaro.registry.DfmRecipes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeBookCategories;
import net.minecraft.world.item.crafting.RecipeBookCategory;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidStackTemplate;

public record TankContainerRecipe(Ingredient ingredient, ItemStackTemplate template, FluidStackTemplate fluidTemplate,
                                  boolean filling, Optional<TagKey<Fluid>> fluidTag) implements Recipe<SingleRecipeInput> {
    public static final MapCodec<TankContainerRecipe> CODEC = RecordCodecBuilder.<TankContainerRecipe>mapCodec(i -> i.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(TankContainerRecipe::ingredient),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(TankContainerRecipe::template),
            FluidStackTemplate.CODEC.fieldOf("fluid").forGetter(TankContainerRecipe::fluidTemplate),
            Codec.BOOL.fieldOf("filling").forGetter(TankContainerRecipe::filling),
            TagKey.codec(Registries.FLUID).optionalFieldOf("fluid_tag").forGetter(TankContainerRecipe::fluidTag)
    ).apply(i, TankContainerRecipe::new)).validate(recipe -> recipe.template().count() == 1
            ? DataResult.success(recipe)
            : DataResult.error(() -> "A tank container recipe must produce one item"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TankContainerRecipe> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, TankContainerRecipe::ingredient,
            ItemStackTemplate.STREAM_CODEC, TankContainerRecipe::template,
            FluidStackTemplate.STREAM_CODEC, TankContainerRecipe::fluidTemplate,
            ByteBufCodecs.BOOL, TankContainerRecipe::filling,
            ByteBufCodecs.optional(Identifier.STREAM_CODEC.map(id -> TagKey.create(Registries.FLUID, id), TagKey::location)),
            TankContainerRecipe::fluidTag,
            TankContainerRecipe::new
    );

    /**
     * Each call creates a new stack from the template, so callers can modify it freely.
     */
    public ItemStack result() {
        return this.template.create();
    }

    public FluidStack fluid() {
        return this.fluidTemplate.create();
    }

    /**
     * Suppose the tag holds water and lava and the template is 1000 of water. A stored lava stack
     * then gives lava at 1000. An empty stored stack, or one outside the tag, gives the template
     * fluid.
     */
    public FluidStack fluidFor(FluidStack stored) {
        return !stored.isEmpty() && this.fluidTag.isPresent() && stored.is(this.fluidTag.get())
                ? stored.copyWithAmount(this.fluidTemplate.amount())
                : this.fluid();
    }

    public List<FluidStack> fluids() {
        List<FluidStack> choices = new ArrayList<>();
        choices.add(this.fluid());
        // getTagOrEmpty means an unbound tag adds no extra choices.
        this.fluidTag.ifPresent(tag -> BuiltInRegistries.FLUID.getTagOrEmpty(tag).forEach(holder -> {
            // The template fluid was already added above, so it is skipped here to avoid a
            // duplicate.
            if (!holder.is(this.fluidTemplate.fluid())) {
                choices.add(new FluidStack(holder, this.fluidTemplate.amount()));
            }
        }));
        // Choices are sorted by the fluid's registry id string, so the template fluid is not
        // necessarily first. For example, minecraft:lava sorts before minecraft:water.
        return choices.stream()
                .sorted(Comparator.comparing(stack -> BuiltInRegistries.FLUID.getKey(stack.getFluid()).toString()))
                .toList();
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        // Only the item is tested here. The filling flag and the fluids are not checked, and level
        // is unused.
        return this.ingredient.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        // The output does not depend on the input stack.
        return this.result();
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public boolean showNotification() {
        return false;
    }

    @Override
    public String group() {
        return "";
    }

    @Override
    public PlacementInfo placementInfo() {
        // Because this is NOT_PLACEABLE, Recipes.ingredients handles this type in its own case
        // instead of relying on placement info.
        return PlacementInfo.NOT_PLACEABLE;
    }

    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }

    @Override
    public RecipeSerializer<TankContainerRecipe> getSerializer() {
        return DfmRecipes.TANK_CONTAINER_SERIALIZER.get();
    }

    @Override
    public RecipeType<TankContainerRecipe> getType() {
        return DfmRecipes.TANK_CONTAINER.get();
    }
}
