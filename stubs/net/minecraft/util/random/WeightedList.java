// Stand-in for Minecraft's net.minecraft.util.random.WeightedList (host API), written from the mod's callers.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

/** Values drawn at random in proportion to their weights. */
public final class WeightedList<E> {
    private final List<Weighted<E>> items;
    private final int totalWeight;

    private WeightedList(List<Weighted<E>> items) {
        this.items = List.copyOf(items);
        this.totalWeight = items.stream().mapToInt(Weighted::weight).sum();
    }

    public static <E> WeightedList<E> of() {
        return new WeightedList<>(List.of());
    }

    public static <E> Builder<E> builder() {
        return new Builder<>();
    }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight <= 0) {
            return Optional.empty();
        }
        int roll = random.nextInt(totalWeight);
        for (Weighted<E> item : items) {
            roll -= item.weight();
            if (roll < 0) {
                return Optional.of(item.value());
            }
        }
        return Optional.empty();
    }

    public static final class Builder<E> {
        private final List<Weighted<E>> items = new ArrayList<>();

        public Builder<E> add(E value, int weight) {
            items.add(new Weighted<>(value, weight));
            return this;
        }

        public WeightedList<E> build() {
            return new WeightedList<>(items);
        }
    }
}
