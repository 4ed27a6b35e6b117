package prisaro.gametest;

import prisaro.DfmConfig;
import prisaro.miner.MatterValues;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.corruption.CorruptionService;
import prisaro.miner.corruption.ProtectionService;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

/**
 * The rules that decide WHERE corruption may spread and WHO may spread it: a claim never loses
 * to corruption, Corrupted Water never crosses into a claim, an unreadable claim is not a free
 * pass, and matter only comes from corruption that was allowed.
 *
 * <p>Most claim tests register their own synthetic source through
 * {@link ProtectionService#register}, so they do not depend on any claim mod being present. The
 * real FTB Chunks adapter is exercised separately by {@link #ftbChunksClaimsAreRespected}, which
 * drives FTB Chunks' public runtime API.
 */
public final class ProtectionGameTests {
    /**
     * Fixed, distinct UUIDs keep every owner comparison repeatable between runs.
     */
    private static final UUID ALICE = UUID.fromString("00000000-0000-0000-0000-00000000a11c");
    private static final UUID BOB = UUID.fromString("00000000-0000-0000-0000-000000000b0b");

    private ProtectionGameTests() {
    }

    /**
     * A claims source for the tests: a status decided by the tested position, a claimant naming
     * its owner, a switch that makes chosen positions throw, and an availability switch.
     */
    static final class TestClaims implements ProtectionService.ClaimAdapter {
        final Predicate<BlockPos> claimed;
        final UUID claimOwner;
        /**
         * Checked first in both check and claimant, so a failing position throws whether or not it
         * is claimed.
         */
        Predicate<BlockPos> failing = pos -> false;
        boolean available = true;

        TestClaims(Predicate<BlockPos> claimed, UUID claimOwner) {
            this.claimed = claimed;
            this.claimOwner = claimOwner;
        }

        @Override
        public String name() {
            return "test claims";
        }

        @Override
        public boolean available(ServerLevel level) {
            return available;
        }

        /**
         * Unclaimed returns before the requester is looked at, so a null owner passes on open land
         * but is INDETERMINATE inside a claim.
         */
        @Override
        public ProtectionService.Status check(ServerLevel level, BlockPos pos, UUID requester) {
            if (failing.test(pos)) {
                throw new IllegalStateException("test failure");
            }
            if (!claimed.test(pos)) {
                return ProtectionService.Status.UNCLAIMED;
            }
            if (requester == null) {
                return ProtectionService.Status.INDETERMINATE;
            }
            return claimOwner.equals(requester)
                    ? ProtectionService.Status.AUTHORIZED : ProtectionService.Status.UNAUTHORIZED;
        }

        @Override
        public Optional<String> claimant(ServerLevel level, BlockPos pos) {
            if (failing.test(pos)) {
                throw new IllegalStateException("test failure");
            }
            // The claimant text changes only with claimOwner, so every claimed position in one
            // source reports the same claimant.
            return claimed.test(pos) ? Optional.of("test:" + claimOwner) : Optional.empty();
        }
    }

    /** The claimed part of the template: absolute x from {@code fromX}, the template's z span
     * widened by one block on the low side. */
    private static Predicate<BlockPos> area(GameTestHelper helper, int fromX) {
        // Both x and z are clipped to the template bounds. The registration is process-wide, so
        // this keeps the claim from reaching other tests that run in the same batch.
        BlockPos origin = helper.absolutePos(BlockPos.ZERO);
        AABB bounds = helper.getBounds();
        // The upper ends are exclusive. With origin x 100 and fromX 4, the claim covers x 104 to
        // 115, or less if the template ends sooner.
        return pos -> pos.getX() >= origin.getX() + fromX
                && pos.getX() < Math.min(origin.getX() + 16, bounds.maxX)
                && pos.getZ() >= Math.max(origin.getZ() - 1, bounds.minZ)
                && pos.getZ() < Math.min(origin.getZ() + 16, bounds.maxZ);
    }

    private static void grassColumn(GameTestHelper helper, int x, int z) {
        helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
        helper.setBlock(new BlockPos(x, 1, z), Blocks.DIRT);
        helper.setBlock(new BlockPos(x, 2, z), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(x, 3, z), Blocks.POPPY);
    }

