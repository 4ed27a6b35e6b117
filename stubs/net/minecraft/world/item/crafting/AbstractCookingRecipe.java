// Stand-in for Minecraft's net.minecraft.world.item.crafting.AbstractCookingRecipe (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.display.FurnaceRecipeDisplay;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;

/** A furnace-like recipe: one ingredient to one result, with experience and cooking time. */
public abstract class AbstractCookingRecipe extends SingleItemRecipe {
    private final CookingBookInfo bookInfo;
    private final float experience;
    private final int cookingTime;

    public AbstractCookingRecipe(Recipe.CommonInfo commonInfo, CookingBookInfo bookInfo, Ingredient input,
            ItemStackTemplate result, float experience, int cookingTime) {
        super(commonInfo, input, result);
        this.bookInfo = bookInfo;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override
    public abstract RecipeSerializer<? extends AbstractCookingRecipe> getSerializer();

    @Override
    public abstract RecipeType<? extends AbstractCookingRecipe> getType();

    public float experience() {
        return experience;
    }

    public int cookingTime() {
        return cookingTime;
    }

    public CookingBookCategory category() {
        return bookInfo.category();
    }

    @Override
    public String group() {
        return bookInfo.group();
    }

    protected abstract Item furnaceIcon();

    @Override
    public List<RecipeDisplay> display() {
        return List.of(new FurnaceRecipeDisplay(input().display(), SlotDisplay.AnyFuel.INSTANCE,
                new SlotDisplay.ItemStackSlotDisplay(result()), new SlotDisplay.ItemSlotDisplay(furnaceIcon()),
                cookingTime, experience));
    }

    /** The JSON form shared by the cooking serializers. */
    public static <T extends AbstractCookingRecipe> MapCodec<T> cookingMapCodec(Factory<T> factory, int defaultCookingTime) {
        return RecordCodecBuilder.mapCodec(i -> i.group(
                Recipe.CommonInfo.MAP_CODEC.forGetter(SingleItemRecipe::commonInfo),
                CookingBookInfo.MAP_CODEC.forGetter(recipe -> ((AbstractCookingRecipe) recipe).bookInfo),
                Ingredient.CODEC.fieldOf("ingredient").forGetter(SingleItemRecipe::input),
                ItemStackTemplate.CODEC.fieldOf("result").forGetter(SingleItemRecipe::result),
                Codec.FLOAT.optionalFieldOf("experience", 0.0F).forGetter(AbstractCookingRecipe::experience),
                Codec.INT.optionalFieldOf("cookingtime", defaultCookingTime).forGetter(AbstractCookingRecipe::cookingTime))
                .apply(i, factory::create));
    }

    public static <T extends AbstractCookingRecipe> StreamCodec<RegistryFriendlyByteBuf, T> cookingStreamCodec(Factory<T> factory) {
        return StreamCodec.of(
                (buf, recipe) -> {
                    ByteBufCodecs.BOOL.encode(buf, recipe.showNotification());
                    ByteBufCodecs.VAR_INT.encode(buf, recipe.category().ordinal());
                    ByteBufCodecs.STRING_UTF8.encode(buf, recipe.group());
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, recipe.input());
                    ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result());
                    ByteBufCodecs.FLOAT.encode(buf, recipe.experience());
                    ByteBufCodecs.VAR_INT.encode(buf, recipe.cookingTime());
                },
                buf -> factory.create(new Recipe.CommonInfo(ByteBufCodecs.BOOL.decode(buf)),
                        new CookingBookInfo(CookingBookCategory.values()[ByteBufCodecs.VAR_INT.decode(buf)],
                                ByteBufCodecs.STRING_UTF8.decode(buf)),
                        Ingredient.CONTENTS_STREAM_CODEC.decode(buf), ItemStackTemplate.STREAM_CODEC.decode(buf),
                        ByteBufCodecs.FLOAT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf)));
    }

    @FunctionalInterface
    public interface Factory<T extends AbstractCookingRecipe> {
        T create(Recipe.CommonInfo commonInfo, CookingBookInfo bookInfo, Ingredient input, ItemStackTemplate result,
                float experience, int cookingTime);
    }

    public record CookingBookInfo(CookingBookCategory category, String group) {
        public static final MapCodec<CookingBookInfo> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                CookingBookCategory.CODEC.optionalFieldOf("category", CookingBookCategory.MISC).forGetter(CookingBookInfo::category),
                Codec.STRING.optionalFieldOf("group", "").forGetter(CookingBookInfo::group))
                .apply(i, CookingBookInfo::new));
    }
}
