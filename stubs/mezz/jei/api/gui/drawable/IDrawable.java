// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawable (integration API), written from the mod's callers.
package mezz.jei.api.gui.drawable;

/** Something JEI can draw, such as a category icon. */
public interface IDrawable {
}
