/*
 * Tests how ProtectionService decides whether land may be corrupted. Real claims are made through
 * the FTB Chunks and Open Parties and Claims APIs, and their statuses are checked for owners,
 * strangers and an unknown owner. Server rules (spawn, configured regions and blocked dimensions)
 * deny land even where no claim exists. Claims and config changes are undone in finally blocks so
 * later tests see unclaimed land and the earlier config.
 */
package prisaro.miner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.miner.MinerHost.HOST;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import prisaro.DfmConfig;
import prisaro.Host;
import prisaro.miner.corruption.ProtectionService;
import prisaro.miner.corruption.ProtectionService.Status;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;

/**
 * N11: the claim mods' adapters answer through the claim mods' APIs, and the server rules (spawn,
 * regions, blocked dimensions) and the failure policy protect land whatever the claims say.
 */
class ProtectionTest {
    /**
     * nameUUIDFromBytes gives the same UUID on every run for the same name.
     */
    private static final UUID ALICE = UUID.nameUUIDFromBytes("alice".getBytes());
    private static final UUID BOB = UUID.nameUUIDFromBytes("bob".getBytes());
    private final ServerLevel level = HOST.server.overworld();

    @Test
    void claimModsDecideThroughTheirAdapters() {
        // Both claim mods must be loaded, or the claim calls below cannot run.
        assertTrue(ModList.get().isLoaded("ftbchunks") && ModList.get().isLoaded("openpartiesandclaims"),
                "the test host reports both claim mods (surefire's host.extraMods)");
        BlockPos ftb = MinerHost.site();
        // The three positions are 64 and 128 blocks apart along x, which is 4 and 8 chunks, so
        // each stands in its own chunk.
        BlockPos opac = ftb.offset(64, 0, 0);
        BlockPos open = ftb.offset(128, 0, 0);
        ChunkDimPos ftbChunk = new ChunkDimPos(level.dimension(), ChunkPos.containing(ftb));
        // Alice's FTB team data is fetched, or created if there is none.
        ChunkTeamData team = FTBChunksAPI.api().getManager().getOrCreateData(
                FTBTeamsAPI.api().getManager().getPlayerTeamForPlayerID(ALICE));
        IServerClaimsManagerAPI opacClaims = OpenPACServerAPI.get(level.getServer()).getServerClaimsManager();
        // The FTB claim must succeed, or every later status check would be meaningless.
        assertTrue(team.claim(level.getServer().createCommandSourceStack(), ftbChunk, false).isSuccess());
        // Open Parties and Claims takes chunk coordinates, so block x and z are shifted right by
        // 4. For example, a site x of -20000 gives an opac x of -19936, and -19936 >> 4 = -1246.
        opacClaims.claim(level.dimension().identifier(), BOB, opac.getX() >> 4, opac.getZ() >> 4);
        try {
            assertEquals(Status.AUTHORIZED, ProtectionService.status(level, ftb, ALICE), "Alice's team's chunk");
            assertEquals(Status.UNAUTHORIZED, ProtectionService.status(level, ftb, BOB));
            // A claimed chunk checked with no owner gives INDETERMINATE rather than a denial or an
            // approval.
            assertEquals(Status.INDETERMINATE, ProtectionService.status(level, ftb, null), "claimed, owner unknown");
            assertEquals(Status.AUTHORIZED, ProtectionService.status(level, opac, BOB), "Bob's claim");
            assertEquals(Status.UNAUTHORIZED, ProtectionService.status(level, opac, ALICE));
            assertEquals(Status.UNCLAIMED, ProtectionService.status(level, open, ALICE));
            // One claimed position denies the whole set; water may not flow into another's claim.
            assertFalse(ProtectionService.allowsAll(level, List.of(open, ftb), BOB));
            assertTrue(ProtectionService.allowsAll(level, List.of(open, ftb), ALICE));
            // Water is also refused from unclaimed land into a claim.
            assertFalse(ProtectionService.waterMayCross(level, open, ftb));
            assertFalse(ProtectionService.waterMayCross(level, ftb, opac), "from one claim into another's");
            assertTrue(ProtectionService.waterMayCross(level, ftb, ftb.below()), "within one claim");
        } finally {
            // Both claims are released even if an assertion fails. The check after the block
            // confirms that the chunk is unclaimed again.
            team.unclaim(level.getServer().createCommandSourceStack(), ftbChunk, false);
            opacClaims.unclaim(level.dimension().identifier(), opac.getX() >> 4, opac.getZ() >> 4);
        }
        assertEquals(Status.UNCLAIMED, ProtectionService.status(level, ftb, BOB), "released");
        Host.gameTests("protection_game_tests", "ftb_chunks_claims_are_respected");
    }

    /** Spawn, configured regions and blocked dimensions deny everyone; invalid regions are refused; an unreadable claim denies. */
    @Test
    void serverRulesProtectLandWhateverTheClaims() {
        BlockPos spawn = level.getRespawnData().pos();
        // Spawn protection reaches 16 blocks out, but not 17, so the two offsets sit on either
        // side of its edge.
        assertEquals(Status.UNAUTHORIZED, ProtectionService.status(level, spawn.offset(16, 0, -16), ALICE));
        assertEquals(Status.UNCLAIMED, ProtectionService.status(level, spawn.offset(17, 0, 0), ALICE));
        BlockPos site = MinerHost.site();
        ServerLevel nether = HOST.server.getLevel(Level.NETHER);
        // The config as it stood on file is kept so the finally block can put back both changed
        // keys.
        Map<String, Object> before = DfmConfig.fileValues();
        try {
            // A region is written as dimension, x1, z1, x2, z2. Here it runs from the site to 5
            // blocks past it on both axes, so site + 5 is inside and site + 6 on x is outside.
            DfmConfig.saveValues(Map.of("corruption.protectedRegions",
                    List.of("minecraft:overworld, " + site.getX() + ", " + site.getZ() + ", " + (site.getX() + 5) + ", " + (site.getZ() + 5)),
                    "corruption.blockedDimensions", List.of("minecraft:the_nether")));
            assertEquals(Status.UNAUTHORIZED, ProtectionService.status(level, site.offset(5, 0, 5), ALICE));
            assertEquals(Status.UNCLAIMED, ProtectionService.status(level, site.offset(6, 0, 0), ALICE));
            // A blocked dimension refuses corruption outright, and any status inside it comes back
            // UNAUTHORIZED.
            assertFalse(ProtectionService.corruptionAllowed(nether));
            assertEquals(Status.UNAUTHORIZED, ProtectionService.status(nether, site, ALICE));
            // A region with only three numbers is refused by saveValues with
            // IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> DfmConfig.saveValues(Map.of("corruption.protectedRegions",
                    List.of("minecraft:overworld, 1, 2, 3"))), "invalid region refused");
        } finally {
            DfmConfig.saveValues(Map.of("corruption.protectedRegions", before.get("corruption.protectedRegions"),
                    "corruption.blockedDimensions", before.get("corruption.blockedDimensions")));
        }
        // Once the old config is back, the nether allows corruption again.
        assertTrue(ProtectionService.corruptionAllowed(nether));
        Host.gameTests("protection_game_tests", "server_rules_protect_spawn_and_regions", "claims_decide_who_may_corrupt",
                "a_column_is_authorized_or_denied_as_awhole");
    }
}
