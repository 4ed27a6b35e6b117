/*
 * Covers the corruption jobs on the shared server's overworld. Some behaviours are driven directly
 * here: through CorruptionService, by placing blocks, with a player pouring a bucket, by random
 * ticks, or by moving the host player. The rest is handed to the mod's GameTests by class and test
 * name through Host.gameTests. Tests that build in the world take their own site from
 * MinerHost.site(). Tests that move the host player or spawn monsters restore its position and
 * health and discard the monsters in finally blocks. The last test reads the mod metadata, the
 * mixin config and the mixin's annotation from the classpath instead of running the game.
 */
package prisaro.miner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static prisaro.miner.MinerHost.HOST;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import prisaro.Host;
import prisaro.miner.corruption.BlightData;
import prisaro.miner.corruption.CorruptionService;
import prisaro.mixin.MobSunlightMixin;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;
import prisaro.registry.DfmTags;
import prisaro.registry.DfmWood;

/** N6 column corruption, N7 trees, N8-N10 corrupted water, its effects and plants, N12 blight, N13 the sunlight mixin. */
class CorruptionTest {
    /**
     * Most tests build here. The bucket test also uses the nether.
     */
    private final ServerLevel level = HOST.server.overworld();

    /** N6: a column's ground, the layers under it and its plant turn corrupted, once; the blight remembers it. */
    @Test
    void aColumnIsCorruptedToItsDepthOnce() {
        BlockPos plant = MinerHost.site();
        level.setBlockAndUpdate(plant, Blocks.SHORT_GRASS.defaultBlockState());
        // corrupt and drainable take only the column's x and z, not a height.
        assertTrue(CorruptionService.drainable(level, plant.getX(), plant.getZ()));
        assertTrue(CorruptionService.corrupt(level, plant.getX(), plant.getZ(), null));
        assertTrue(level.getBlockState(plant).is(DfmBlocks.CORRUPTED_GRASS_PLANT.get()));
        assertTrue(level.getBlockState(plant.below()).is(DfmBlocks.CORRUPTED_GRASS.get()));
        assertTrue(level.getBlockState(plant.below(2)).is(DfmBlocks.CORRUPTED_DIRT.get()));
        assertTrue(level.getBlockState(plant.below(3)).is(DfmBlocks.CORRUPTED_DIRT.get()));
        // The plant, the grass and two dirt layers are converted, and the fourth block down stays
        // plain dirt. That is what three layers deep means here.
        assertTrue(level.getBlockState(plant.below(4)).is(Blocks.DIRT), "three layers deep");
        assertFalse(CorruptionService.corrupt(level, plant.getX(), plant.getZ(), null), "a corrupted column gives nothing more");
        // x >> 4 and z >> 4 turn block coordinates into chunk coordinates, and the packed pair
        // keys the blight count. One corrupted column counts exactly once.
        assertEquals(1, BlightData.get(level).count(ChunkPos.pack(plant.getX() >> 4, plant.getZ() >> 4)));
        Host.gameTests("miner_game_tests", "column_corruption_follows_depth_rules", "terracotta_and_calcite_corrupt",
                "corrupted_sediment_falls_and_smelts_into_glass");
        Host.gameTests("content_game_tests", "corruption_conversions_are_tags");
        Host.gameTests("optimization_game_tests", "survey_answer_matches_the_full_plan",
                "column_check_matches_the_per_position_check");
    }

