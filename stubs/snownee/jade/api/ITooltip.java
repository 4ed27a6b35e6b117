// Stand-in for Jade's snownee.jade.api.ITooltip (integration API), written from the mod's callers.
package snownee.jade.api;

import snownee.jade.api.ui.IElement;

import java.util.ArrayList;
import java.util.List;

/** The elements of a Jade tooltip, in order. */
public final class ITooltip {
    private final List<IElement> elements = new ArrayList<>();

    public void add(IElement element) {
        elements.add(element);
    }

    public List<IElement> getElements() {
        return List.copyOf(elements);
    }
}
