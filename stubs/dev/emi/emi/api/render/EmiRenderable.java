// Stand-in for EMI's dev.emi.emi.api.render.EmiRenderable (integration API), written from the mod's callers.
package dev.emi.emi.api.render;

/** Something EMI can draw, such as a category icon. */
public interface EmiRenderable {
}
