package prisaro.smelter;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;

/** A cycle's work plan for one smelter lane (normal mode). */
record LanePlan(int lane, int target, AbstractCookingRecipe recipe, int unitItems,
        ItemStack unitOutput, double unitsPerTick, long limit) {}
