// Stand-in for JEI's mezz.jei.api.registration.IGuiHandlerRegistration (integration API), written from the mod's callers.
package mezz.jei.api.registration;

import mezz.jei.api.gui.handlers.IGuiContainerHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.Rect2i;

/** Keeps the GUI handlers per screen class and asks them about a screen as JEI's overlay does. */
public final class IGuiHandlerRegistration {
    private final List<Map.Entry<Class<?>, IGuiContainerHandler<?>>> handlers = new ArrayList<>();

    public void addGenericGuiContainerHandler(Class<?> guiClass, IGuiContainerHandler<?> handler) {
        handlers.add(Map.entry(guiClass, handler));
    }

    /** The areas every handler of the screen's class keeps JEI's overlay out of. */
    public List<Rect2i> getGuiExtraAreas(Object screen) {
        List<Rect2i> areas = new ArrayList<>();
        for (IGuiContainerHandler<Object> handler : handlersFor(screen)) {
            areas.addAll(handler.getGuiExtraAreas(screen));
        }
        return areas;
    }

    @SuppressWarnings("unchecked")
    private List<IGuiContainerHandler<Object>> handlersFor(Object screen) {
        return handlers.stream().filter(e -> e.getKey().isInstance(screen))
                .map(e -> (IGuiContainerHandler<Object>) e.getValue()).toList();
    }
}