    /**
     * Only x and z reach the service, which works on a whole column; y 0 here only serves the
     * conversion to absolute coordinates.
     */
    private static boolean corrupt(GameTestHelper helper, int x, int z, UUID owner) {
        BlockPos abs = helper.absolutePos(new BlockPos(x, 0, z));
        return CorruptionService.corrupt(helper.getLevel(), abs.getX(), abs.getZ(), owner);
    }

    /**
     * The decision matrix applied to the corruption itself (the water cases below exercise it
     * through flow): unclaimed land is open even with no owner, one owner's claim is theirs alone,
     * unreadable ownership is a denial, and a source that throws is a denial too.
     */
    @GameTest(template = "empty_large", batch = "protection", skyAccess = true)
    public static void claimsDecideWhoMayCorrupt(GameTestHelper helper) {
        TestClaims claims = new TestClaims(area(helper, 4), ALICE);
        // The source stays registered until the finally block, so an assertion that fails cannot
        // leave it in place for later tests.
        ProtectionService.register(claims);
        try {
            // Two strips straddling the claim edge: x=1 is unclaimed, x=5 is Alice's.
            // Every decision below reads the real world.
            for (int z = 1; z <= 5; z++) {
                grassColumn(helper, 1, z);
                grassColumn(helper, 5, z);
            }

            // Each call uses its own z, so no column corrupted earlier can change a later
            // decision.
            helper.assertTrue(corrupt(helper, 1, 1, BOB), "unclaimed: allowed");
            helper.assertTrue(corrupt(helper, 1, 2, null), "unclaimed: allowed without an owner");
            helper.assertTrue(corrupt(helper, 5, 1, ALICE), "owner's claim: allowed");
            helper.assertBlockPresent(DfmBlocks.CORRUPTED_GRASS.get(), new BlockPos(5, 2, 1));
            helper.assertFalse(corrupt(helper, 5, 2, BOB), "someone else's claim: denied");
            helper.assertFalse(corrupt(helper, 5, 3, null), "claimed, owner unknown: denied");

            // A failing source is not a silent "no claim": the claim exists as far as anyone
            // knows, so it cannot grant passage, even when only one block of the column fails.
            claims.failing = pos -> pos.equals(helper.absolutePos(new BlockPos(5, 2, 4)));
            // Only the grass block at y 2 throws; the rest of the column would read as Alice's own
            // claim.
            helper.assertFalse(corrupt(helper, 5, 4, ALICE), "adapter failure: denied");
            // The failure is reset here so the later availability case tests one cause only.
            claims.failing = pos -> false;

            // A denial never lands half a column: whatever was refused is refused in full.
            for (int z = 2; z <= 4; z++) {
                // Columns z 2 to 4 are the three that were denied, by Bob, by a null owner and by
                // the throwing source.
                helper.assertBlockPresent(Blocks.GRASS_BLOCK, new BlockPos(5, 2, z));
                helper.assertBlockPresent(Blocks.DIRT, new BlockPos(5, 1, z));
                helper.assertBlockPresent(Blocks.STONE, new BlockPos(5, 0, z));
                helper.assertBlockPresent(Blocks.POPPY, new BlockPos(5, 3, z));
            }

            // The safe default verified against the world it describes: with the claim
            // system unavailable, even unclaimed land is out of reach.
            claims.available = false;
            // This check fails first if the default changes, rather than the denial below failing
            // without explaining why.
            helper.assertTrue(DfmConfig.claimFailureDenies(), "default policy denies");
            helper.assertFalse(corrupt(helper, 1, 5, BOB),
                    "claim system unavailable: denied even on unclaimed land");
            // The grass at x 1 stays, so the denial changed nothing even on open land.
            helper.assertBlockPresent(Blocks.GRASS_BLOCK, new BlockPos(1, 2, 5));
        } finally {
            ProtectionService.unregister(claims);
        }
        helper.succeed();
    }

