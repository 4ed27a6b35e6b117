/*
 * Game tests that compare optimized miner paths with simple reference forms of the same logic,
 * feeding both identical inputs. Profile rolls are checked roll by roll against a linear weight
 * walk under the same seed. The slot chosen by MinerOutput is checked against ItemSlots.insert on
 * twin storages, and CorruptionService.drainable against the full plan over loaded columns.
 * ProtectionService.allowsAll is checked against per-position status checks using test claim
 * adapters. Each test stops at the first difference and reports where it occurred.
 */
package prisaro.gametest;

import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.SlotStorage;
import prisaro.miner.MinerOutput;
import prisaro.miner.corruption.CorruptionService;
import prisaro.miner.corruption.ProtectionService;
import prisaro.miner.profile.ProfileBuilder;
import prisaro.miner.profile.ProfileDimensionRule;
import prisaro.miner.profile.ResourceFamily;
import prisaro.miner.profile.ResourceProfile;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.miner.profile.VoidCurve;
import prisaro.registry.DfmBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Die schnellen Wege muessen dieselben Ergebnisse liefern wie die einfachen.
 */
public final class OptimizationGameTests {
    private OptimizationGameTests() {}

    /** Lineare Referenz: das Gewicht Familie fuer Familie abziehen. */
    private static int referenceRoll(ResourceProfile profile, RandomSource random) {
        // Empty weight joins the total only when it is positive, and the bound stays at least 1,
        // so a profile with no weight still draws one number. Example: with a totalWeight of 5
        // from families weighted 3 and 2, and an empty weight of 5, the bound is 10. A roll of 4
        // goes 4 − 3 = 1, then 1 − 2 = −1, and picks index 1. A roll of 7 is still 2 after both
        // families and falls through to empty.
        int total = profile.totalWeight() + Math.max(0, profile.emptyWeight());
        int roll = random.nextInt(Math.max(1, total));
        List<ResourceFamily> families = profile.families();
        // A family of weight 0 never takes a roll, because subtracting 0 cannot make a
        // non-negative roll negative.
        for (int i = 0; i < families.size(); i++) {
            roll -= families.get(i).weight();
            if (roll < 0) {
                return i;
            }
        }
        // Was uebrig bleibt, ist Leere, sofern sie Gewicht hat; sonst die letzte Familie.
        return families.isEmpty() || profile.emptyWeight() > 0 ? -1 : families.size() - 1;
    }

    /**
     * Der schnelle Wurf muss bei gleichem Startwert Wurf fuer Wurf dasselbe liefern wie die
     * lineare Referenz.
     */
    @GameTest(template = "empty_small")
    public static void rollsAreIdenticalToTheOneByOneWalk(GameTestHelper helper) {
        ServerLevel world = helper.getLevel();
        ResourceProfile overworld = ResourceProfiles.get(world);
        // Five profiles: the three vanilla dimensions, one built from a single
        // ProfileDimensionRule for the test level, and a hand-made one whose first and last
        // families have weight 0.
        List<ResourceProfile> profiles = List.of(
            overworld,
            ResourceProfiles.get(world.getServer().getLevel(Level.NETHER)),
            ResourceProfiles.get(world.getServer().getLevel(Level.END)),
            ProfileBuilder.build(world, List.of(), List.of(new ProfileDimensionRule(
                world.dimension(), 0.97, 1000, VoidCurve.STEP))),
            // Familien mit Gewicht 0, darunter die letzte
            new ResourceProfile(world.dimension(), List.of(
                new ResourceFamily(overworld.families().get(0).key(),
                    overworld.families().get(0).variants(), 0, Items.COAL),
                new ResourceFamily(overworld.families().get(1).key(),
                    overworld.families().get(1).variants(), 5, Items.COAL),
                new ResourceFamily(overworld.families().get(2).key(),
                    overworld.families().get(2).variants(), 0, Items.COAL))));

        for (ResourceProfile profile : profiles) {
            // Both sources start from seed 42, so they stay in step only while rollIndex draws
            // random numbers exactly as the reference does. One extra or missing draw would shift
            // every later roll.
            RandomSource fast = RandomSource.create(42L);
            RandomSource slow = RandomSource.create(42L);
            for (int i = 0; i < 200_000; i++) {
                int fastIndex = profile.rollIndex(fast);
                int slowIndex = referenceRoll(profile, slow);
                // Stops at the first mismatch and reports the roll number, the profile and both
                // indices.
                if (fastIndex != slowIndex) {
                    helper.fail("roll " + i + " of " + profile + ": " + fastIndex + " instead of " + slowIndex);
                    return;
                }
            }
        }
        helper.succeed();
    }

