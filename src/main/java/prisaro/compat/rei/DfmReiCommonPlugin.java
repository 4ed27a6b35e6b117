package prisaro.compat.rei;

import prisaro.registry.DfmItems;

import me.shedaniel.rei.api.common.entry.comparison.ItemComparatorRegistry;
import me.shedaniel.rei.api.common.plugins.REICommonPlugin;
import me.shedaniel.rei.forge.REIPluginCommon;

/** Creative tanks differ per fluid only by item data, so comparison must include that data. */
@REIPluginCommon
public final class DfmReiCommonPlugin implements REICommonPlugin {
    @Override
    public void registerItemComparators(ItemComparatorRegistry r) {
        // Comparing by data components keeps each fluid's creative tank a separate entry instead
        // of merging them into one.
        r.registerComponents(DfmItems.CREATIVE_DIMENSIONAL_TANK.get());
    }
}
