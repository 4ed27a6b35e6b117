// Stand-in for JEI's mezz.jei.api.helpers.IGuiHelper (integration API), written from the mod's callers.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** Makes drawables for categories. */
public final class IGuiHelper {
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new ItemStackDrawable(stack.copy());
    }

    public IDrawable createDrawableItemLike(ItemLike item) {
        return createDrawableItemStack(new ItemStack(item));
    }

    /** A drawable that shows one item stack. */
    public record ItemStackDrawable(ItemStack stack) implements IDrawable {
    }
}
