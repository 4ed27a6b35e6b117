// Stand-in for EMI's dev.emi.emi.api.stack.EmiStack (integration API), written from the mod's callers.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** One item stack as EMI shows it, with an amount and the chance that a recipe gives it. */
public final class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(ItemStack.EMPTY, 0);

    private final ItemStack stack;
    private final long amount;
    private float chance = 1;

    private EmiStack(ItemStack stack, long amount) {
        this.stack = stack;
        this.amount = amount;
    }

    public static EmiStack of(ItemStack stack) {
        return of(stack, stack.getCount());
    }

    public static EmiStack of(ItemStack stack, long amount) {
        return new EmiStack(stack.copyWithCount(1), amount);
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public EmiStack setChance(float chance) {
        this.chance = chance;
        return this;
    }

    public float getChance() {
        return chance;
    }

    public ItemStack getItemStack() {
        return stack.copyWithCount((int) amount);
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return isEmpty() ? List.of() : List.of(this);
    }

    @Override
    public long getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "EmiStack[" + amount + " " + stack.getItem() + "]";
    }
}
