// Stand-in for Minecraft's net.minecraft.util.profiling.ProfilerFiller (host API), written from the mod's callers.
package net.minecraft.util.profiling;

/** The profiler handed to reload listeners; the stand-in records nothing. */
public interface ProfilerFiller {
}
