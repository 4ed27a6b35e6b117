// Stand-in for Jade's snownee.jade.api.ui.ResizeableElement (integration API), written from the mod's callers.
package snownee.jade.api.ui;

/** An element with a size that Jade's layout places and may widen into the free space of its row. */
public abstract class ResizeableElement implements IElement {
    protected int width;
    protected int height;
    private int x;
    private int y;

    public ResizeableElement flexGrow(int flexGrow) {
        return this;
    }

    /** Called by the layout with the space the element may take. */
    public abstract void setFreeSpace(int width, int height);

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }
}
