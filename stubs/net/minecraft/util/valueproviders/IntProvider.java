// Stand-in for Minecraft's net.minecraft.util.valueproviders.IntProvider (host API), written from the mod's callers.
package net.minecraft.util.valueproviders;

/** An int drawn from a distribution with known bounds. */
public abstract class IntProvider {

    public abstract int minInclusive();

    public abstract int maxInclusive();
}
