// Stand-in for REI's me.shedaniel.math.Rectangle (integration API), written from the mod's callers.
package me.shedaniel.math;

/** A screen rectangle. */
public class Rectangle {
    /**
     * Unlike REI's Rectangle, this stub has no helpers such as contains.
     */
    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Rectangle r && r.x == x && r.y == y && r.width == width && r.height == height;
    }

    @Override
    public int hashCode() {
        return ((x * 31 + y) * 31 + width) * 31 + height;
    }

    @Override
    public String toString() {
        return "Rectangle[" + x + ", " + y + ", " + width + ", " + height + "]";
    }
}
