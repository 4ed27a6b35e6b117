// Stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec (host API), written from the mod's callers.
package net.neoforged.neoforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import org.jspecify.annotations.Nullable;

/**
 * A mod's config: typed values under dotted paths with defaults and constraints, kept in a TOML
 * file (one table per section path) when the config has one. {@link #load} (called by the
 * launcher) reads the file, makes the values readable and puts every value that breaks its
 * constraint back to its default; {@link #save} writes the values to the file.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private volatile boolean loaded;
    private @Nullable Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load() {
        for (ConfigValue<?> value : values) {
            value.correct();
        }
        loaded = true;
    }

    /** Reads the values the file holds (when it exists), keeps the file for {@link #save}, then loads. */
    @SuppressWarnings("unchecked")
    public void load(Path file) {
        this.file = file;
        Config read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        for (ConfigValue<?> value : values) {
            Object raw = read.get(value.getPath());
            if (raw != null) ((ConfigValue<Object>) value).set(typed(raw, value.getDefault()));
        }
        load();
    }

    /** Writes every value to the config's file (TOML, a table per section); a config without a file keeps them in memory. */
    public void save() {
        if (file == null) return;
        Config config = TomlFormat.newConfig();
        values.forEach(value -> config.set(value.getPath(), value.value));
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }

    /** A number read from the file takes the type of the value's default; anything else is checked as it is. */
    private static Object typed(Object raw, Object defaultValue) {
        if (!(raw instanceof Number number)) return raw;
        if (defaultValue instanceof Long) return number.longValue();
        if (defaultValue instanceof Double) return number.doubleValue();
        return defaultValue instanceof Integer && number.longValue() == number.intValue() ? number.intValue() : raw;
    }

    public static final class Builder {
        private final List<String> group = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            group.add(name);
            return this;
        }

        public Builder pop() {
            if (group.isEmpty()) {
                throw new IllegalStateException("pop() without push()");
            }
            group.removeLast();
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue, Predicate<Object> validator) {
            return add(new ConfigValue<>(path(name), defaultValue, new ValueSpec(null, validator)));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, new ValueSpec(null, value -> value instanceof Boolean)));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, new ValueSpec(new Range<>(Integer.class, min, max), value -> true)));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            return add(new LongValue(path(name), defaultValue, new ValueSpec(new Range<>(Long.class, min, max), value -> true)));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, new ValueSpec(new Range<>(Double.class, min, max), value -> true)));
        }

        /** A list whose every element must pass {@code elementValidator}; the empty list is allowed. */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> validator = value -> value instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(path(name), List.copyOf(defaultValue), new ValueSpec(null, validator)));
        }

        public ModConfigSpec build() {
            if (!group.isEmpty()) {
                throw new IllegalStateException("Unclosed push(): " + group);
            }
            ModConfigSpec spec = new ModConfigSpec(values);
            for (ConfigValue<?> value : values) {
                value.owner = spec;
            }
            return spec;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(group);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (!value.getSpec().test(value.getDefault())) {
                throw new IllegalArgumentException("Default of " + String.join(".", value.getPath()) + " breaks its constraint");
            }
            values.add(value);
            return value;
        }
    }

    /** Inclusive bounds of a number value. */
    public static final class Range<V extends Comparable<? super V>> {
        private final Class<V> type;
        private final V min;
        private final V max;

        Range(Class<V> type, V min, V max) {
            this.type = type;
            this.min = min;
            this.max = max;
        }

        public boolean test(@Nullable Object value) {
            return type.isInstance(value) && min.compareTo(type.cast(value)) <= 0 && max.compareTo(type.cast(value)) >= 0;
        }

        @Override
        public String toString() {
            return min + " ~ " + max;
        }
    }

    /** The constraint of a value: an optional range and a validator. */
    public static final class ValueSpec {
        private final @Nullable Range<?> range;
        private final Predicate<Object> validator;

        ValueSpec(@Nullable Range<?> range, Predicate<Object> validator) {
            this.range = range;
            this.validator = validator;
        }

        public @Nullable Range<?> getRange() {
            return range;
        }

        public boolean test(@Nullable Object value) {
            return value != null && (range == null || range.test(value)) && validator.test(value);
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final ValueSpec spec;
        private @Nullable ModConfigSpec owner;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, ValueSpec spec) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.spec = spec;
            this.value = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        /** The current value; reading before the config is loaded is an error. */
        @Override
        public T get() {
            if (owner == null || !owner.isLoaded()) {
                throw new IllegalStateException("Config value " + String.join(".", path) + " read before its config was loaded");
            }
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public ValueSpec getSpec() {
            return spec;
        }

        void correct() {
            if (!spec.test(value)) {
                value = defaultValue;
            }
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, ValueSpec spec) {
            super(path, defaultValue, spec);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, ValueSpec spec) {
            super(path, defaultValue, spec);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, Long defaultValue, ValueSpec spec) {
            super(path, defaultValue, spec);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double defaultValue, ValueSpec spec) {
            super(path, defaultValue, spec);
        }
    }
}
