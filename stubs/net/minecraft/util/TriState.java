// Stand-in for Minecraft's net.minecraft.util.TriState (host API), written from the mod's callers.
package net.minecraft.util;

/** Yes, or leave it to the default. */
public enum TriState {
    TRUE,
    DEFAULT
}