    /**
     * Der schnelle Einsetzer darf nicht in einen anderen Slot schreiben als
     * ItemSlots.insert es taete.
     */
    @GameTest(template = "empty_small")
    public static void outputSlotIsTheOneTheInsertHelperWouldUse(GameTestHelper helper) {
        // The fixed seed gives the same random layouts and insert sequence on every run.
        RandomSource random = RandomSource.create(7L);
        List<Item> pool = List.of(Items.IRON_ORE, Items.COAL_ORE, Items.DIAMOND_ORE,
            Items.ENDER_PEARL, Items.DIAMOND_SWORD);
        for (int round = 0; round < 200; round++) {
            SlotStorage fast = new SlotStorage(MinerOutput.SLOTS);
            SlotStorage slow = new SlotStorage(MinerOutput.SLOTS);
            for (int slot = 0; slot < MinerOutput.SLOTS; slot++) {
                // Each slot is filled with a probability of two in three, using a random item and
                // a count from 1 up to that item's stack limit. Both storages get identical
                // contents.
                if (random.nextInt(3) > 0) {
                    Item item = pool.get(random.nextInt(pool.size()));
                    int count = 1 + random.nextInt(new ItemStack(item).getMaxStackSize());
                    fast.setStackInSlot(slot, new ItemStack(item, count));
                    slow.setStackInSlot(slot, new ItemStack(item, count));
                }
            }
            for (int i = 0; i < 400; i++) {
                // Single items are inserted. The diamond sword has a stack limit of 1, so it can
                // never join an existing stack.
                ItemStack stack = new ItemStack(pool.get(random.nextInt(pool.size())));
                // A simulated insert on the reference storage decides whether the item fits. The
                // fast path must return -1 exactly when it does not.
                boolean fits = ItemSlots.insert(slow, stack.copy(), true).isEmpty();
                int slot = MinerOutput.insertionSlot(fast, stack);
                helper.assertTrue(fits == (slot >= 0),
                    "fits the same: round " + round + ", insert " + i);
                if (slot >= 0) {
                    // When the item fits, both storages take it for real, each from its own copy.
                    // Every slot is then compared by item, count and components via
                    // ItemStack.matches.
                    ItemSlots.insert(slow, stack.copy(), false);
                    fast.insertItem(slot, stack.copy(), false);
                }
                for (int s = 0; s < MinerOutput.SLOTS; s++) {
                    if (!ItemStack.matches(fast.getStackInSlot(s), slow.getStackInSlot(s))) {
                        helper.fail("slot " + s + " differs after insert " + i + " of round " + round);
                        return;
                    }
                }
            }
        }
        helper.succeed();
    }

    /**
     * Die schnelle Abfrage drainable muss fuer jede geladene Spalte mit dem vollen Plan
     * uebereinstimmen.
     */
    @GameTest(template = "empty_large", skyAccess = true)
    public static void surveyAnswerMatchesTheFullPlan(GameTestHelper helper) {
        // Eine Handvoll verschiedener Bloecke, darunter verderbte
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.WATER);
        helper.setBlock(new BlockPos(2, 1, 1), DfmBlocks.CORRUPTED_WATER.get());
        helper.setBlock(new BlockPos(3, 1, 1), Blocks.SANDSTONE);
        helper.setBlock(new BlockPos(4, 1, 1), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(4, 2, 1), Blocks.POPPY);
        helper.setBlock(new BlockPos(5, 1, 1), Blocks.OAK_PLANKS);
        helper.setBlock(new BlockPos(6, 1, 1), DfmBlocks.CORRUPTED_STONE.get());
        helper.setBlock(new BlockPos(7, 1, 1), Blocks.GLASS);

