// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment (host API), written from the mod's callers.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static volatile Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }

    /** The dist the launcher runs as; the client (with its integrated server) unless set otherwise. */
    public static Dist getDist() {
        return dist;
    }

    public static void setDist(Dist value) {
        dist = value;
    }
}
