// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.client.PolymorphWidgets (integration API), written from the mod's callers.
package com.illusivesoulworks.polymorph.api.client;

import com.illusivesoulworks.polymorph.api.client.base.PersistentRecipesWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

/** Polymorph's client API: keeps the widget factories and gives a screen the first widget one makes. */
public final class PolymorphWidgets {
    private static final PolymorphWidgets INSTANCE = new PolymorphWidgets();

    private final List<Function<AbstractContainerScreen<?>, PersistentRecipesWidget>> factories = new ArrayList<>();

    private PolymorphWidgets() {}

    public static PolymorphWidgets getInstance() {
        return INSTANCE;
    }

    public void registerWidget(Function<AbstractContainerScreen<?>, PersistentRecipesWidget> factory) {
        factories.add(factory);
    }

    /** The widget for a screen when it opens, or null when no factory makes one. */
    public PersistentRecipesWidget getWidget(AbstractContainerScreen<?> screen) {
        for (Function<AbstractContainerScreen<?>, PersistentRecipesWidget> factory : factories) {
            PersistentRecipesWidget widget = factory.apply(screen);
            if (widget != null) {
                return widget;
            }
        }
        return null;
    }
}
