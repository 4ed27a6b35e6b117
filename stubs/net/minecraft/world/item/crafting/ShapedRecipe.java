// Stand-in for Minecraft's net.minecraft.world.item.crafting.ShapedRecipe (host API), written from the mod's callers.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.display.RecipeDisplay;
import net.minecraft.world.item.crafting.display.ShapedCraftingRecipeDisplay;
import net.minecraft.world.item.crafting.display.SlotDisplay;
import net.minecraft.world.level.Level;

/**
 * A crafting recipe with a pattern: it matches a grid whose trimmed size equals the pattern's and
 * whose stacks fit the pattern cell by cell, as written or mirrored left to right.
 * JSON: "key" (symbol to ingredient), "pattern" (rows), "result".
 */
public class ShapedRecipe implements CraftingRecipe {
    public static final MapCodec<ShapedRecipe> MAP_CODEC = RecordCodecBuilder.<Raw>mapCodec(i -> i.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(Raw::commonInfo),
            CraftingRecipe.CraftingBookInfo.MAP_CODEC.forGetter(Raw::bookInfo),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(Raw::key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(Raw::pattern),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(Raw::result))
            .apply(i, Raw::new)).validate(raw -> raw.unpack().map(recipe -> raw))
            .xmap(raw -> raw.unpack().getOrThrow(), ShapedRecipe::raw);
    private static final StreamCodec<RegistryFriendlyByteBuf, Optional<Ingredient>> CELL_STREAM_CODEC =
            ByteBufCodecs.optional(Ingredient.CONTENTS_STREAM_CODEC);
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = StreamCodec.of(
            (buf, recipe) -> {
                ByteBufCodecs.BOOL.encode(buf, recipe.showNotification());
                ByteBufCodecs.VAR_INT.encode(buf, recipe.bookInfo.category().ordinal());
                ByteBufCodecs.STRING_UTF8.encode(buf, recipe.bookInfo.group());
                ByteBufCodecs.VAR_INT.encode(buf, recipe.width);
                ByteBufCodecs.VAR_INT.encode(buf, recipe.height);
                for (Optional<Ingredient> cell : recipe.ingredients) CELL_STREAM_CODEC.encode(buf, cell);
                ItemStackTemplate.STREAM_CODEC.encode(buf, recipe.result);
            },
            buf -> {
                Recipe.CommonInfo common = new Recipe.CommonInfo(ByteBufCodecs.BOOL.decode(buf));
                CraftingRecipe.CraftingBookInfo book = new CraftingRecipe.CraftingBookInfo(
                        CraftingBookCategory.values()[ByteBufCodecs.VAR_INT.decode(buf)], ByteBufCodecs.STRING_UTF8.decode(buf));
                int width = ByteBufCodecs.VAR_INT.decode(buf);
                int height = ByteBufCodecs.VAR_INT.decode(buf);
                List<Optional<Ingredient>> cells = new ArrayList<>();
                for (int i = 0; i < width * height; i++) cells.add(CELL_STREAM_CODEC.decode(buf));
                return new ShapedRecipe(common, book, width, height, cells, ItemStackTemplate.STREAM_CODEC.decode(buf), null);
            });

    private final Recipe.CommonInfo commonInfo;
    private final CraftingRecipe.CraftingBookInfo bookInfo;
    private final int width;
    private final int height;
    private final List<Optional<Ingredient>> ingredients;
    private final ItemStackTemplate result;
    private final Raw raw;
    private final int ingredientCount;

    private ShapedRecipe(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo, int width, int height,
            List<Optional<Ingredient>> ingredients, ItemStackTemplate result, Raw raw) {
        this.commonInfo = commonInfo;
        this.bookInfo = bookInfo;
        this.width = width;
        this.height = height;
        this.ingredients = List.copyOf(ingredients);
        this.result = result;
        this.raw = raw;
        this.ingredientCount = (int) ingredients.stream().filter(Optional::isPresent).count();
    }

    public int getWidth() {
        return width;
    }

    /** The cells of the pattern row by row; empty for blank cells. */
    public List<Optional<Ingredient>> getIngredients() {
        return ingredients;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.ingredientCount() != ingredientCount || input.width() != width || input.height() != height) return false;
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                ItemStack stack = input.getItem(x, y);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public String group() {
        return bookInfo.group();
    }

    @Override
    public CraftingBookCategory category() {
        return bookInfo.category();
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    @Override
    public PlacementInfo placementInfo() {
        // Blank cells are dropped here, so their slot positions are lost; Minecraft builds shaped
        // placement from the optional cells and keeps the gaps.
        return PlacementInfo.create(ingredients.stream().flatMap(Optional::stream).toList());
    }

    @Override
    public List<RecipeDisplay> display() {
        return List.of(new ShapedCraftingRecipeDisplay(width, height,
                ingredients.stream().map(cell -> cell.map(Ingredient::display).orElse(SlotDisplay.Empty.INSTANCE)).toList(),
                new SlotDisplay.ItemStackSlotDisplay(result), new SlotDisplay.ItemSlotDisplay(Items.CRAFTING_TABLE)));
    }

    /**
     * For a recipe decoded from the network, raw is null and a key is rebuilt with symbols
     * counting up from 'A'; Minecraft instead fails to encode such a recipe.
     */
    private Raw raw() {
        if (raw != null) return raw;
        Map<String, Ingredient> key = new LinkedHashMap<>();
        List<String> pattern = new ArrayList<>();
        char next = 'A';
        for (int y = 0; y < height; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < width; x++) {
                Optional<Ingredient> cell = ingredients.get(x + y * width);
                if (cell.isEmpty()) {
                    row.append(' ');
                    continue;
                }
                String symbol = key.entrySet().stream().filter(e -> e.getValue().equals(cell.get()))
                        .map(Map.Entry::getKey).findFirst().orElse(null);
                if (symbol == null) {
                    symbol = String.valueOf(next++);
                    key.put(symbol, cell.get());
                }
                row.append(symbol);
            }
            pattern.add(row.toString());
        }
        return new Raw(commonInfo, bookInfo, key, pattern, result);
    }

    /** The JSON form: symbols and rows. */
    private record Raw(Recipe.CommonInfo commonInfo, CraftingRecipe.CraftingBookInfo bookInfo, Map<String, Ingredient> key,
            List<String> pattern, ItemStackTemplate result) {
        DataResult<ShapedRecipe> unpack() {
            // Unlike Minecraft, this stub does not first strip blank outer rows and columns from
            // the pattern, so a pattern that has them never matches a trimmed CraftingInput. It
            // also does not reject key symbols that are unused in the pattern, longer than one
            // character, or a space.
            if (pattern.isEmpty() || pattern.size() > 3) return DataResult.error(() -> "Pattern must have 1 to 3 rows");
            int width = pattern.getFirst().length();
            if (width == 0 || width > 3 || pattern.stream().anyMatch(row -> row.length() != width)) {
                return DataResult.error(() -> "Pattern rows must be 1 to 3 wide and of equal width");
            }
            List<Optional<Ingredient>> cells = new ArrayList<>();
            for (String row : pattern) {
                for (char symbol : row.toCharArray()) {
                    if (symbol == ' ') {
                        cells.add(Optional.empty());
                        continue;
                    }
                    Ingredient ingredient = key.get(String.valueOf(symbol));
                    if (ingredient == null) return DataResult.error(() -> "Pattern references undefined symbol '" + symbol + "'");
                    cells.add(Optional.of(ingredient));
                }
            }
            return DataResult.success(new ShapedRecipe(commonInfo, bookInfo, width, pattern.size(), cells, result, this));
        }
    }
}
