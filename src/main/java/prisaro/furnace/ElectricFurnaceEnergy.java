/*
 * Computes electric furnace speed, energy per operation and standard power from the configured
 * per-level tables. Lane speed comes from RateScale with the speed table and a 200-tick alloy
 * reference. Energy per unit either divides a per-level power figure by that speed or falls back
 * to a flat configured energy. The efficiency upgrade halves it. Smelting counts three items per
 * operation, so per-item energy is a third and standard power is tripled back.
 */
package prisaro.furnace;

import prisaro.DfmConfig;
import prisaro.machine.math.LevelTable;
import prisaro.machine.math.RateScale;
import prisaro.recipe.AlloyingRecipe;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class ElectricFurnaceEnergy {
    private static final int ALLOY_PROCESSING_TICKS = 200;

    private ElectricFurnaceEnergy() {
    }

    private static double upgradeFactor(boolean efficiencyUpgrade) {
        return efficiencyUpgrade ? 0.5D : 1.0D;
    }

    public static double laneOperationsPerTick(int level, int processingTicks) {
        return RateScale.electricFurnaceOperationsPerTick(
                level,
                processingTicks,
                ElectricFurnaceBlockEntity.RATE_TEN_OPERATIONS_PER_LANE,
                DfmConfig.levelTable(DfmConfig.ELECTRIC_FURNACE_SPEED_BY_LEVEL),
                ALLOY_PROCESSING_TICKS);
    }

    public static double alloyEnergyPerUnit(int level, boolean efficiencyUpgrade) {
        LevelTable table = DfmConfig.levelTable(DfmConfig.ELECTRIC_FURNACE_ALLOY_POWER_BY_LEVEL);
        // With the power table present, energy per unit is power divided by operations per tick:
        // 20 per tick at 0.5 operations gives 40. Otherwise the flat alloy energy applies.
        double energy = table != null
                ? table.at(level) / laneOperationsPerTick(level, ALLOY_PROCESSING_TICKS)
                : DfmConfig.energy(DfmConfig.ELECTRIC_FURNACE_ALLOY_ENERGY);
        return energy * upgradeFactor(efficiencyUpgrade);
    }

    public static double furnaceEnergyPerItem(int level, boolean efficiencyUpgrade) {
        LevelTable table = DfmConfig.levelTable(DfmConfig.ELECTRIC_FURNACE_FURNACE_POWER_BY_LEVEL);
        // The extra factor of three splits one operation's energy over three smelted items.
        double energy = table != null
                ? table.at(level) / (3.0D * laneOperationsPerTick(level, ALLOY_PROCESSING_TICKS))
                : DfmConfig.energy(DfmConfig.ELECTRIC_FURNACE_FURNACE_ENERGY) / 3.0D;
        return energy * upgradeFactor(efficiencyUpgrade);
    }

    /**
     * Work units are the largest ingredient count, at least 1. Ingredients of 3 and 1 give 3, so
     * one execution costs three units of energy and runs at a third of the lane's operation rate.
     */
    public static int alloyWorkUnits(AlloyingRecipe recipe) {
        int work = 1;
        for (SizedIngredient ingredient : recipe.ingredients()) {
            work = Math.max(work, ingredient.count());
        }
        return work;
    }

    public static double alloyExecutionsPerTick(int level, AlloyingRecipe recipe) {
        return laneOperationsPerTick(level, recipe.processingTicks()) / alloyWorkUnits(recipe);
    }

    public static double alloyExecutionEnergy(AlloyingRecipe recipe, int level, boolean efficiencyUpgrade) {
        return alloyWorkUnits(recipe) * alloyEnergyPerUnit(level, efficiencyUpgrade);
    }

    public static double alloyStandardPower(int level, boolean efficiencyUpgrade) {
        return RateScale.power(
                laneOperationsPerTick(level, ALLOY_PROCESSING_TICKS),
                alloyEnergyPerUnit(level, efficiencyUpgrade));
    }

    public static double furnaceStandardPower(int level, boolean efficiencyUpgrade) {
        // Multiplying by three turns the per-item power back into power for the full three-item
        // operation.
        return 3.0D * RateScale.power(
                laneOperationsPerTick(level, ALLOY_PROCESSING_TICKS),
                furnaceEnergyPerItem(level, efficiencyUpgrade));
    }
}
