package prisaro.compat.claims;

import prisaro.PrisaRo;
import prisaro.miner.corruption.ProtectionService;

import net.neoforged.fml.ModList;

/**
 * Registers land-claim adapters for the claim mods that are installed, and logs when there are none.
 */
public final class ClaimAdapters {
    private ClaimAdapters() {
    }

    /**
     * The check runs once per adapter, and every installed claim mod gets one.
     */
    public static void registerInstalled() {
        if (ModList.get().isLoaded(FtbChunksAdapter.MOD_ID)) {
            ProtectionService.register(new FtbChunksAdapter());
        }
        if (ModList.get().isLoaded(OpenPacAdapter.MOD_ID)) {
            ProtectionService.register(new OpenPacAdapter());
        }
        // The log only fires when ProtectionService reports that neither adapter was registered.
        if (!ProtectionService.adaptersPresent()) {
            PrisaRo.LOGGER.info("No claim mod installed: Dimensional Death follows the server rules only");
        }
    }
}
