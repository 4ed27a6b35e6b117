// Stand-in for REI's me.shedaniel.math.Point (integration API), written from the mod's callers.
package me.shedaniel.math;

/** A screen point, such as the mouse position. */
public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
