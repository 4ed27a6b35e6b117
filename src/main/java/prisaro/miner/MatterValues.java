package prisaro.miner;

import prisaro.miner.profile.ProfileBuilder;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmDataMaps;
import prisaro.registry.DfmTags;

import java.util.OptionalInt;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Magical-matter values of items; one DM is {@link #UNITS_PER_DM} units. Values come from the
 * {@code matter_value} data map (base value plus the dimensions that accept it), ores without one
 * default to {@link #DEFAULT_ORE_UNITS}, and other items may get a recipe-derived value from
 * {@link MatterVariants}. The processing buffer holds up to {@link #BUFFER_UNITS} units.
 */
public final class MatterValues {

    private MatterValues() {
    }

    public static final int UNITS_PER_DM = 10;
    /**
     * Capacity of the processing buffer.
     */
    public static final int BUFFER_UNITS = 50_000;
    /**
     * Cost of one roll attempt.
     */
    public static final int ROLL_COST_UNITS = 20;
    public static final int COLUMN_UNITS = 640;

    /**
     * Value of an ore without a data value.
     */
    private static final int DEFAULT_ORE_UNITS = 5;

    /**
     * The data value of the item, else the default ore value for ores, else empty.
     */
    public static OptionalInt baseUnits(ItemStack stack) {
        // Unlike substrateUnits, there is no dimension or generation check here; the data value
        // wins even for ores.
        DfmDataMaps.MatterValue tier = stack.typeHolder().getData(DfmDataMaps.MATTER_VALUE);
        if (tier != null) return OptionalInt.of(tier.units());
        // Only the ore tag counts here, not profile families as in isOre.
        if (stack.is(DfmTags.Items.common("ores"))) return OptionalInt.of(DEFAULT_ORE_UNITS);
        return OptionalInt.empty();
    }

    /**
     * Substrate value of the stack in this level's dimension.
     */
    public static OptionalInt substrateUnits(ItemStack stack, ServerLevel level) {
        // The two lambdas run only when needed: the generation check for ores, the recipe lookup
        // for non-ore items without a data value.
        return substrateUnits(stack, level.dimension(),
            item -> ResourceProfiles.get(level).familyOf(item).isPresent(),
            item -> MatterVariants.value(Recipes.map(level), level.registryAccess(), level.dimension(), item));
    }

    /**
     * World-independent core. Ores must generate here; a data value applies to ores always and to
     * other items only in dimensions that accept it. Ores without a data value get the default ore
     * value; other items fall back to their recipe-derived variant value.
     */
    public static OptionalInt substrateUnits(ItemStack stack, ResourceKey<Level> dimension,
                                             Predicate<Item> generatesHere,
                                             Function<Item, OptionalInt> variantBase) {
        boolean ore = isOre(stack);
        // An ore that does not generate in this dimension is worth nothing here, even with a data
        // value.
        if (ore && !generatesHere.test(stack.getItem())) return OptionalInt.empty();
        DfmDataMaps.MatterValue tier = stack.typeHolder().getData(DfmDataMaps.MATTER_VALUE);
        if (tier != null)
            return (!ore && !tier.acceptedIn(dimension)) ? OptionalInt.empty() : OptionalInt.of(tier.units());
        if (ore) return OptionalInt.of(DEFAULT_ORE_UNITS);
        return variantBase.apply(stack.getItem());
    }

    /**
     * Whether this stack counts as an ore.
     */
    public static boolean isOre(ItemStack stack) {
        // An item counts as an ore through the tag or through a profile family.
        return stack.is(DfmTags.Items.common("ores"))
            || ProfileBuilder.familyOf(stack.getItem()).isPresent();
    }

    /**
     * Effective matter units one input gives at its base value; see MatterMath.
     */
    public static int matterInputUnits(int baseUnits, boolean efficiencyUpgrade) {
        return MatterMath.matterInputUnits(baseUnits, efficiencyUpgrade);
    }

    /**
     * Final unit value with the dimension-resolved variant bonus; see MatterMath.
     */
    public static OptionalInt matterInputUnits(ItemStack stack, ServerLevel level, boolean efficiencyUpgrade) {
        OptionalInt base = substrateUnits(stack, level);
        if (base.isEmpty()) return base;
        // An item also counts as producible when this level's profile knows its family, even if
        // isOre is false.
        boolean producible = isOre(stack)
            || ResourceProfiles.get(level).familyOf(stack.getItem()).isPresent();
        OptionalInt variant = OptionalInt.empty();
        // Only upgraded items valued by recipe get a variant cap. Their upgraded value cannot
        // exceed the upgraded recipe-derived value.
        if (efficiencyUpgrade && !producible && stack.typeHolder().getData(DfmDataMaps.MATTER_VALUE) == null)
            variant = MatterVariants.value(Recipes.map(level), level.registryAccess(),
                level.dimension(), stack.getItem(), true);
        return OptionalInt.of(MatterMath.inputUnits(base.getAsInt(), efficiencyUpgrade, producible, variant));
    }

    /**
     * The filter recovery value for an item of base value {@code baseUnits}; see
     * {@link MatterMath#filterRecoveryUnits}.
     */
    public static int filterRecoveryUnits(int baseUnits) {
        return MatterMath.filterRecoveryUnits(baseUnits);
    }
}
