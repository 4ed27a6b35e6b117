// Stand-in for REI's me.shedaniel.rei.api.client.registry.screen.ScreenRegistry (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.registry.screen;

/** Takes the focused-stack providers plugins register. */
public final class ScreenRegistry {
    public void registerFocusedStack(FocusedStackProvider provider) {
    }
}
