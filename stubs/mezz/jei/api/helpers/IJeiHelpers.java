// Stand-in for JEI's mezz.jei.api.helpers.IJeiHelpers (integration API), written from the mod's callers.
package mezz.jei.api.helpers;

/** JEI's helpers, handed to plugins through the registrations. */
public final class IJeiHelpers {
    private final IGuiHelper guiHelper = new IGuiHelper();

    public IGuiHelper getGuiHelper() {
        return guiHelper;
    }
}