    /**
     * A tall block protects every part of it: targeting the column must not corrupt through the
     * part that is someone else's. The whole column is denied at once, and the owner's own
     * corruption converts all of it.
     */
    @GameTest(template = "empty_large", batch = "protection", skyAccess = true)
    public static void aColumnIsAuthorizedOrDeniedAsAWhole(GameTestHelper helper) {
        BlockPos upper = helper.absolutePos(new BlockPos(2, 4, 2));
        // Only the upper half of the tall grass is claimed; the grass block and the lower half are
        // open.
        TestClaims claims = new TestClaims(pos -> pos.equals(upper), BOB);
        ProtectionService.register(claims);
        try {
            helper.setBlock(new BlockPos(2, 0, 2), Blocks.STONE);
            helper.setBlock(new BlockPos(2, 1, 2), Blocks.DIRT);
            helper.setBlock(new BlockPos(2, 2, 2), Blocks.GRASS_BLOCK);
            helper.setBlock(new BlockPos(2, 3, 2), Blocks.TALL_GRASS.defaultBlockState()
                    .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.LOWER));
            helper.setBlock(new BlockPos(2, 4, 2), Blocks.TALL_GRASS.defaultBlockState()
                    .setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));

            // Alice is refused because of one claimed block, and the asserts below show that no
            // block of the column changed.
            helper.assertFalse(corrupt(helper, 2, 2, ALICE), "protected upper half: the whole column is denied");
            helper.assertBlockPresent(Blocks.GRASS_BLOCK, new BlockPos(2, 2, 2));
            helper.assertBlockPresent(Blocks.TALL_GRASS, new BlockPos(2, 3, 2));
            helper.assertBlockPresent(Blocks.TALL_GRASS, new BlockPos(2, 4, 2));

