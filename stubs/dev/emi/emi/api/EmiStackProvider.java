// Stand-in for EMI's dev.emi.emi.api.EmiStackProvider (integration API), written from the mod's callers.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiStackInteraction;

import net.minecraft.client.gui.screens.Screen;

/** Finds the stack under the mouse on a screen. */
@FunctionalInterface
public interface EmiStackProvider<T extends Screen> {
    EmiStackInteraction getStackAt(T screen, int x, int y);
}