    /** N7: a tree standing in a corrupted column turns into the corrupted wood: logs with their axis, leaves with their distance. */
    @Test
    void aTreeInTheColumnTurnsCorrupted() {
        BlockPos trunk = MinerHost.site();
        // A trunk of four logs. Its leaves are given distance 1 by hand, so nothing depends on
        // leaf updates.
        for (int y = 0; y < 4; y++) level.setBlockAndUpdate(trunk.above(y), Blocks.PALE_OAK_LOG.defaultBlockState());
        BlockPos top = trunk.above(3);
        List<BlockPos> leaves = List.of(top.north(), top.south(), top.east(), top.west(), top.above(), top.above().north());
        leaves.forEach(leaf -> level.setBlockAndUpdate(leaf, Blocks.PALE_OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 1)));
        // This leaf is also in the list above and is reset to distance 2 after it. That shows the
        // distance is carried over rather than set anew.
        level.setBlockAndUpdate(top.above().north(), Blocks.PALE_OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.DISTANCE, 2));
        BlockPos beside = top.east(2);
        // This persistent leaf sits two blocks east of the top, counting as player-placed, and is
        // expected to stay unchanged.
        level.setBlockAndUpdate(beside, Blocks.PALE_OAK_LEAVES.defaultBlockState().setValue(LeavesBlock.PERSISTENT, true));
        assertTrue(CorruptionService.corrupt(level, trunk.getX(), trunk.getZ(), null));
        // Each log must keep the vertical axis it had.
        for (int y = 0; y < 4; y++) {
            BlockState log = level.getBlockState(trunk.above(y));
            assertTrue(log.is(DfmWood.LOG.get()) && log.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y);
        }
        leaves.forEach(leaf -> assertTrue(level.getBlockState(leaf).is(DfmWood.LEAVES.get()), "leaf at " + leaf));
        assertEquals(2, level.getBlockState(top.above().north()).getValue(LeavesBlock.DISTANCE));
        assertTrue(level.getBlockState(beside).is(Blocks.PALE_OAK_LEAVES), "placed (persistent) leaves stay");
        // The ground under the trunk is converted, as in any column.
        assertTrue(level.getBlockState(trunk.below()).is(DfmBlocks.CORRUPTED_GRASS.get()));
    }

    /** N8, N10: corrupted water flows and sinks through water, taking its kelp and seagrass, but never into a claim. */
    @Test
    void corruptedWaterFlowsAndSinksButNeverIntoAClaim() {
        BlockPos source = MinerHost.site();
        level.setBlockAndUpdate(source, DfmBlocks.CORRUPTED_WATER.get().defaultBlockState());
        // Twenty ticks let the source spread. The east neighbour may be a source or flowing water,
        // so either counts.
        Host.tick(20);
        assertTrue(level.getFluidState(source.east()).is(DfmFluids.CORRUPTED_WATER.get())
                || level.getFluidState(source.east()).is(DfmFluids.FLOWING_CORRUPTED_WATER.get()), "it flows");
        Host.gameTests("miner_game_tests", "corrupted_water_sinks_through_the_water_below_it",
                "tall_seagrass_keeps_both_halves_when_corrupted");
        Host.gameTests("protection_game_tests", "corrupted_water_never_crosses_into_aclaim",
                "corrupted_water_does_not_sink_into_aprotected_column");
        Host.gameTests("content_game_tests", "corrupted_water_never_hydrates_farmland",
                "sugar_cane_cannot_grow_beside_corrupted_water");
    }

    /** N8: the corrupted-water bucket pours where the player aims, leaving the empty bucket; in the nether the water boils away. */
    @Test
    void theBucketPoursCorruptedWaterWhichBoilsAwayInTheNether() {
        BlockPos spot = MinerHost.site();
        // The same pour runs once in the overworld and once in the nether, with a fresh player in
        // each level.
        for (ServerLevel where : List.of(level, HOST.server.getLevel(Level.NETHER))) {
            ServerPlayer player = new ServerPlayer(HOST.server, where, new GameProfile(UUID.randomUUID(), "Pourer"),
                    ClientInformation.createDefault());
            // On the ground, looking straight down at it.
            player.snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.0F, 90.0F);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DfmItems.CORRUPTED_WATER_BUCKET.get()));
            player.gameMode.useItem(player, where, player.getMainHandItem(), InteractionHand.MAIN_HAND);
            // The bucket comes back empty in both levels.
            assertTrue(player.getMainHandItem().is(Items.BUCKET));
            // The fluid stays at spot only in the overworld. In the nether the bucket still
            // empties but no fluid is left.
            assertEquals(where == level, where.getFluidState(spot).is(DfmFluids.CORRUPTED_WATER.get()), where.dimension().toString());
        }
    }

    /** N10: corrupted kelp grows up into the corrupted water above it by the level's random ticks alone. */
    @Test
    void corruptedKelpGrowsByRandomTicks() {
        BlockPos site = MinerHost.site();
        // A section under the ground: a floor of kelp under a layer of corrupted water, closed in by the stone around.
        BlockPos corner = new BlockPos(site.getX() & ~15, (site.getY() & ~15) - 16, site.getZ() & ~15);
        List<BlockPos> floor = new ArrayList<>();
        for (int x = 0; x < 16; x++) {
            // 16 × 16 = 256 floor positions, one whole layer of the section.
            for (int z = 0; z < 16; z++) floor.add(corner.offset(x, 0, z));
        }
        for (BlockPos pos : floor) {
            level.setBlockAndUpdate(pos, DfmBlocks.CORRUPTED_KELP.get().defaultBlockState());
            // Each kelp gets corrupted water above it to grow into.
            level.setBlockAndUpdate(pos.above(), DfmBlocks.CORRUPTED_WATER.get().defaultBlockState());
        }
        // Growth shows as a floor block turned into the plant form, which sits under a new kelp
        // top.
        Predicate<BlockPos> grown = pos -> level.getBlockState(pos).is(DfmBlocks.CORRUPTED_KELP_PLANT.get());
        // Ticks one at a time, up to 600, and stops at the first grown block. orElseThrow below
        // fails the test if none grew.
        for (int i = 0; i < 600 && floor.stream().noneMatch(grown); i++) HOST.tick();
        BlockPos plant = floor.stream().filter(grown).findFirst().orElseThrow();
        assertTrue(level.getBlockState(plant.above()).is(DfmBlocks.CORRUPTED_KELP.get()));
    }

    /** N9: corrupted water hurts a player standing in it every two seconds, and heals monsters. */
    @Test
    void corruptedWaterHurtsPlayersAndHealsMonsters() {
        BlockPos pool = MinerHost.site();
        // Two water blocks cover the player's feet and head.
        level.setBlockAndUpdate(pool, DfmBlocks.CORRUPTED_WATER.get().defaultBlockState());
        level.setBlockAndUpdate(pool.above(), DfmBlocks.CORRUPTED_WATER.get().defaultBlockState());
        // The player's position and health are kept so the finally block can restore both.
        Vec3 home = HOST.player.position();
        float health = HOST.player.getHealth();
        HOST.player.snapTo(pool.getX() + 0.5, pool.getY(), pool.getZ() + 0.5, 0.0F, 0.0F);
        try {
            // 41 ticks are just over two seconds at 20 ticks per second. The check expects exactly
            // one hit of 2.0 health.
            Host.tick(41);
            assertEquals(health - 2.0F, HOST.player.getHealth(), 0.001F);
        } finally {
            HOST.player.snapTo(home.x, home.y, home.z, 0.0F, 0.0F);
            HOST.player.setHealth(HOST.player.getMaxHealth());
        }
        // Effects on mobs other than the player run as GameTests.
        Host.gameTests("miner_game_tests", "corrupted_water_hurts_passive_mobs", "corrupted_water_heals_monsters",
                "water_breathing_mobs_do_not_drown_in_corrupted_water", "corrupted_water_heals_the_warden_one_heart_at_atime");
    }

    /** N12: monsters spawn on corrupted ground near a player, and a Basic terminal shows the threat of its surroundings. */
    @Test
    void monstersSpawnOnCorruptedGroundAndTheTerminalShowsTheThreat() {
        MinerControllerBlockEntity miner = Host.miner(level, MinerHost.site());
        // The Basic core goes in before the structure's centre is read.
        miner.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        BlockPos center = miner.structure().core().below();
        // ((x >> 4) - 1) << 4 is the start of the chunk west of the centre's chunk. With 48 blocks
        // the loops cover 3 by 3 chunks. Example: x = 100 is chunk 6, so minX = 80 and the area
        // runs to 127.
        int minX = ((center.getX() >> 4) - 1) << 4;
        int minZ = ((center.getZ() >> 4) - 1) << 4;
        for (int x = minX; x < minX + 48; x++) {
            for (int z = minZ; z < minZ + 48; z++) CorruptionService.corrupt(level, x, z, null);
        }
        // A column 20 blocks east, one below the centre, confirms the corruption crossed chunk
        // edges.
        assertTrue(level.getBlockState(center.offset(20, -1, 0)).is(DfmBlocks.CORRUPTED_GRASS.get()));
        AABB area = new AABB(minX, center.getY() - 2, minZ, minX + 48, center.getY() + 4, minZ + 48);
        Vec3 home = HOST.player.position();
        // The centre sits inside the middle chunk, so 60 blocks east is outside the checked box
        // while still near it.
        HOST.player.snapTo(center.getX() + 60.5, center.getY(), center.getZ() + 0.5, 0.0F, 0.0F);
        try {
            // Ticks until a monster appears in the box, or 400 ticks have passed.
            for (int i = 0; i < 400 && level.getEntitiesOfClass(Monster.class, area).isEmpty(); i++) HOST.tick();
            List<Monster> monsters = level.getEntitiesOfClass(Monster.class, area);
            assertFalse(monsters.isEmpty(), "blight spawned monsters");
            // Every monster found must stand on a block in the corrupted-terrain tag.
            monsters.forEach(monster -> assertTrue(level.getBlockState(monster.blockPosition().below()).is(DfmTags.Blocks.CORRUPTED_TERRAIN)));
        } finally {
            HOST.player.snapTo(home.x, home.y, home.z, 0.0F, 0.0F);
            // Spawned monsters are removed whatever the outcome, so they don't reach other tests.
            level.getEntitiesOfClass(Monster.class, area).forEach(Monster::discard);
        }
        CompoundTag menu = new CompoundTag();
        miner.writeMenuData(menu);
        // The threat is read with 0 as the default, so a missing key fails the check as well.
        assertTrue(menu.getDoubleOr("blight_threat", 0) > 0.8, "threat " + menu.getDoubleOr("blight_threat", 0));
    }

    /** N13: the mod's metadata names the mixin config, which joins the sunlight mixin on both sides, injecting into Mob.isSunBurnTick. */
    @Test
    void theSunlightMixinIsJoinedByTheMixinConfig() throws IOException, ReflectiveOperationException {
        ClassLoader loader = CorruptionTest.class.getClassLoader();
        // The metadata is read as plain text and must name the mixin config file.
        String toml = new String(loader.getResourceAsStream("META-INF/neoforge.mods.toml").readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(toml.contains("config = \"prisaro.mixins.json\""));
        JsonObject config;
        try (InputStreamReader reader = new InputStreamReader(loader.getResourceAsStream("prisaro.mixins.json"), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        String mixin = MobSunlightMixin.class.getName();
        // The config's package must equal the mixin class's package, taken as its class name up to
        // the last dot.
        assertEquals(config.get("package").getAsString(), mixin.substring(0, mixin.lastIndexOf('.')));
        // The mixin is listed by its simple name, which the config resolves against its package.
        assertTrue(config.getAsJsonArray("mixins").asList().stream().anyMatch(name -> name.getAsString().equals("MobSunlightMixin")),
                "a common mixin, applied on the server too");
        // The handler is found by its exact name and its CallbackInfoReturnable parameter. Its
        // @Inject must target isSunBurnTick and nothing else.
        Inject inject = MobSunlightMixin.class.getDeclaredMethod("prisaro$corruptedTerrainShade",
                org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable.class).getAnnotation(Inject.class);
        assertEquals(List.of("isSunBurnTick"), List.of(inject.method()));
    }
}
