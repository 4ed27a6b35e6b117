package prisaro.miner.profile;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;

/**
 * One resource family in a dimension profile. A family groups variant items so rolls can hand back
 * one of them.
 *
 * @param key           family identifier, e.g. {@code minecraft:diamond}
 * @param variants      variant items with per-variant sub-weights; the first variant's item is the
 *                      family icon
 * @param weight        integer dimension weight
 * @param crusherOutput crusher product of the family
 */
public record ResourceFamily(Identifier key, List<Variant> variants, int weight, Item crusherOutput) {

    public record Variant(Item item, double weight) {
    }

    public Item icon() {
        // The variant list must not be empty, because getFirst throws on an empty list.
        return this.variants.getFirst().item();
    }

    public Item pickVariant(RandomSource random) {
        double total = 0.0D;
        for (Variant v : this.variants) {
            total += v.weight();
        }

        // Each variant wins with probability weight / total.
        double r = random.nextDouble() * total;
        for (Variant v : this.variants) {
            r -= v.weight();
            if (r < 0.0D) {
                return v.item();
            }
        }

        // Reached when the subtraction never goes below zero, for example when all weights are 0.
        // The last variant is then returned.
        return this.variants.getLast().item();
    }
}
