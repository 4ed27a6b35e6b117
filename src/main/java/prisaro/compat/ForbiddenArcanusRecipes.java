package prisaro.compat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import prisaro.recipe.AlloyRecipeInput;
import prisaro.recipe.AlloyingRecipe;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * Reads Forbidden & Arcanus Clibano recipes without importing their mod at build time.
 *
 * <p>This file is the whole schema seam: the different JSON spellings of inputs, results and cooking
 * times are handled here so callers get a single converted form.</p>
 */
public final class ForbiddenArcanusRecipes {
	private ForbiddenArcanusRecipes() {}
	private static final String MOD = "forbidden_arcanus";
	private static final String MELTING = "clibano_melting";
	private static final String ALLOYING = "clibano_alloying";
	private static final String COMBUSTION = "clibano_combustion";

	/** Largest count accepted for a single alloying input. */
	private static final int MAX_LANE_COUNT = 64;

	/**
	 * Molten amounts are counted in these units. An amount must be a whole multiple, so 18 units
	 * is two batches.
	 */
	static final int UNITS_PER_ITEM = 9;
	private static final int DEFAULT_COOKING_TICKS = 200;

	/** A single-ingredient Clibano smelt, kept separate from the multi-input alloying shape. */
	public record Cooking(Ingredient input, ItemStack result, int ticks, float experience) {}

	public static List<Identifier> types() {
		return List.of(id(MOD, MELTING), id(MOD, ALLOYING), id(MOD, COMBUSTION));
	}

	/** Whether {@code type} is a Clibano alloying or combustion recipe. */
	public static boolean isAlloyType(Identifier type) {
		// Combustion is accepted by both isAlloyType and isCookingType, so a combustion recipe can
		// go through either converter.
		return MOD.equals(type.getNamespace()) && (ALLOYING.equals(type.getPath()) || COMBUSTION.equals(type.getPath()));
	}

	/** Whether {@code type} is a Clibano melting or combustion recipe. */
	public static boolean isCookingType(Identifier type) {
		return MOD.equals(type.getNamespace()) && (MELTING.equals(type.getPath()) || COMBUSTION.equals(type.getPath()));
	}

	private static Identifier id(String namespace, String path) {
		return Identifier.fromNamespaceAndPath(namespace, path);
	}

	// Lenient parse: malformed ids in recipe JSON give null instead of throwing
	private static Identifier parseId(String id) {
		return Identifier.tryParse(id);
	}

	/**
	 * Converts a Clibano recipe to an {@link AlloyingRecipe}, reading either a {@code required_materials}
	 * list of molten materials or a {@code first}/{@code second} ingredient pair.
	 */
	public static Optional<AlloyingRecipe> alloy(JsonObject recipe, RegistryOps<JsonElement> ops,
			HolderLookup.Provider registries) {
		List<SizedIngredient> inputs = new ArrayList<>();
		int cookingTime;
		if (recipe.has("required_materials") && recipe.get("required_materials").isJsonArray()) {
			for (JsonElement requirement : recipe.getAsJsonArray("required_materials")) {
				ItemStack input = molten(requirement, registries);
				// One unreadable material drops the whole recipe rather than leaving a partial
				// input list.
				if (input.isEmpty()) return Optional.empty();
				inputs.add(new SizedIngredient(Ingredient.of(input.getItem()), input.getCount()));
			}
			// A missing or non-positive duration falls back to 100 ticks, unlike the 200 used by
			// cooking().
			cookingTime = positiveInt(recipe.get("duration"), AlloyingRecipe.DEFAULT_PROCESSING_TICKS);
		}
		else if (recipe.has("ingredients") && recipe.get("ingredients") instanceof JsonObject pair
				&& pair.has("first") && pair.has("second")) {
			for (String slot : List.of("first", "second")) {
				Optional<Ingredient> ingredient = ingredient(pair.get(slot), ops);
				if (ingredient.isEmpty()) return Optional.empty();
				inputs.add(new SizedIngredient(ingredient.get(), 1));
			}
			cookingTime = cookingTicks(recipe.get("cooking_time"), AlloyingRecipe.DEFAULT_PROCESSING_TICKS);
		}
		else return Optional.empty();
		
		ItemStack result = itemResult(recipe.get("result"), ops);
		if (result.isEmpty()) return Optional.empty();
		// The result is checked first. Then an empty required_materials list, more than three
		// inputs, or any count above 64 rejects the recipe. The pair form always yields two inputs
		// of count 1.
		if (inputs.isEmpty() || inputs.size() > AlloyRecipeInput.LANES || inputs.stream().anyMatch(input -> input.count() > MAX_LANE_COUNT)) return Optional.empty();
		return Optional.of(new AlloyingRecipe(
				inputs,
				result,
				Optional.empty(),
				cookingTime,
				experience(recipe)));
	}

