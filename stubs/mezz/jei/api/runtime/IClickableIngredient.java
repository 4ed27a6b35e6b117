// Stand-in for JEI's mezz.jei.api.runtime.IClickableIngredient (integration API), written from the mod's callers.
package mezz.jei.api.runtime;

import net.minecraft.client.renderer.Rect2i;

/** An ingredient on screen and the area where clicking it looks it up. */
public record IClickableIngredient<T>(T ingredient, Rect2i area) {
}
