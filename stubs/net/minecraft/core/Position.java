// Stand-in for Minecraft's net.minecraft.core.Position (host API), written from the mod's callers.
package net.minecraft.core;

/** A point in double coordinates. */
public interface Position {
    double x();

    double y();

    double z();
}
