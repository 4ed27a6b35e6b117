// Stand-in for REI's me.shedaniel.rei.api.common.plugins.REICommonPlugin (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.plugins;

import me.shedaniel.rei.api.common.entry.comparison.ItemComparatorRegistry;

/** An REI plugin run on both sides. */
public interface REICommonPlugin {
    default void registerItemComparators(ItemComparatorRegistry registry) {}
}
