// Stand-in for Minecraft's net.minecraft.util.Prediction (host API), written from the mod's callers.
package net.minecraft.util;

/** Whether an action is predicted on the client or happens on the server only. */
public enum Prediction {
    SERVER_ONLY
}
