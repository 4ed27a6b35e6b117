// Part of the stand-in for NeoForge's load conditions (host API): the condition types and their JSON form.
package net.neoforged.neoforge.common.conditions;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

/**
 * The condition types: each is an object with a "type" and its fields.
 * <ul>
 * <li>{@code neoforge:true}, {@code neoforge:false}</li>
 * <li>{@code neoforge:not} with "value": a condition</li>
 * <li>{@code neoforge:and} / {@code neoforge:or} with "values": a list of conditions</li>
 * <li>{@code neoforge:mod_loaded} with "modid": holds when that mod is loaded</li>
 * <li>{@code neoforge:item_exists} with "item": holds when that item is registered</li>
 * <li>{@code neoforge:tag_empty} with "tag": holds when that item tag has no member</li>
 * </ul>
 */
final class Conditions {
    private Conditions() {
    }

    static List<ICondition> parseList(JsonElement json) {
        if (!json.isJsonArray()) {
            throw new JsonParseException("Conditions must be a list: " + json);
        }
        List<ICondition> conditions = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            conditions.add(parse(element));
        }
        return conditions;
    }

    static ICondition parse(JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) {
            throw new JsonParseException("A condition must be an object with a type: " + json);
        }
        JsonObject object = json.getAsJsonObject();
        String type = object.get("type").getAsString();
        return switch (type) {
            case "neoforge:true" -> context -> true;
            case "neoforge:false" -> context -> false;
            case "neoforge:not" -> {
                ICondition value = parse(field(object, "value"));
                yield context -> !value.test(context);
            }
            case "neoforge:and" -> {
                List<ICondition> values = parseList(field(object, "values"));
                yield context -> values.stream().allMatch(condition -> condition.test(context));
            }
            case "neoforge:or" -> {
                List<ICondition> values = parseList(field(object, "values"));
                yield context -> values.stream().anyMatch(condition -> condition.test(context));
            }
            case "neoforge:mod_loaded" -> {
                String modId = field(object, "modid").getAsString();
                yield context -> ModList.get().isLoaded(modId);
            }
            case "neoforge:item_exists" -> {
                Identifier item = Identifier.parse(field(object, "item").getAsString());
                yield context -> BuiltInRegistries.ITEM.containsKey(item);
            }
            case "neoforge:tag_empty" -> {
                TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(field(object, "tag").getAsString()));
                yield context -> !BuiltInRegistries.ITEM.getTagOrEmpty(tag).iterator().hasNext();
            }
            default -> throw new JsonParseException("Unknown condition type " + type);
        };
    }

    private static JsonElement field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        if (value == null) {
            throw new JsonParseException("Condition " + object.get("type") + " needs \"" + name + "\"");
        }
        return value;
    }
}
