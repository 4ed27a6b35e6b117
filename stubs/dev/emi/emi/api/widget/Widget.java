// Stand-in for EMI's dev.emi.emi.api.widget.Widget (integration API), written from the mod's callers.
package dev.emi.emi.api.widget;

/** A part of a recipe's page; EMI renders each one every frame. */
public abstract class Widget {
}