	/** Converts a single-input Clibano recipe to a {@link Cooking}; a two-input pair is rejected. */
	public static Optional<Cooking> cooking(JsonObject recipe, RegistryOps<JsonElement> ops,
			HolderLookup.Provider registries) {
		// Either the `ingredient` or the `ingredients` spelling
		JsonElement input = recipe.has("ingredient") ? recipe.get("ingredient") : recipe.get("ingredients");
		// A pair with "first" belongs to alloy(). When both spellings are present, "ingredient"
		// wins.
		if (input == null || (input instanceof JsonObject pair && pair.has("first"))) return Optional.empty();
		Optional<Ingredient> ingredient = ingredient(input, ops);
		JsonElement resultJson = recipe.get("result");
		// A result with an `amount` but no `id` is a molten material; anything else is an item stack.
		ItemStack result = resultJson instanceof JsonObject object && object.has("amount") && !object.has("id")
				? molten(resultJson, registries) : itemResult(resultJson, ops);
		if (ingredient.isEmpty() || result.isEmpty()) return Optional.empty();
		return Optional.of(new Cooking(ingredient.get(), result, cookingTicks(recipe.get("cooking_time"), DEFAULT_COOKING_TICKS),
				experience(recipe)));
	}

	private static ItemStack molten(JsonElement requirement, HolderLookup.Provider registries) {
		if (!(requirement instanceof JsonObject object) || !object.has("type") || !object.get("type").isJsonPrimitive()) return ItemStack.EMPTY;
		int amount = positiveInt(object.get("amount"), 0);
		Identifier type = parseId(object.get("type").getAsString());
		if (type == null || amount <= 0 || amount % UNITS_PER_ITEM != 0) return ItemStack.EMPTY;
		// The registry key is built by name, so no Forbidden & Arcanus type is needed, hence the
		// Object element type.
		ResourceKey<Registry<Object>> registryKey = ResourceKey.createRegistryKey(
				id(MOD, "molten_material_type"));
		Optional<? extends HolderLookup.RegistryLookup<Object>> registry = registries.lookup(registryKey);
		// This is empty when the registries carry no such registry, which turns every molten input
		// into a rejection.
		if (registry.isEmpty()) return ItemStack.EMPTY;
		Optional<Holder.Reference<Object>> material = registry.get().get(ResourceKey.create(registryKey, type));
		if (material.isEmpty()) return ItemStack.EMPTY;
		ItemStack fullBatch = resultOf(material.get().value());
		if (fullBatch.isEmpty()) return ItemStack.EMPTY;
		// The count is multiplied before dividing, and amount is a multiple of 9, so nothing is
		// truncated. A batch of 1 at 27 units gives 3.
		return fullBatch.copyWithCount(fullBatch.getCount() * amount / UNITS_PER_ITEM);
	}

	private static ItemStack resultOf(Object materialType) {
		// Reflection, so no Forbidden & Arcanus class is needed at build time
		try {
			// getMethod finds only public methods. setAccessible lets the call through even when
			// the declaring class is not public.
			Method method = materialType.getClass().getMethod("result");
			method.setAccessible(true);
			Object result = method.invoke(materialType);
			// Either a template or a stack is accepted as the result. Any other type falls through
			// to EMPTY.
			if (result instanceof ItemStackTemplate template) return template.create();
			if (result instanceof ItemStack stack) return stack.copy();
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			return ItemStack.EMPTY;
		}
		return ItemStack.EMPTY;
	}

	private static Optional<Ingredient> ingredient(JsonElement json, RegistryOps<JsonElement> ops) {
		// A parse error becomes an empty Optional here instead of an exception.
		return Ingredient.CODEC.parse(ops, json).result();
	}

	private static ItemStack itemResult(JsonElement json, RegistryOps<JsonElement> ops) {
		// Bare string results are rejected, never parsed.
		if (!(json instanceof JsonObject)) return ItemStack.EMPTY; // only object results are parsed
		return ItemStack.CODEC.parse(ops, json).result().orElse(ItemStack.EMPTY);
	}

	// `cooking_time` is either a scalar or a table of per-category times; the first positive entry wins.
	private static int cookingTicks(JsonElement ticks, int fallback) {
		if (ticks instanceof JsonObject table) {
			// Entries are tried in JSON order, so {"a": 0, "b": 150} gives 150.
			for (var entry : table.entrySet()) {
				int value = positiveInt(entry.getValue(), 0);
				if (value > 0) return value;
			}
			return fallback;
		}
		return positiveInt(ticks, fallback);
	}

	private static int positiveInt(JsonElement element, int fallback) {
		if (element == null || !element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) return fallback;
		// Zero and negatives take the fallback. getAsInt truncates fractions, so 150.7 becomes 150
		// and 0.5 becomes 0, which also takes the fallback.
		return element.getAsInt() > 0 ? element.getAsInt() : fallback;
	}

	/** The recipe's experience, never below zero; 0 when absent or not a number. */
	private static float experience(JsonObject recipe) {
		JsonElement experience = recipe.get("experience");
		return experience == null || !experience.isJsonPrimitive() || !experience.getAsJsonPrimitive().isNumber()
				? 0 : Math.max(0, experience.getAsFloat());
	}
}
