// Stand-in for Minecraft's net.minecraft.core.Holder (host API, with NeoForge's data-map access), written from the mod's callers.
package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import org.jspecify.annotations.Nullable;

/** A value, either registered (Reference: key, tags, data maps) or free-standing (Direct). */
public interface Holder<T> {
    T value();

    boolean isBound();

    boolean is(ResourceKey<T> key);

    boolean is(TagKey<T> tag);

    /** Whether both holders hold the same value. */
    default boolean is(Holder<T> other) {
        return value() == other.value();
    }

    Stream<TagKey<T>> tags();

    Optional<ResourceKey<T>> unwrapKey();

    /** The entry's id, or "[unregistered]". */
    default String getRegisteredName() {
        return unwrapKey().map(key -> key.identifier().toString()).orElse("[unregistered]");
    }

    /** The value of the given NeoForge data map for this entry, or null when it has none. */
    default <A> @Nullable A getData(DataMapType<T, A> type) {
        return null;
    }

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean isBound() {
            return true;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return false;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return Stream.empty();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.empty();
        }
    }

    /** A registry entry: its key, value, tags and data maps come from the owning registry. */
    class Reference<T> implements Holder<T> {
        private final Registry<T> owner;
        private @Nullable ResourceKey<T> key;
        private @Nullable T value;
        /**
         * Tags start as an empty set, so before any binding is(tag) gives false and tags() is
         * empty; Minecraft's Reference throws IllegalStateException when its tags are read before
         * they are bound.
         */
        private Set<TagKey<T>> tags = Set.of();

        Reference(Registry<T> owner, @Nullable ResourceKey<T> key, @Nullable T value) {
            this.owner = owner;
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() {
            if (key == null) {
                throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + owner.key());
            }
            return key;
        }

        @Override
        public T value() {
            if (value == null) {
                throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner.key());
            }
            return value;
        }

        @Override
        public boolean isBound() {
            return key != null && value != null;
        }

        @Override
        public boolean is(ResourceKey<T> key) {
            return key() == key;
        }

        @Override
        public boolean is(TagKey<T> tag) {
            return tags.contains(tag);
        }

        @Override
        public Stream<TagKey<T>> tags() {
            return tags.stream();
        }

        @Override
        public Optional<ResourceKey<T>> unwrapKey() {
            return Optional.ofNullable(key);
        }

        @Override
        public <A> @Nullable A getData(DataMapType<T, A> type) {
            return key == null ? null : owner.getData(type, key);
        }

        void bindKey(ResourceKey<T> key) {
            this.key = key;
        }

        void bindTags(Set<TagKey<T>> tags) {
            this.tags = Set.copyOf(tags);
        }

        @Override
        public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
