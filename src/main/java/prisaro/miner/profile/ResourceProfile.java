package prisaro.miner.profile;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Resolved, weighted resource profile of one dimension. Immutable. {@link #rollIndex} returns an
 * index into {@link #families} or {@code -1} for the empty (void) bucket.
 */
public final class ResourceProfile {

    private final ResourceKey<Level> dimension;
    private final List<ResourceFamily> families;
    private final int emptyWeight;
    private final int totalWeight;
    /**
     * cumulative[i] is the running sum of weights 0..i. Example: weights 5 and 3 give [5, 8].
     */
    private final int[] cumulative;

    public ResourceProfile(ResourceKey<Level> dimension, List<ResourceFamily> families, int emptyWeight) {
        this.dimension = dimension;
        // The list is copied so that later changes to the caller's list cannot shift indices
        // against cumulative.
        this.families = List.copyOf(families);
        this.emptyWeight = emptyWeight;
        this.cumulative = new int[this.families.size()];

        // Assumes non-negative family weights whose sum fits in an int.
        int sum = 0;
        for (int i = 0; i < this.families.size(); i++) {
            sum += this.families.get(i).weight();
            this.cumulative[i] = sum;
        }

        this.totalWeight = sum;
    }

    public ResourceProfile(ResourceKey<Level> dimension, List<ResourceFamily> families) {
        this(dimension, families, 0);
    }

    public static ResourceProfile empty(ResourceKey<Level> dimension) {
        return new ResourceProfile(dimension, List.of());
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    public List<ResourceFamily> families() {
        return this.families;
    }

    public int emptyWeight() {
        return this.emptyWeight;
    }

    /** True when the profile has no family to roll. */
    public boolean isEmpty() {
        return this.families.isEmpty();
    }

    public int totalWeight() {
        return this.totalWeight;
    }

    /** Share of rolls landing in the void bucket. */
    public double emptyShare() {
        // A negative void weight counts as 0.
        int all = this.totalWeight + Math.max(0, this.emptyWeight);
        return all > 0 ? (double) Math.max(0, this.emptyWeight) / all : 0.0D;
    }

    /**
     * Binary-search roll over family weights plus the void bucket. Returns an index in
     * {@code [0, families.size())}, or {@code -1} for the void bucket.
     */
    public int rollIndex(RandomSource random) {
        // The bound is at least 1 because nextInt throws on 0 when every weight is 0. r lies in
        // [0, totalWeight + void).
        int r = random.nextInt(Math.max(1, this.totalWeight + Math.max(0, this.emptyWeight)));

        // first cumulative entry strictly greater than r
        int low = 0;
        int high = this.cumulative.length;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (this.cumulative[mid] > r) {
                high = mid;
            } else {
                low = mid + 1;
            }
        }

        // Example: cumulative [5, 8] with void 2. r 0-4 gives 0, r 5-7 gives 1, and r 8-9 leaves
        // low at 2, which is the void bucket.
        int index = low;
        if (index < this.families.size()) {
            return index;
        }

        // Without a positive void weight, r can only pass the last entry when every weight is 0.
        // That roll then goes to the last family.
        return this.families.isEmpty() || this.emptyWeight > 0 ? -1 : this.families.size() - 1;
    }

    /** Sample a family; empty on a void roll. */
    public Optional<ResourceFamily> roll(RandomSource random) {
        int index = this.rollIndex(random);
        return index < 0 ? Optional.empty() : Optional.of(this.families.get(index));
    }

    public Optional<ResourceFamily> family(Identifier key) {
        return this.families.stream().filter(f -> f.key().equals(key)).findFirst();
    }

    /** The family whose variants contain {@code item}, if any. */
    public Optional<ResourceFamily> familyOf(Item item) {
        return this.families.stream()
                .filter(f -> f.variants().stream().anyMatch(v -> v.item() == item))
                .findFirst();
    }

    @Override
    public boolean equals(Object o) {
        // totalWeight and cumulative are left out because they derive from families.
        return o instanceof ResourceProfile other
                && other.dimension.equals(this.dimension)
                && other.families.equals(this.families)
                && other.emptyWeight == this.emptyWeight;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.dimension, this.families, this.emptyWeight);
    }

    @Override
    public String toString() {
        return "ResourceProfile[" + this.dimension.identifier() + ", " + this.families.size()
                + " families, void " + this.emptyWeight + "]";
    }
}
