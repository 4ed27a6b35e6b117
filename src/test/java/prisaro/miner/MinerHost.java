package prisaro.miner;

import net.minecraft.core.BlockPos;
import net.neoforged.fml.loading.StandInLauncher;

/** The booted host, and fresh building sites far from everyone else's. */
final class MinerHost {
    static final StandInLauncher HOST = StandInLauncher.boot();
    private static int sites;

    private MinerHost() {
    }

    /**
     * A spot on the flat ground (y = 64 stands on the grass) of the level, 1000 blocks from any other
     * site, so a Basic core's 300-block reach never meets another test.
     */
    static synchronized BlockPos site() {
        return new BlockPos(-20_000, StandInLauncher.SURFACE_Y + 1, -20_000 - 1000 * sites++);
    }
}
