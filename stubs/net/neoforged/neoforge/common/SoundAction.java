// Stand-in for NeoForge's net.neoforged.neoforge.common.SoundAction (host API), written from the mod's callers.
package net.neoforged.neoforge.common;

/** The name of a moment a fluid type can have a sound for. */
public record SoundAction(String name) {
}
