// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps, written from the mod's callers.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Builds and reads one serialized form (JSON, NBT). Map keys are strings. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    /** A map with the entries in the given order. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map, in order, without empty values. */
    DataResult<Map<String, T>> getMap(T input);

    /** Rebuilds the value in another form. */
    <U> U convertTo(DynamicOps<U> outOps, T input);
}