            // Reusing the same column is valid only because the denial above left it as it was
            // placed.
            helper.assertTrue(corrupt(helper, 2, 2, BOB), "owner of the protected part: allowed");
            helper.assertBlockPresent(DfmBlocks.CORRUPTED_GRASS.get(), new BlockPos(2, 2, 2));
            helper.assertBlockPresent(DfmBlocks.CORRUPTED_GRASS_PLANT.get(), new BlockPos(2, 3, 2));
            // The upper half is removed instead of converted, since the plant below replaces the
            // whole tall grass.
            helper.assertBlockPresent(Blocks.AIR, new BlockPos(2, 4, 2));
        } finally {
            ProtectionService.unregister(claims);
        }
        helper.succeed();
    }

    /**
     * Corrupted Water placed on unclaimed land flows there, but never into the neighbouring claim,
     * and leaves the claim's own water alone.
     */
    @GameTest(template = "empty_large", batch = "protection", timeoutTicks = 120)
    public static void corruptedWaterNeverCrossesIntoAClaim(GameTestHelper helper) {
        TestClaims claims = new TestClaims(area(helper, 5), BOB); // x 0-4 free, x 5+ Bob's claim
        ProtectionService.register(claims);
        // The stone floor runs from x 0 to 8, which covers the open strip and four blocks into
        // Bob's claim.
        for (int x = 0; x <= 8; x++) {
            for (int z = 0; z <= 4; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
        // Plain water set into the claimed floor; it must still be there afterwards.
        helper.setBlock(new BlockPos(5, 0, 2), Blocks.WATER);
        // The source sits two blocks from the claim edge, so the flow reaches x 4 and then meets
        // the boundary.
        helper.setBlock(new BlockPos(3, 1, 2), DfmBlocks.CORRUPTED_WATER.get());

        // Unregistering has to happen inside the delayed task because the claim must stay in force
        // while the water flows for 80 ticks, well within the 120-tick timeout.
        helper.runAfterDelay(80, () -> {
            try {
                // x 4 is the last open cell before the claim, so water here shows the flow was not
                // blocked too early.
                helper.assertTrue(helper.getLevel().getFluidState(helper.absolutePos(new BlockPos(4, 1, 2))).getType()
                        .isSame(DfmFluids.CORRUPTED_WATER.get()), "it flows on unclaimed land");
                for (int x = 5; x <= 8; x++) {
                    for (int z = 0; z <= 4; z++) {
                        helper.assertTrue(helper.getLevel().getFluidState(helper.absolutePos(new BlockPos(x, 1, z)))
                                .isEmpty(), "no Corrupted Water inside the claim at " + x + "," + z);
                    }
                }
                helper.assertBlockPresent(Blocks.WATER, new BlockPos(5, 0, 2));
            } finally {
                ProtectionService.unregister(claims);
            }
            helper.succeed();
        });
    }

    /** Corrupted Water held above a walled water source while a claim covers the cell it would
     * sink into: the water below stays as it is. */
    @GameTest(template = "empty_small", batch = "protection", timeoutTicks = 120)
    public static void corruptedWaterDoesNotSinkIntoAProtectedColumn(GameTestHelper helper) {
        BlockPos below = helper.absolutePos(new BlockPos(2, 1, 2));
        TestClaims claims = new TestClaims(pos -> pos.equals(below), BOB); // only the cell directly below
        ProtectionService.register(claims);
        // The stone ring skips the centre column on every layer, so the Corrupted Water cannot
        // spread sideways and only the claimed cell below remains.
        for (int y = 0; y <= 3; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dz != 0) {
                        helper.setBlock(new BlockPos(2 + dx, y, 2 + dz), Blocks.STONE);
                    }
                }
            }
        }
        helper.setBlock(new BlockPos(2, 0, 2), Blocks.STONE);
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.WATER); // the claimed cell
        helper.setBlock(new BlockPos(2, 2, 2), DfmBlocks.CORRUPTED_WATER.get()); // directly above it

        helper.runAfterDelay(60, () -> {
            try {
                // The assertion runs at tick 60, inside the 120-tick timeout.
                helper.assertBlockPresent(Blocks.WATER, new BlockPos(2, 1, 2)); // not replaced
            } finally {
                ProtectionService.unregister(claims);
            }
            helper.succeed();
        });
    }

    /** Spawn and region protection: by the server's own spawn radius and the configured regions. */
    @GameTest(template = "empty_small", batch = "protection")
    public static void serverRulesProtectSpawnAndRegions(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Servers that are not dedicated have no such setting here, so 16 is used.
        int radius = level.getServer() instanceof DedicatedServer dedicated ? dedicated.spawnProtectionRadius() : 16;
        BlockPos spawn = level.getRespawnData().pos();
        // The comparison `>` binds tighter than `==`, so spawn counts as protected exactly when
        // the radius is positive.
        helper.assertTrue(ProtectionService.inProtectedRegion(level, spawn) == radius > 0,
                "spawn protection follows the server (" + radius + ")");
        // One block past the radius along x only.
        helper.assertFalse(ProtectionService.inProtectedRegion(level, spawn.offset(radius + 1, 0, 0)),
                "outside the spawn protection");

        // The corners are (10, -5) and (-10, 5). The test checks the corner (-10, 5) itself, so
        // the bounds are inclusive, and x 11 lies one block past the edge.
        DfmConfig.Region region = DfmConfig.Region.parse("minecraft:overworld, 10, -5, -10, 5");
        helper.assertTrue(region != null && region.contains(level.dimension().identifier(), 0, 0)
                        && region.contains(level.dimension().identifier(), -10, 5),
                "region corners included: " + region);
        helper.assertFalse(region.contains(level.dimension().identifier(), 11, 0)
                        || region.contains(Level.NETHER.identifier(), 0, 0),
                "outside the region or in another dimension");
        // An entry with only three numbers, or with a non-numeric value, parses to null instead of
        // to a region.
        helper.assertTrue(DfmConfig.Region.parse("minecraft:overworld,1,2,3") == null
                && DfmConfig.Region.parse("x,a,1,2,3") == null, "invalid entries refused");

        helper.assertTrue(DfmConfig.corruptionEnabled() && ProtectionService.corruptionAllowed(level),
                "corruption on by default");
        helper.succeed();
    }

    /** The owner survives a restart: corruption and rewards are attributed to someone, and that
     * someone must come back with the saved data. */
    @GameTest(template = "empty_large", batch = "protection")
    public static void theOwnerSurvivesARestart(GameTestHelper helper) {
        MinerControllerBlockEntity c = MinerGameTests.build(helper);
        c.setOwner(ALICE);
        RegistryAccess registries = helper.getLevel().registryAccess();
        // The tag is taken while Alice is the owner.
        CompoundTag saved = c.saveWithoutMetadata(registries);

        c.setOwner(BOB); // a different owner in the loaded entity
        // This uses the world-load path. If the owner were not read back, Bob would still be set
        // and the check would fail.
        TestSupport.load(c, saved, registries);
        helper.assertTrue(ALICE.equals(c.owner()), "owner kept: " + c.owner());
        helper.succeed();
    }

    /** Calls a claim mod's API by name, so the tests need no compile-time dependency on it. */
    private static Object call(Object target, String type, String name, Class<?>[] types, Object... args)
            throws ReflectiveOperationException {
        // The method is found on the named API type, not on the target's runtime class, so a
        // non-public implementation class does not block the call.
        return Class.forName(type).getMethod(name, types).invoke(target, args);
    }

    /** The real-mod contract, end to end through FTB Chunks' public API: claim a chunk as a server
     * team, then ask through the protection service. A failed claim fails the test. */
    @GameTest(template = "empty_small", batch = "protection_ftb")
    public static void ftbChunksClaimsAreRespected(GameTestHelper helper) throws ReflectiveOperationException {
        // Without the mod the test passes at once, so a build without it still runs this batch.
        if (!ModList.get().isLoaded("ftbchunks")) {
            helper.succeed(); // nothing to check without the mod
            return;
        }
        ServerLevel level = helper.getLevel();
        CommandSourceStack source = level.getServer().createCommandSourceStack();
        BlockPos inside = helper.absolutePos(new BlockPos(2, 1, 2));
        // The point called outside lies 20 blocks before the chunk's minimum corner on both axes,
        // more than one 16-block chunk, so it is in another chunk.
        ChunkPos chunk = ChunkPos.containing(inside);
        // 20 blocks beyond the claimed chunk's corner on both axes.
        BlockPos outside = new BlockPos(chunk.getMinBlockX() - 20, inside.getY(), chunk.getMinBlockZ() - 20);

        String teamsApi = "dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API";
        String teamManager = "dev.ftb.mods.ftbteams.api.TeamManager";
        String chunksApi = "dev.ftb.mods.ftbchunks.api.FTBChunksAPI$API";
        String chunkManager = "dev.ftb.mods.ftbchunks.api.ClaimedChunkManager";
        String teamData = "dev.ftb.mods.ftbchunks.api.ChunkTeamData";
        Class<?> team = Class.forName("dev.ftb.mods.ftbteams.api.Team");
        Class<?> color = Class.forName("dev.ftb.mods.ftblibrary.icon.Color4I");
        Class<?> dimPos = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
        Object pos = dimPos.getConstructor(ResourceKey.class, ChunkPos.class)
                .newInstance(level.dimension(), chunk);

        // A server team, so the claim does not depend on any player being online.
        Object teams = call(
                Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI").getMethod("api").invoke(null),
                teamsApi, "getManager", new Class<?>[0]);
        // A server team has no players, so the claim works on a test server with nobody logged in.
        Object serverTeam = call(teams, teamManager, "createServerTeam",
                new Class<?>[]{CommandSourceStack.class, String.class, String.class, color},
                source, "dfm_protection_test", "", color.getField("WHITE").get(null));

        Object chunks = call(
                Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI").getMethod("api").invoke(null),
                chunksApi, "getManager", new Class<?>[0]);
        Object data = call(chunks, chunkManager, "getOrCreateData", new Class<?>[]{team}, serverTeam);
        Object result = call(data, teamData, "claim",
                new Class<?>[]{CommandSourceStack.class, dimPos, boolean.class}, source, pos, false);
        // Boolean.TRUE.equals also treats a null result as a failed claim.
        helper.assertTrue(Boolean.TRUE.equals(call(result, "dev.ftb.mods.ftbchunks.api.ClaimResult", "isSuccess",
                        new Class<?>[0])),
                "test chunk claimed by a server team");

        // The unclaim in finally runs even when an assertion fails, so the chunk is never left
        // claimed.
        try {
            // via ProtectionService, the same path every spread uses
            helper.assertTrue(ProtectionService.status(level, inside, BOB) == ProtectionService.Status.UNAUTHORIZED,
                    "not a member: unauthorized, got " + ProtectionService.status(level, inside, BOB));
            helper.assertTrue(ProtectionService.status(level, inside, null) == ProtectionService.Status.INDETERMINATE,
                    "no owner: indeterminate");
            helper.assertTrue(ProtectionService.status(level, outside, BOB) == ProtectionService.Status.UNCLAIMED,
                    "outside: unclaimed");
            helper.assertFalse(ProtectionService.waterMayCross(level, outside, inside), "water never flows into the claim");
            // The block below is in the same chunk and so in the same claim; water that stays
            // inside one claim may move.
            helper.assertTrue(ProtectionService.waterMayCross(level, inside, inside.below()), "water inside the same claim");
        } finally {
            call(data, teamData, "unclaim",
                    new Class<?>[]{CommandSourceStack.class, dimPos, boolean.class}, source, pos, false);
        }
        // This check runs after the finally block, so it confirms that the unclaim really released
        // the chunk.
        helper.assertTrue(ProtectionService.status(level, inside, BOB) == ProtectionService.Status.UNCLAIMED, "released");
        helper.succeed();
    }

    /** Matter comes from corrupted ground, never from the machine: a Basic Core whose owner may not
     * corrupt anything in reach produces nothing. */
    @GameTest(template = "empty_large", batch = "protection_denied", timeoutTicks = 200)
    public static void basicCoreGetsNoMatterFromProtectedLand(GameTestHelper helper) {
        // Every position is claimed while this source is registered, which would deny corruption
        // in any other test running at the same time; the test therefore has a batch of its own.
        TestClaims claims = new TestClaims(pos -> true, BOB); // all land is Bob's
        ProtectionService.register(claims);
        MinerControllerBlockEntity c = MinerGameTests.build(helper);
        c.setOwner(ALICE);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        MinerGameTests.powerUp(c, 10);
        c.setRunRequested(true);

        helper.runAfterDelay(150, () -> {
            try {
                // Zero columns drained as well as zero DM shows the core never got past
                // authorization.
                helper.assertTrue(c.dmUnits() == 0 && c.columnsDrained() == 0,
                        "no DM without corruption: " + c.dmUnits());
                // All 27 output slots are checked.
                for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) {
                    helper.assertTrue(c.output().getStackInSlot(i).isEmpty(), "nothing produced");
                }
            } finally {
                ProtectionService.unregister(claims); // unclaimed land again for the next test
            }
            helper.succeed();
        });
    }

    /** End to end on natural ground: an authorized Basic Core corrupts and produces, and the
     * internal buffer holds exactly {@code columnsDrained * 640 - produced * 20} DM. */
    @GameTest(template = "empty_large", batch = "protection_reward", timeoutTicks = 300)
    public static void authorizedCorruptionPaysExactly64Dm(GameTestHelper helper) {
        // No claim source is registered and no owner is set, so this relies on open land allowing
        // corruption without an owner.
        MinerControllerBlockEntity c = MinerGameTests.build(helper);
        // Radius 24 lays 49 by 49 columns of grass over dirt for the core to corrupt.
        TestSupport.naturalGround(helper, 24);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        MinerGameTests.powerUp(c, 3);
        c.setRunRequested(true);
        // The buffer is refilled every tick so energy never limits the run; only corruption
        // decides the output.
        helper.onEachTick(() -> c.energyBuffer().setStored(c.powerLimit() * 10L));

        // The check is retried every tick until it passes, or the 300-tick timeout fails the test.
        helper.succeedWhen(() -> {
            int produced = 0;
            for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) {
                produced += c.output().getStackInSlot(i).getCount();
            }
            helper.assertTrue(produced > 0 && c.columnsDrained() > 0,
                    "worked: status " + c.status() + ", DM " + c.dmUnits());
            // For example, 3 columns and 90 items give 3 x 640 - 90 x 20 = 120 DM. The long
            // literal keeps the second product from overflowing int.
            long expected = c.columnsDrained() * MatterValues.COLUMN_UNITS - produced * 20L;
            helper.assertTrue(c.dmUnits() == expected,
                    "DM " + c.dmUnits() + " = " + c.columnsDrained() + " x 640 - " + produced + " x 20");
        });
    }
}
