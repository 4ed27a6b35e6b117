/*
 * Contract for an element laid out on a guide screen: it reports its height for a given width and
 * draws itself at a position.
 */
package prisaro.client.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;

interface GuideElement {
    int height(GuideScreen screen, int width);

    void render(GuideScreen screen, GuiGraphicsExtractor graphics, int x, int y, int width, int mouseX, int mouseY);

    /**
     * Click and drag default to doing nothing and returning false.
     */
    default boolean click(GuideScreen screen, double mouseX, double mouseY, int x, int y, int width, int button) {
        return false;
    }

    default boolean drag(GuideScreen screen, double dragX, double dragY) {
        return false;
    }
}