        ServerLevel level = helper.getLevel();
        BlockPos origin = helper.absolutePos(BlockPos.ZERO);
        int checked = 0;
        // Scans an 80 by 80 area of columns around the structure origin. The shift by 4 turns
        // block coordinates into chunk coordinates, and columns in unloaded chunks are skipped.
        for (int x = -40; x < 40; x++) {
            for (int z = -40; z < 40; z++) {
                int ax = origin.getX() + x;
                int az = origin.getZ() + z;
                if (!level.hasChunk(ax >> 4, az >> 4)) {
                    continue;
                }
                // The quick drainable query and the drainable flag of the full plan must agree for
                // every loaded column, including those holding the water, corrupted and plant
                // blocks placed above.
                helper.assertTrue(CorruptionService.drainable(level, ax, az)
                        == CorruptionService.plan(level, ax, az).drainable(),
                    "drainable differs at " + ax + "," + az);
                checked++;
            }
        }
        // Requires more than 100 checked columns, so the comparison cannot pass on an almost empty
        // sample.
        helper.assertTrue(checked > 100, "columns checked: " + checked);
        helper.succeed();
    }

    /**
     * allowsAll ueber eine Spalte muss dasselbe ergeben wie die Pruefung Position fuer Position,
     * fuer block- und chunkbasierte Claims.
     */
    @GameTest(template = "empty_small", batch = "protection")
    public static void columnCheckMatchesThePerPositionCheck(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // A fixed owner id is passed to every check; the test adapter ignores it.
        UUID owner = UUID.fromString("00000000-0000-0000-0000-00000000a11c");
        BlockPos base = helper.absolutePos(new BlockPos(1, 1, 1));
        List<BlockPos> column = new ArrayList<>();
        // Six positions stacked upward from base in one column, so all of them lie in the same
        // chunk.
        for (int y = 0; y < 6; y++) {
            column.add(base.above(y));
        }
        // Block-based and chunk-based adapters are each tried with nothing protected and with each
        // of the six heights protected, fourteen cases in all.
        for (boolean chunkBased : new boolean[] {false, true}) {
            // -1: nichts geschuetzt, sonst eine Hoehe in der Spalte
            for (int protectedY = -1; protectedY < 6; protectedY++) {
                BlockPos protectedPos = protectedY < 0 ? null : base.above(protectedY);
                ProtectionService.ClaimAdapter adapter = new ProtectionService.ClaimAdapter() {
                    @Override public String name() {
                        return "regression";
                    }

                    @Override public boolean available(ServerLevel l) {
                        return true;
                    }

                    // A block-based claim hits only the protected position. A chunk-based claim
                    // hits every position in that chunk, which for this column means all six
                    // positions once any height is protected.
                    @Override public ProtectionService.Status check(
                            ServerLevel l, BlockPos pos, UUID o) {
                        boolean hit = chunkBased
                            ? protectedPos != null
                            && ChunkPos.containing(pos).equals(ChunkPos.containing(protectedPos))
                            : pos.equals(protectedPos);
                        return hit ? ProtectionService.Status.UNAUTHORIZED
                            : ProtectionService.Status.UNCLAIMED;
                    }

                    @Override public Optional<String> claimant(ServerLevel l, BlockPos pos) {
                        return Optional.empty();
                    }

                    @Override public boolean chunkBased() {
                        return chunkBased;
                    }
                };
                // The adapter is registered for one case only. The finally block removes it even
                // when the assertion throws, so later cases and tests never see it.
                ProtectionService.register(adapter);
                try {
                    // Reference result: the column is allowed only if every single position's
                    // status allows.
                    boolean perPosition = column.stream().allMatch(
                        p -> ProtectionService.status(level, p, owner).allows());
                    boolean whole = ProtectionService.allowsAll(level, column, owner);
                    helper.assertTrue(whole == perPosition, "chunkBased=" + chunkBased
                        + " protected y=" + protectedY + ": " + whole);
                } finally {
                    ProtectionService.unregister(adapter);
                }
            }
        }
        helper.succeed();
    }

}
