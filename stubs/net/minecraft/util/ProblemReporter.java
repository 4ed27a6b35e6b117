// Stand-in for Minecraft's net.minecraft.util.ProblemReporter (host API), written from the mod's callers.
package net.minecraft.util;

/** Receives the problems met while saving or loading data. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {
    };

    void report(String problem);
}
