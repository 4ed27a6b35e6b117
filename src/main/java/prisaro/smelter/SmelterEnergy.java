/*
 * Works out the smelter's operation rate from its level and a recipe's processing time. From that
 * it derives the energy per operation for alloying and for the three furnaces. Energy comes either
 * from a configured power-by-level table divided by the standard 200-tick rate or from a flat
 * configured energy, and the upgrade halves it. An alloy recipe counts as several work units, set
 * by its largest ingredient count, so it runs less often and costs more energy per execution.
 */
package prisaro.smelter;

import prisaro.DfmConfig;
import prisaro.machine.math.LevelTable;
import prisaro.machine.math.RateScale;
import prisaro.recipe.AlloyingRecipe;

import net.neoforged.neoforge.common.crafting.SizedIngredient;

/** Smelter rate, energy and power calculations. */
public final class SmelterEnergy {
    private SmelterEnergy() {
    }

    private static double upgradeFactor(boolean upgrade) {
        return upgrade ? 0.5 : 1;
    }

    /** Smelter rate measured in furnace-lane operations per tick. */
    public static double laneOperationsPerTick(int level, int recipeTicks) {
        return RateScale.smelterOperationsPerTick(
                level, recipeTicks, 64.0,
                DfmConfig.levelTable(DfmConfig.SMELTER_SPEED_BY_LEVEL), 200);
    }

    /** Energy per alloy work unit, halved by the upgrade. */
    public static double alloyEnergyPerUnit(int level, boolean upgrade) {
        LevelTable power = DfmConfig.levelTable(DfmConfig.SMELTER_ALLOY_POWER_BY_LEVEL);
        // With a power table, energy per unit is that level's power divided by the operations per
        // tick of a 200-tick recipe. Without one, the flat configured alloy energy applies.
        double energy = power != null
                ? power.at(level) / laneOperationsPerTick(level, 200)
                : DfmConfig.energy(DfmConfig.SMELTER_ALLOY_ENERGY);
        return energy * upgradeFactor(upgrade);
    }

    public static double furnaceEnergyPerItem(int level, boolean upgrade) {
        LevelTable power = DfmConfig.levelTable(DfmConfig.SMELTER_FURNACE_POWER_BY_LEVEL);
        // The power or flat energy is split among three furnaces, so each item gets a third.
        double energy = power != null
                ? power.at(level) / (3 * laneOperationsPerTick(level, 200))
                : DfmConfig.energy(DfmConfig.SMELTER_FURNACE_ENERGY) / 3;
        return energy * upgradeFactor(upgrade);
    }

    public static int alloyWorkUnits(AlloyingRecipe recipe) {
        // Starts at 1 so that a recipe with no ingredients still counts as one unit. For example,
        // ingredient counts 2 and 3 give 3 units.
        int units = 1;
        for (SizedIngredient sized : recipe.ingredients()) {
            units = Math.max(units, sized.count());
        }
        return units;
    }

    public static double alloyExecutionsPerTick(int level, AlloyingRecipe recipe) {
        // A 3-unit recipe runs a third as often as the lane rate, and alloyExecutionEnergy charges
        // three units of energy for each execution.
        return laneOperationsPerTick(level, recipe.processingTicks()) / alloyWorkUnits(recipe);
    }

    public static double alloyExecutionEnergy(AlloyingRecipe recipe, int level, boolean upgrade) {
        return alloyWorkUnits(recipe) * alloyEnergyPerUnit(level, upgrade);
    }

    /** Alloy power at the standard 200-tick recipe rate. */
    public static double alloyStandardPower(int level, boolean upgrade) {
        return RateScale.power(laneOperationsPerTick(level, 200), alloyEnergyPerUnit(level, upgrade));
    }

    /** Furnace power at the standard 200-tick recipe rate, across all three furnaces. */
    public static double furnaceStandardPower(int level, boolean upgrade) {
        // One furnace's power at the standard rate, multiplied by three furnaces.
        return 3 * RateScale.power(
                laneOperationsPerTick(level, 200), furnaceEnergyPerItem(level, upgrade));
    }
}
