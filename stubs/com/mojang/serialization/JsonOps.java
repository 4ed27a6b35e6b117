// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps, written from the mod's callers.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/** The gson form: numbers, strings, booleans, arrays and objects. */
public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(Stream<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> entries) {
        JsonObject object = new JsonObject();
        entries.forEach(object::add);
        return object;
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // Booleans are not numbers here, whereas DataFixerUpper's JsonOps reads true and false as
        // 1 and 0.
        if (input instanceof JsonPrimitive primitive && primitive.isNumber()) return DataResult.success(primitive.getAsNumber());
        return DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        // Only string primitives pass here, while DataFixerUpper's JsonOps also reads a number as
        // its string form.
        if (input instanceof JsonPrimitive primitive && primitive.isString()) return DataResult.success(primitive.getAsString());
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isBoolean()) return DataResult.success(primitive.getAsBoolean());
            if (primitive.isNumber()) return DataResult.success(primitive.getAsNumber().byteValue() != 0);
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input instanceof JsonArray array) return DataResult.success(array.asList().stream());
        return DataResult.error(() -> "Not a json array: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!(input instanceof JsonObject object)) return DataResult.error(() -> "Not a JSON object: " + input);
        Map<String, JsonElement> entries = new LinkedHashMap<>();
        object.entrySet().forEach(e -> {
            if (!e.getValue().isJsonNull()) entries.put(e.getKey(), e.getValue());
        });
        return DataResult.success(entries);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<String, U> entries = new LinkedHashMap<>();
            object.entrySet().forEach(e -> entries.put(e.getKey(), convertTo(outOps, e.getValue())));
            return outOps.createMap(entries);
        }
        if (input instanceof JsonArray array) return outOps.createList(array.asList().stream().map(e -> convertTo(outOps, e)));
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isString()) return outOps.createString(primitive.getAsString());
            if (primitive.isBoolean()) return outOps.createBoolean(primitive.getAsBoolean());
            // Numbers pass to createNumeric as gson holds them, whereas DataFixerUpper narrows
            // each to the smallest fitting byte, short, int, long, float or double.
            return outOps.createNumeric(primitive.getAsNumber());
        }
        return outOps.empty();
    }
}
