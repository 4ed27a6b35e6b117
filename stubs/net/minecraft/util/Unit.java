// Stand-in for Minecraft's net.minecraft.util.Unit (host API), written from the mod's callers.
package net.minecraft.util;

/** The single value of a type that carries no information. */
public enum Unit {
    INSTANCE
}
