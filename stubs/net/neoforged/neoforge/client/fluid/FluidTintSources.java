// Stand-in for NeoForge's net.neoforged.neoforge.client.fluid.FluidTintSources (client), written from the mod's callers.
package net.neoforged.neoforge.client.fluid;

public final class FluidTintSources {
    private FluidTintSources() {
    }

    public static FluidTintSource constant(int argb) {
        return stack -> argb;
    }
}
