package prisaro.gametest;

import prisaro.PrisaRo;
import prisaro.content.DfmStateProperties;
import prisaro.crusher.CrusherProcessing;
import prisaro.machine.QuickInstall;
import prisaro.machine.transfer.ItemSlots;
import prisaro.machine.transfer.Transfer;
import prisaro.miner.MatterValues;
import prisaro.miner.MinerAssembly;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerLayout;
import prisaro.miner.MinerLinkBlockEntity;
import prisaro.miner.MinerPorts;
import prisaro.miner.MinerStatus;
import prisaro.miner.MinerStructure;
import prisaro.miner.MinerVisualStage;
import prisaro.miner.corruption.BlightData;
import prisaro.miner.corruption.CorruptionService;
import prisaro.miner.corruption.WaterCorruption;
import prisaro.miner.profile.ProfileBuilder;
import prisaro.miner.profile.ProfileWeights;
import prisaro.miner.profile.ResourceFamily;
import prisaro.miner.profile.ResourceProfile;
import prisaro.miner.profile.ResourceProfiles;
import prisaro.recipe.Recipes;
import prisaro.registry.DfmBlocks;
import prisaro.registry.DfmFluids;
import prisaro.registry.DfmItems;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.spider.Spider;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TallSeagrassBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;

public final class MinerGameTests {

    private static final BlockPos TERMINAL = new BlockPos(4, 1, 5);

    private MinerGameTests() {}

    /** Builds the machine at the template's terminal, every part facing south. */
    static MinerControllerBlockEntity build(GameTestHelper helper) {
        BlockPos terminalAbs = helper.absolutePos(TERMINAL);
        MinerStructure layout = MinerStructure.layout(terminalAbs, Direction.SOUTH);
        for (MinerStructure.Member m : layout.members()) {
            if (m.slot().part() == MinerLayout.Part.MINER_TERMINAL) continue;
            // Converts each member's absolute position into a template-relative one by offsetting
            // it from TERMINAL.
            helper.setBlock(TERMINAL.offset(m.pos().subtract(terminalAbs)),
                    MinerStructure.blockFor(m.slot().part()));
        }
        helper.setBlock(TERMINAL, DfmBlocks.MINER_TERMINAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        MinerControllerBlockEntity controller =
                TestSupport.blockEntity(helper, TERMINAL);
        Component problem = controller.tryForm();
        helper.assertTrue(controller.formed(),
                "structure should form: " + (problem == null ? "no message" : problem.getString()));
        return controller;
    }

    static void powerUp(MinerControllerBlockEntity c, int rate) {
        c.setRate(rate);
        // powerLimit() is the per-tick FE cost, and the buffer target is ten ticks' worth. Both
        // target and stored are set so the machine starts full.
        c.energyBuffer().setTarget(c.powerLimit() * 10L);
        c.energyBuffer().setStored(c.powerLimit() * 10L);
    }

    static BlockPos portPos(MinerControllerBlockEntity c, MinerPorts.Face face) {
        // Uses a south front, matching how build() places every part.
        return face.owner(c.structure().core(), MinerLayout.Front.SOUTH);
    }

    /** Cycles a face's port roles until it has the wanted combination and returns its block. */
    static BlockPos setRoles(MinerControllerBlockEntity c, MinerPorts.Face face,
            boolean wantOutput, boolean wantMatter) {
        // At most four presses. The west-face walk in the first test shows a four-state cycle, so
        // four presses reach any offered combination. If the wanted combination is never offered
        // (for example Matter without the Stabilized Core), the loop ends and the port position is
        // returned anyway.
        for (int i = 0; i < 4 && (c.ports().isOutput(face) != wantOutput
                || c.ports().isMatter(face) != wantMatter); i++) {
            c.ports().cycleItems(face, true, true);
        }
        return portPos(c, face);
    }

    /** Gives the rear face the Matter Input role. */
    static BlockPos useMatterPort(MinerControllerBlockEntity c) {
        return setRoles(c, MinerPorts.Face.REAR_CENTER, false, true);
    }

    /** Gives the east face the Item Output role. */
    static BlockPos useOutputPort(MinerControllerBlockEntity c) {
        return setRoles(c, MinerPorts.Face.EAST_CENTER, true, false);
    }

    /**
     * Formation, port exposure to the face's true outward direction and never upward, full
     * insertion locks and the strict single-face button cycle.
     */
    @GameTest(template = "empty_large")
    public static void formsAndExposesPortsOnOutwardFacesOnly(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        ServerLevel level = helper.getLevel();
        for (MinerStructure.Member m : c.structure().members()) {
            helper.assertTrue(level.getBlockState(m.pos()).getValue(DfmStateProperties.FORMED),
                    "participant formed at " + m.pos());
        }
        for (MinerPorts.Face face : MinerPorts.Face.VALUES) {
            Direction out = face.outward(MinerLayout.Front.SOUTH);
            // Energy must be offered only toward the face's outward direction, never upward.
            helper.assertTrue(Transfer.energy(level, portPos(c, face), out) != null, "energy on " + face);
            helper.assertTrue(Transfer.energy(level, portPos(c, face), Direction.UP) == null,
                    "no energy up " + face);
            ItemSlots items = Transfer.items(level, portPos(c, face), out);
            // 28 slots: the 27 output slots plus the matter slot, which is index 27. This is why
            // the matter inserts below use slot 27.
            helper.assertTrue(items != null && items.getSlots() == 28, "item handler on " + face);
            helper.assertTrue(Transfer.items(level, portPos(c, face), Direction.UP) == null, "no items up " + face);
        }
        helper.assertTrue(MinerPorts.Face.WEST_CENTER.outward(MinerLayout.Front.SOUTH) == Direction.WEST
                && MinerPorts.Face.EAST_CENTER.outward(MinerLayout.Front.SOUTH) == Direction.EAST
                && MinerPorts.Face.REAR_CENTER.outward(MinerLayout.Front.SOUTH) == Direction.NORTH,
                "south front: left west, right east, back north");
        // The Item Output: locked until a Core is installed, after which the east face offers it.
        int itemsEast = MinerControllerBlockEntity.BUTTON_PORT_ITEMS + MinerPorts.Face.EAST_CENTER.ordinal() * 2;
        // Button ids encode the face and the click: 4000 + 2 × face ordinal is a left click, and
        // one more (as with itemsWest + 1 below) is a right click. A locked port cycle makes the
        // handler return false.
        helper.assertFalse(c.handleButton(null, itemsEast), "locked without a Core");
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        helper.assertTrue(c.handleButton(null, itemsEast), "Item Output on the right middle face");
        ItemSlots outHandler = Transfer.items(level, portPos(c, MinerPorts.Face.EAST_CENTER), Direction.EAST);
        helper.assertTrue(outHandler != null && outHandler.getSlots() == 28, "27 output slots and the matter slot");
        // A non-empty remainder means the output slot refused the stone.
        helper.assertTrue(!outHandler.insertItem(0, new ItemStack(Items.STONE), false).isEmpty(),
                "output never accepts insertion");
        // With the Basic Core the cycle has no Matter Input.
        c.handleButton(null, itemsEast); // east: off
        // One more left click turns east off. With the Basic Core there is no Matter Input left in
        // the cycle, so no face holds either role.
        helper.assertTrue(c.ports().outputFace() < 0 && c.ports().matterFace() < 0,
                "Basic: no Matter Input in the cycle");
        // The Stabilized Core adds the Matter Input to the cycle.
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        // From off, three left clicks under the Stabilized Core must land on the face's shared
        // Output and Matter role, which the next checks confirm.
        for (int i = 0; i < 3; i++) c.handleButton(null, itemsEast);
        ItemSlots both = Transfer.items(level, portPos(c, MinerPorts.Face.EAST_CENTER), Direction.EAST);
        helper.assertTrue(both != null && both.getSlots() == 28, "output slots and one matter slot");
        // Two stone add 10 units (1.0 DM), the first matter in the buffer.
        helper.assertTrue(both.insertItem(27, new ItemStack(Items.STONE, 2), false).isEmpty()
                && c.dmUnits() == 10L, "matter accepted on the shared face");
        // Left clicks walk the west face through its roles, one face per role.
        c.handleButton(null, MinerControllerBlockEntity.BUTTON_PORTS_CLEAR_ITEMS);
        c.handleButton(null, itemsEast);
        int itemsWest = MinerControllerBlockEntity.BUTTON_PORT_ITEMS + MinerPorts.Face.WEST_CENTER.ordinal() * 2;
        c.handleButton(null, itemsWest);                        // west left: free Matter Input
        helper.assertTrue(c.ports().isMatter(MinerPorts.Face.WEST_CENTER)
                && c.ports().isOutput(MinerPorts.Face.EAST_CENTER), "free Matter Input first");
        c.handleButton(null, itemsWest);                        // west: Output and Matter
        helper.assertTrue(c.ports().isMatter(MinerPorts.Face.WEST_CENTER)
                && c.ports().isOutput(MinerPorts.Face.WEST_CENTER), "then both, output moved");
        c.handleButton(null, itemsWest);                        // west: Item Output only
        helper.assertTrue(c.ports().isOutput(MinerPorts.Face.WEST_CENTER) && c.ports().matterFace() < 0
                && !c.ports().isOutput(MinerPorts.Face.EAST_CENTER), "then Item Output only, one face per role");
        c.handleButton(null, itemsWest);                        // west: off
        helper.assertTrue(c.ports().outputFace() < 0 && c.ports().matterFace() < 0, "then none");
        c.handleButton(null, itemsEast);
        // The right click, id + 1, steps the cycle backwards from off to Item Output.
        c.handleButton(null, itemsWest + 1);                    // west right-click: Item Output again
        helper.assertTrue(c.ports().isOutput(MinerPorts.Face.WEST_CENTER),
                "right click goes back to Item Output");
        // Energy: the chosen face only, back to every face.
        c.handleButton(null, MinerControllerBlockEntity.BUTTON_PORT_ENERGY + MinerPorts.Face.REAR_CENTER.ordinal());
        helper.assertTrue(Transfer.energy(level, portPos(c, MinerPorts.Face.REAR_CENTER), Direction.NORTH) != null
                && Transfer.energy(level, portPos(c, MinerPorts.Face.WEST_REAR), Direction.WEST) == null,
                "chosen energy face only");
        c.handleButton(null, MinerControllerBlockEntity.BUTTON_PORTS_RESET_ENERGY);
        helper.assertTrue(Transfer.energy(level, portPos(c, MinerPorts.Face.WEST_REAR), Direction.WEST) != null,
                "back to every face");
        // Two faces can end up on one corner block (rear + west = west-back).
        helper.assertTrue(portPos(c, MinerPorts.Face.WEST_REAR).equals(
                portPos(c, MinerPorts.Face.REAR_WEST)), "two faces on one corner");
        useMatterPort(c);
        helper.assertTrue(c.ports().isMatter(MinerPorts.Face.REAR_CENTER), "Matter Input on the back");
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        // Swapping back to the Basic Core drops the Matter Input role.
        helper.assertTrue(c.ports().matterFace() < 0, "Matter Input cleared without the Stabilized Core");
        helper.succeed();
    }

    /**
     * The terminal clicks assemble the machine one part per click, consuming the part
     * from the player's inventory and refusing when a part is missing.
     */
    @GameTest(template = "empty_large")
    public static void terminalClicksPlaceTheMissingPartsFromTheInventory(GameTestHelper helper) {
        helper.setBlock(TERMINAL, DfmBlocks.MINER_TERMINAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.SOUTH));
        BlockPos terminalAbs = helper.absolutePos(TERMINAL);
        Player player =
                helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos away = helper.absolutePos(TERMINAL.south(4));
        player.snapTo(away.getX() + 0.5, away.getY(), away.getZ() + 0.5);
        // Empty inventory: every click refuses, the structure stays incomplete.
        Component empty = MinerAssembly.placeNext(
                helper.getLevel(), terminalAbs, player);
        // 26 is the layout's member count without the terminal. An empty inventory places none of
        // them.
        helper.assertTrue(empty != null && MinerAssembly.missing(
                helper.getLevel(), terminalAbs).size() == 26, "nothing placed without items");
        // The exact bill, as many as the walk needs.
        EnumMap<MinerLayout.Part, Integer> needed = new EnumMap<>(MinerLayout.Part.class);
        // The bill counts every non-terminal member per part, so the inventory holds exactly what
        // the 26 clicks use and ends empty.
        for (MinerStructure.Member m : MinerStructure.layout(terminalAbs, Direction.SOUTH).members()) {
            if (m.slot().part() != MinerLayout.Part.MINER_TERMINAL) {
                needed.merge(m.slot().part(), 1, Integer::sum);
            }
        }
        needed.forEach((part, count) -> player.getInventory().add(
                new ItemStack(MinerStructure.blockFor(part), count)));
        // One part per click: 26 clicks place the 26 missing parts.
        for (int click = 0; click < 26; click++) {
            MinerAssembly.placeNext(helper.getLevel(), terminalAbs, player);
        }
        MinerControllerBlockEntity controller =
                TestSupport.blockEntity(helper, TERMINAL);
        helper.assertTrue(controller.formed(), "the 26 clicks build and form the machine");
        helper.assertTrue(player.getInventory().isEmpty(), "every part was taken from the inventory");
        helper.succeed();
    }

    /**
     * Sneak-clicking an intact machine installs the held Core and Efficiency Upgrades through
     * any part, one item per insertion, refusing when its slot is occupied.
     */
    @GameTest(template = "empty_large")
    public static void sneakClickInstallsCoreAndUpgradeThroughAnyPart(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        Player player =
                helper.makeMockPlayer(GameType.SURVIVAL);
        BlockPos chassis = c.structure().members().stream()
                .filter(m -> m.slot().part() == MinerLayout.Part.STEEL_CHASSIS)
                .findFirst().orElseThrow().pos();
        ItemStack cores = new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get(), 2);
        ItemStack upgrades = new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get(), 3);
        // The held Core is one item per click: the stack keeps the rest.
        QuickInstall.install(player, helper.getLevel(), chassis, cores);
        QuickInstall.install(player, helper.getLevel(), chassis, upgrades);
        helper.assertTrue(c.coreSlot().getStackInSlot(0).is(DfmItems.STABILIZED_DIMENSIONAL_CORE.get())
                && cores.getCount() == 1, "core installed from the held stack");
        helper.assertTrue(c.upgradeSlot().getStackInSlot(0).is(DfmItems.EFFICIENCY_UPGRADE.get())
                && upgrades.getCount() == 2, "upgrade installed from the held stack");
        // An occupied slot refuses and keeps the stack.
        QuickInstall.install(player, helper.getLevel(), chassis, cores);
        helper.assertTrue(cores.getCount() == 1 && c.coreSlot().getStackInSlot(0).getCount() == 1,
                "an occupied slot takes nothing");
        helper.succeed();
    }

    /** Cobblestone fed into the matter buffer is counted and saved; other substrate is not. */
    @GameTest(template = "empty_large")
    public static void injectedCobblestoneIsCounted(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        // 10_000 cobblestone in stacks of 64: 156 full stacks and a last one of 16. Every stack
        // must be taken whole.
        for (long left = 10_000; left > 0;) {
            int count = (int) Math.min(64L, left);
            ItemStack rest = c.insertSubstrate(new ItemStack(Items.COBBLESTONE, count), false);
            helper.assertTrue(rest.isEmpty(),
                    "the DM buffer refused cobblestone after " + c.cobblestoneInjected());
            left -= count;
        }
        // Anything else is not counted.
        c.insertSubstrate(new ItemStack(Items.STONE, 64), false);
        helper.assertTrue(c.cobblestoneInjected() == 10_000L,
                "cobblestone counted: " + c.cobblestoneInjected());
        CompoundTag saved = c.saveWithoutMetadata(helper.getLevel().registryAccess());
        helper.assertTrue(saved.getLongOr("cobblestone_injected", 0L) == 10_000L, "the count is not saved");
        helper.succeed();
    }

    /**
     * Auto Input pulls into the Matter Input while the machine is off: import is not
     * production, Run-Mode stays stopped.
     */
    @GameTest(template = "empty_large")
    public static void autoInputFillsTheMatterBufferWhileTheMachineIsOff(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        c.setAutoInput(true);
        BlockPos chestPos = useMatterPort(c).relative(Direction.NORTH);
        helper.getLevel().setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity)
                helper.getLevel().getBlockEntity(chestPos);
        for (int i = 0; i < 4; i++) chest.setItem(i, new ItemStack(Items.STONE, 64));
        // succeedWhen retries every tick until both checks hold, so the pull may take several
        // ticks.
        helper.succeedWhen(() -> {
            helper.assertTrue(c.status() == MinerStatus.MANUAL_STOP,
                    "the machine stays off: " + c.status());
            helper.assertTrue(chest.isEmpty() && c.dmUnits() > 0L,
                    "the stone was pulled while off, DM units " + c.dmUnits());
        });
    }

    /**
     * The acceleration factor runs whole production cycles synchronously within one server
     * tick: against an endless source, 11 cycles must add 11x the single-cycle potential.
     */
    @GameTest(template = "empty_large")
    public static void acceleratedMinerRunsAtFullRateWithAnEndlessSource(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        powerUp(c, 10);
        c.setAutoInput(true);
        c.setRunRequested(true);
        // The first family of the level's profile goes into the filter before production starts.
        c.filter().add(ResourceProfiles.get(helper.getLevel()).families().getFirst().key());
        BlockPos chestPos = useMatterPort(c).relative(Direction.NORTH);
        helper.getLevel().setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity)
                helper.getLevel().getBlockEntity(chestPos);
        Runnable refill = () -> {
            for (int i = 0; i < chest.getContainerSize(); i++) {
                chest.setItem(i, new ItemStack(Items.STONE, 64));
            }
        };
        // Every tick: output emptied, energy topped up, stone refilled before each of ten
        // accelerated cycles and once more for the machine's own tick.
        helper.onEachTick(() -> {
            // Clearing the 27 output slots every tick keeps OUTPUT_BLOCKED from limiting the rate.
            // "limit" must read NONE after four ticks.
            for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) c.output().setStackInSlot(i, ItemStack.EMPTY);
            c.energyBuffer().setStored(c.powerLimit() * 10L);
            // The chest is refilled before each cycle, so Auto Input always finds stone and matter
            // never becomes the limit.
            for (int i = 0; i < 10; i++) {
                refill.run();
                c.acceleratedCycle();
            }
            // One last refill and top-up for the machine's own tick, which makes the eleventh
            // cycle.
            refill.run();
            c.energyBuffer().setStored(c.powerLimit() * 10L);
        });
        helper.runAfterDelay(4L, () -> {
            CompoundTag data = new CompoundTag();
            c.writeMenuData(data);
            helper.assertTrue("NONE".equals(data.getStringOr("limit", "")),
                    "nothing limits it: " + data.getStringOr("limit", ""));
            // Potential and actual both count 11 cycles against the single-cycle nominal.
            double nominal = data.getDoubleOr("nominal", 0.0);
            // Eleven cycles per tick: the ten acceleratedCycle calls plus the machine's own tick.
            // Both figures are compared against nominal × 11 with a small float tolerance.
            helper.assertTrue(Math.abs(data.getDoubleOr("potential", 0.0) - nominal * 11) < 1e-6,
                    "potential counts the 11 cycles: " + data.getDoubleOr("potential", 0.0) + " for " + nominal);
            helper.assertTrue(Math.abs(data.getDoubleOr("actual", 0.0) - nominal * 11) < 1e-6,
                    "actual sums every cycle at full rate: " + data.getDoubleOr("actual", 0.0));
            helper.succeed();
        });
    }

    /** With redstone control and no signal, Auto Input pulls nothing. */
    @GameTest(template = "empty_large")
    public static void redstoneHaltFreezesAutoInput(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        c.setAutoInput(true);
        c.setRedstoneControl(true);
        BlockPos chestPos = useMatterPort(c).relative(Direction.NORTH);
        helper.getLevel().setBlockAndUpdate(chestPos, Blocks.CHEST.defaultBlockState());
        ChestBlockEntity chest = (ChestBlockEntity)
                helper.getLevel().getBlockEntity(chestPos);
        chest.setItem(0, new ItemStack(Items.STONE, 64));
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(chest.getItem(0).getCount() == 64 && c.dmUnits() == 0L,
                    "no pull without the redstone signal");
            helper.succeed();
        });
    }

    /**
     * No start bypass: a fresh machine stays stopped after formation, substrate and energy
     * arrive, and neither a redstone signal nor its removal starts production; only the Start
     * request does, and signal loss stops a running miner with REDSTONE_HALT.
     */
    @GameTest(template = "empty_large")
    public static void newMachineIsStoppedAndRedstoneNeverStartsIt(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        powerUp(c, 1);
        c.setDmUnits(1000L);
        helper.assertFalse(c.runRequested(), "default STOPPED");
        // A signal arrives: nothing starts.
        helper.setBlock(TERMINAL.north().north().west().west(), Blocks.REDSTONE_BLOCK);
        // Two ticks give the signal time to arrive. The status must still be MANUAL_STOP.
        helper.runAfterDelay(2L, () -> {
            helper.assertTrue(c.status() == MinerStatus.MANUAL_STOP,
                    "redstone cannot start a stopped miner: " + c.status());
            // Start and redstone together: only with the signal gone does it become a
            // REDSTONE HALT, and the request stays for the signal's return.
            c.setRedstoneControl(true);
            c.setRunRequested(true);
            helper.setBlock(TERMINAL.north().north().west().west(), Blocks.AIR);
            helper.runAfterDelay(2L, () -> {
                helper.assertTrue(c.status() == MinerStatus.REDSTONE_HALT,
                        "no signal -> REDSTONE HALT: " + c.status());
                helper.assertTrue(c.runRequested(), "halt keeps runRequested");
                // A new redstone block two blocks west of the terminal brings the signal back. The
                // kept request then resumes RUNNING.
                helper.setBlock(TERMINAL.west().west(), Blocks.REDSTONE_BLOCK);
                helper.succeedWhen(() -> helper.assertTrue(c.status() == MinerStatus.RUNNING,
                        "signal resumes: " + c.status()));
            });
        });
    }

    /** Matter Input: dimension-bound exact rates, amounts immediate, validation strict. */
    @GameTest(template = "empty_large")
    public static void matterInputConvertsSubstrateImmediately(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        ItemSlots matter = Transfer.items(
                helper.getLevel(), useMatterPort(c), Direction.NORTH);
        // stone 0.5 DM per item
        helper.assertTrue(matter.insertItem(0, new ItemStack(Items.STONE, 10), false).isEmpty(),
                "stone accepted");
        // DM is held in tenths: one unit is 0.1 DM. Ten stone at 0.5 DM each add 50 units, and the
        // two stone at the east face earlier added 10.
        helper.assertTrue(c.dmUnits() == 50L, "10 stone = 5.0 DM, got " + c.dmUnits());
        // dirt 0.1 DM per item
        helper.assertTrue(matter.insertItem(0, new ItemStack(Items.DIRT, 10), false).isEmpty(),
                "dirt accepted");
        helper.assertTrue(c.dmUnits() == 60L, "10 dirt = 1.0 DM");
        // A full remainder of 3 means the planks were not accepted at all.
        helper.assertTrue(matter.insertItem(0, new ItemStack(Items.OAK_PLANKS, 3), false).getCount() == 3,
                "invalid substrate rejected");
        // with an Efficiency Upgrade
        c.upgradeSlot().setStackInSlot(0, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()));
        matter.insertItem(0, new ItemStack(Items.DIRT, 1), false);
        // 60 + 2: with the upgrade, one dirt is worth 0.2 DM, which is 2 units.
        helper.assertTrue(c.dmUnits() == 62L, "dirt with upgrade = 0.1 + min(0.1, 0.2) = 0.2 DM, got " + c.dmUnits());
        // Partial acceptance never overflows: only the stones that fit are taken
        c.setDmUnits(49_975L);
        ItemStack rest = matter.insertItem(0, new ItemStack(Items.STONE, 64), false);
        helper.assertTrue(rest.getCount() == 61 && c.dmUnits() == 49_996L,
                "partial acceptance (0.7 DM per stone), got rest " + rest.getCount());
        helper.succeed();
    }

    /**
     * The Matter Input accepts only the substrate of its own dimension: Overworld matter in
     * the Overworld, Nether matter in the Nether, End matter in the End.
     */
    @GameTest(template = "empty_large")
    public static void matterInputOnlyTakesMatterOfItsOwnDimension(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        ItemSlots matter = Transfer.items(
                helper.getLevel(), useMatterPort(c), Direction.NORTH);
        // Overworld: the ore itself, 1 DM per diamond ore
        helper.assertTrue(matter.insertItem(0, new ItemStack(Items.DIAMOND_ORE, 2), false).isEmpty(),
                "Overworld diamond ore accepted");
        // Diamond ore is 1 DM each, so two add 20 units.
        helper.assertTrue(c.dmUnits() == 20L, "2 diamond ore = 2 DM, got " + c.dmUnits());
        for (Item foreign : List.of(Items.NETHER_QUARTZ_ORE, Items.NETHER_GOLD_ORE, Items.ANCIENT_DEBRIS,
                Items.NETHERRACK, Items.GLOWSTONE, Items.SOUL_SAND, Items.NETHER_BRICKS, Items.END_STONE)) {
            helper.assertTrue(matter.insertItem(0, new ItemStack(foreign, 4), false).getCount() == 4,
                    "rejected in the Overworld: " + foreign);
        }
        helper.assertTrue(matter.insertItem(0, new ItemStack(Items.OBSIDIAN, 3), false).isEmpty(),
                "obsidian accepted everywhere");
        // Three obsidian at 1 DM each: 20 + 30 = 50.
        helper.assertTrue(c.dmUnits() == 50L, "3 obsidian = 3 DM, got " + c.dmUnits());
        // Nether values
        var server = helper.getLevel().getServer();
        ServerLevel nether = server.getLevel(Level.NETHER);
        helper.assertTrue(nether != null, "the test server has a Nether");
        LinkedHashMap<Item, Integer> units = new LinkedHashMap<>();
        units.put(Items.NETHERRACK, 5);
        units.put(Items.BASALT, 5);
        units.put(Items.BLACKSTONE, 5);
        units.put(Items.CRIMSON_NYLIUM, 5);
        units.put(Items.MAGMA_BLOCK, 5);
        units.put(Items.GLOWSTONE, 10);
        units.put(Items.SOUL_SAND, 10);
        units.put(Items.SOUL_SOIL, 10);
        units.put(Items.NETHER_BRICKS, 15);
        units.put(Items.OBSIDIAN, 10);
        units.put(Items.NETHER_QUARTZ_ORE, 5);
        units.put(Items.ANCIENT_DEBRIS, 20);
        units.forEach((item, expected) -> {
            // substrateUnits gives the unit value of one item in the given level, or empty where
            // it is not matter there.
            var value = MatterValues.substrateUnits(new ItemStack(item), nether);
            helper.assertTrue(value.isPresent() && value.getAsInt() == expected,
                    item + " in the Nether: " + value);
        });
        for (Item foreign : List.of(Items.DIAMOND_ORE, Items.DEEPSLATE_DIAMOND_ORE, Items.IRON_ORE,
                Items.STONE, Items.DIRT, Items.END_STONE)) {
            helper.assertTrue(MatterValues.substrateUnits(new ItemStack(foreign), nether).isEmpty(),
                    "rejected in the Nether: " + foreign);
        }
        // Variants count in their own dimension only
        ServerLevel overworld = helper.getLevel();
        var variants = new LinkedHashMap<Item, Integer>();
        variants.put(Items.POLISHED_ANDESITE, 5);
        variants.put(Items.STONE_BRICKS, 5);
        variants.put(Items.STONE_BRICK_STAIRS, 5);
        variants.put(Items.STONE_SLAB, 2);
        variants.put(Items.COBBLESTONE_STAIRS, 3);
        variants.put(Items.POLISHED_DEEPSLATE, 3);
        variants.forEach((item, expected) -> {
            var value = MatterValues.substrateUnits(new ItemStack(item), overworld);
            helper.assertTrue(value.isPresent() && value.getAsInt() == expected,
                    item + " in the Overworld: " + value);
            helper.assertTrue(MatterValues.substrateUnits(new ItemStack(item), nether).isEmpty(),
                    item + " rejected in the Nether");
        });
        var netherVariants = new LinkedHashMap<Item, Integer>();
        netherVariants.put(Items.POLISHED_BASALT, 5);
        netherVariants.put(Items.POLISHED_BLACKSTONE_BRICKS, 5);
        netherVariants.put(Items.NETHER_BRICK_STAIRS, 15);
        netherVariants.put(Items.NETHER_BRICK_SLAB, 7);
        netherVariants.forEach((item, expected) -> {
            var value = MatterValues.substrateUnits(new ItemStack(item), nether);
            helper.assertTrue(value.isPresent() && value.getAsInt() == expected,
                    item + " in the Nether: " + value);
            helper.assertTrue(MatterValues.substrateUnits(new ItemStack(item), overworld).isEmpty(),
                    item + " rejected in the Overworld");
        });
        // End variants are not accepted in the Nether.
        helper.assertTrue(MatterValues.substrateUnits(new ItemStack(Items.END_STONE_BRICKS), nether).isEmpty(),
                "End variants stay in the End");
        // Further Overworld variants.
        variants.clear();
        variants.put(Items.SMOOTH_STONE, 5);
        variants.put(Items.SMOOTH_STONE_SLAB, 2);
        variants.put(Items.CRACKED_STONE_BRICKS, 5);
        variants.put(Items.MOSSY_COBBLESTONE, 3);
        variants.put(Items.MOSSY_STONE_BRICKS, 5);
        variants.put(Items.MOSSY_STONE_BRICK_STAIRS, 5);
        variants.put(Items.CHISELED_STONE_BRICKS, 4);
        variants.forEach((item, expected) -> {
            var value = MatterValues.substrateUnits(new ItemStack(item), overworld);
            helper.assertTrue(value.isPresent() && value.getAsInt() == expected,
                    item + " in the Overworld: " + value);
        });
        var netherVariants2 = new LinkedHashMap<Item, Integer>();
        netherVariants2.put(Items.SMOOTH_BASALT, 5);
        netherVariants2.put(Items.CRACKED_NETHER_BRICKS, 15);
        netherVariants2.forEach((item, expected) -> {
            var value = MatterValues.substrateUnits(new ItemStack(item), nether);
            helper.assertTrue(value.isPresent() && value.getAsInt() == expected,
                    item + " in the Nether: " + value);
        });
        // Products are not matter:
        for (Item notMatter : List.of(Items.FURNACE, Items.PISTON, Items.STONE_PICKAXE,
                Items.IRON_INGOT, Items.IRON_BLOCK, Items.NETHERITE_SCRAP)) {
            helper.assertTrue(MatterValues.substrateUnits(new ItemStack(notMatter), overworld).isEmpty(),
                    "not matter: " + notMatter);
            helper.assertTrue(MatterValues.substrateUnits(new ItemStack(notMatter), nether).isEmpty(),
                    "not matter in the Nether: " + notMatter);
        }
        // End values.
        ServerLevel end = server.getLevel(Level.END);
        helper.assertTrue(end != null, "the test server has an End");
        var endBlocks = new LinkedHashMap<Item, Integer>();
        endBlocks.put(Items.END_STONE, 5);
        endBlocks.put(Items.END_STONE_BRICKS, 5);
        endBlocks.put(Items.PURPUR_BLOCK, 5);
        endBlocks.put(Items.PURPUR_PILLAR, 4);
        endBlocks.put(Items.PURPUR_STAIRS, 5);
        endBlocks.put(Items.PURPUR_SLAB, 2);
        endBlocks.put(Items.OBSIDIAN, 10);
        endBlocks.put(Items.DRAGON_EGG, 100);
        endBlocks.forEach((item, expected) -> {
            var value = MatterValues.substrateUnits(new ItemStack(item), end);
            helper.assertTrue(value.isPresent() && value.getAsInt() == expected,
                    item + " in the End: " + value);
        });
        // End matter is rejected in the Overworld.
        for (Item foreign : List.of(Items.PURPUR_BLOCK, Items.PURPUR_PILLAR)) {
            helper.assertTrue(MatterValues.substrateUnits(new ItemStack(foreign), overworld).isEmpty(),
                    foreign + " rejected in the Overworld");
        }
        // Overworld variants are rejected in the End.
        helper.assertTrue(MatterValues.substrateUnits(new ItemStack(Items.STONE_BRICKS), end).isEmpty(),
                "Overworld variants rejected in the End");
        helper.succeed();
    }

    /** Active production: each roll spends 2.0 DM and puts a profile ore block into the output. */
    @GameTest(template = "empty_large")
    public static void productionSpendsTwoDmPerRollAndOutputsOreBlocks(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        powerUp(c, 10);
        // One roll costs 2.0 DM, which is 20 units. 200 units therefore pay for exactly 10 rolls
        // and leave 0, after which the status is WAITING_FOR_MATTER.
        c.setDmUnits(200L); // 20.0 DM = 10 rolls
        c.setRunRequested(true);
        helper.runAfterDelay(2L, () -> {
            int produced = 0;
            ResourceProfile profile = ResourceProfiles.get(helper.getLevel());
            for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) {
                ItemStack stack = c.output().getStackInSlot(i);
                // Every non-empty output stack must belong to a family of the level's profile.
                if (!stack.isEmpty()) {
                    produced += stack.getCount();
                    helper.assertTrue(profile.familyOf(stack.getItem()).isPresent(),
                            "output is a profile ore block: " + stack);
                }
            }
            helper.assertTrue(produced == 10, "200 units = 10 rolls, produced " + produced);
            helper.assertTrue(c.dmUnits() == 0L, "DM consumed: " + c.dmUnits());
            helper.assertTrue(c.status() == MinerStatus.WAITING_FOR_MATTER,
                    "then waits for matter: " + c.status());
            helper.succeed();
        });
    }

    /** The filter selects families: only kept families reach the output, filtered rolls never gain DM. */
    @GameTest(template = "empty_large")
    public static void filterKeepsSelectedFamiliesAndRecoversCappedDm(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        c.upgradeSlot().setStackInSlot(0, new ItemStack(DfmItems.EFFICIENCY_UPGRADE.get()));
        powerUp(c, 10);
        ResourceProfile profile = ResourceProfiles.get(helper.getLevel());
        helper.assertTrue(profile.families().size() >= 2, "overworld profile has several families: "
                + profile.families().size());
        ResourceFamily kept = profile.families().getFirst();
        c.filter().add(kept.key());
        c.setDmUnits(2000L);
        c.setRunRequested(true);
        helper.runAfterDelay(1L, () -> {
            for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) {
                ItemStack stack = c.output().getStackInSlot(i);
                if (!stack.isEmpty()) {
                    helper.assertTrue(kept.variants().stream().anyMatch(v -> v.item() == stack.getItem()),
                            "only the selected family is kept: " + stack);
                }
            }
            // Filtered rolls never add DM.
            helper.assertTrue(c.dmUnits() <= 2000L, "no net DM gain from filter recovery");
            helper.succeed();
        });
    }

    /**
     * A nearly full output keeps the machine running and animated; only the results that
     * fit are paid.
     */
    @GameTest(template = "empty_large")
    public static void nearlyFullOutputKeepsWorkingAndOnlyPaysForKeptResults(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        powerUp(c, 10);
        // 2000 units are 200 DM, which pays for 100 rolls at 20 units each.
        c.setDmUnits(2000L); // 100 rolls
        ResourceProfile profile = ResourceProfiles.get(helper.getLevel());
        // The heaviest family is chosen so its icon, the only item that still fits, comes up often
        // enough to be produced within one tick.
        ResourceFamily family = profile.families().stream()
                .max(Comparator.comparingInt(ResourceFamily::weight)).orElseThrow();
        // Every slot busy: 26 full stacks of cobblestone and one matching stack of a single ore.
        ItemStack room = new ItemStack(family.icon());
        for (int i = 0; i < 26; i++) c.output().setStackInSlot(i, new ItemStack(Items.COBBLESTONE, 64));
        c.output().setStackInSlot(26, room.copy());
        c.setRunRequested(true);
        helper.runAfterDelay(1L, () -> {
            // Slot 26 started with one ore and the other 26 slots are full of cobblestone. Only
            // this stack can grow, so its count minus one is what was produced.
            int produced = c.output().getStackInSlot(26).getCount() - 1;
            helper.assertTrue(c.status() == MinerStatus.RUNNING,
                    "rolls that do not fit do not stop it: " + c.status());
            helper.assertTrue(c.visualStage().processing(), "animation keeps running");
            // Only the results that found room are paid.
            helper.assertTrue(c.dmUnits() == 2000 - produced * MatterValues.ROLL_COST_UNITS,
                    "only kept results are paid: produced " + produced + ", DM " + c.dmUnits());
            helper.succeed();
        });
    }

    /**
     * Lost rolls keep the production pace, so the one ore that fits in the output is not
     * farmed.
     */
    @GameTest(template = "empty_large", timeoutTicks = 900)
    public static void lostRollsKeepThePaceSoTheOreThatFitsIsNotFarmed(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        powerUp(c, 1);
        c.setDmUnits(2000L);
        ResourceProfile profile = ResourceProfiles.get(helper.getLevel());
        ResourceFamily rarest = profile.families().stream()
                .min(Comparator.comparingInt(ResourceFamily::weight)).orElseThrow();
        // Fill 26 output slots; the last one holds a single ore of the rarest family.
        double chance = rarest.weight() / (double) profile.totalWeight();
        for (int i = 0; i < 26; i++) c.output().setStackInSlot(i, new ItemStack(Items.COBBLESTONE, 64));
        c.output().setStackInSlot(26, new ItemStack(rarest.icon()));
        c.setRunRequested(true);
        // Energy is refilled every tick so FE never paces production. Only the lost rolls are left
        // to slow it.
        helper.onEachTick(() -> c.energyBuffer().setStored(c.powerLimit() * 10L));
        helper.runAfterDelay(800L, () -> {
            int produced = c.output().getStackInSlot(26).getCount() - 1;
            helper.assertTrue(chance < 0.15, "test needs a rare family, chance " + chance);
            // With a rare family and lost rolls keeping the pace, at most two of its ores may land
            // in 800 ticks. Retrying lost rolls at once would fill the slot much faster.
            helper.assertTrue(produced <= 2, "lost rolls must not be retried at once: produced " + produced);
            helper.succeed();
        });
    }

    /** A fresh machine without energy must not look as if it were powered. */
    @GameTest(template = "empty_large")
    public static void newMachineWithoutEnergyLooksUnpowered(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(c.visualStage() == MinerVisualStage.NO_ENERGY,
                    "gray until powered: " + c.visualStage());
            // The Core does not power a machine that has no FE either.
            c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
            helper.runAfterDelay(2L, () -> {
                // With a Basic Core and no FE, the stage is the Core-specific no-energy stage, not
                // a powered one.
                helper.assertTrue(c.visualStage() == MinerVisualStage.NO_ENERGY_CORE_BASIC,
                        "a core does not light it either: " + c.visualStage());
                helper.succeed();
            });
        });
    }

    /**
     * Accelerated cycles that drain the buffer to zero every tick still leave the machine
     * looking and reporting as working.
     */
    @GameTest(template = "empty_large")
    public static void acceleratedCyclesThatDrainTheBufferStillShowAWorkingMachine(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        powerUp(c, 1);
        c.setDmUnits(2000L);
        c.setRunRequested(true);
        // Top up, run ten accelerated cycles, then leave the buffer empty for the machine's own tick.
        helper.onEachTick(() -> {
            c.energyBuffer().setStored(c.powerLimit() * 10L);
            for (int i = 0; i < 10; i++) c.acceleratedCycle();
            // The buffer is left at zero for the machine's own tick. The assertions below require
            // RUNNING and a processing visual even so, since the accelerated cycles did the work.
            c.energyBuffer().setStored(0L);
        });
        helper.runAfterDelay(5L, () -> {
            helper.assertTrue(c.visualStage().processing(),
                    "working machine looks working: " + c.visualStage());
            helper.assertTrue(c.status() == MinerStatus.RUNNING,
                    "status RUNNING, got " + c.status());
            helper.succeed();
        });

    }

    /** The energy input also covers the FE the accelerated cycles still need. */
    @GameTest(template = "empty_large")
    public static void energyInputAlsoFeedsTheAcceleratedCycles(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.setRate(10);
        // An empty buffer means the twenty accelerated calls below can only record the FE they
        // still need. They cannot take it from stored energy.
        c.energyBuffer().setStored(0L);
        // Twenty accelerated calls need twenty times the single-cycle cost.
        for (int i = 0; i < 20; i++) c.acceleratedCycle();
        var input = Transfer.energy(helper.getLevel(), portPos(c, MinerPorts.Face.WEST_CENTER), Direction.WEST);
        long cycle = c.powerLimit();
        long accepted = input.receiveEnergy(Integer.MAX_VALUE, false);
        // The buffer starts at 0, so one refill must cover the 10 × FE/t buffer target plus the 20
        // cycles already run on credit. For example, at 100 FE/t that is 1000 + 2000 = 3000 FE.
        helper.assertTrue(accepted == 10 * cycle + 20 * cycle,
                "one refill covers the 10 x FE/t buffer and the 20 accelerated cycles: " + accepted
                + " for " + cycle + " FE/t");
        // Paying the accelerated debt must not raise the buffer's own ten-tick target.
        helper.assertTrue(c.energyBuffer().target() == 10 * cycle, "the buffer itself is unchanged");
        helper.succeed();
    }

    /** The output check happens before any DM or energy is taken. */
    @GameTest(template = "empty_large")
    public static void fullOutputBlocksBeforeSpendingAnything(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        powerUp(c, 10);
        c.setDmUnits(1000L);
        for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) {
            c.output().setStackInSlot(i, new ItemStack(Items.COBBLESTONE, 64));
        }
        long fe = c.energyBuffer().stored();
        c.setRunRequested(true);
        helper.runAfterDelay(3L, () -> {
            helper.assertTrue(c.status() == MinerStatus.OUTPUT_BLOCKED, "OUTPUT BLOCKED: " + c.status());
            // The FE snapshot taken before the start must be unchanged: the output check comes
            // before any spending.
            helper.assertTrue(c.dmUnits() == 1000L && c.energyBuffer().stored() == fe, "no DM/FE consumed");
            helper.succeed();
        });
    }

    /** The Output Port hands items out without a per-tick limit: the whole buffer leaves in one tick. */
    @GameTest(template = "empty_large")
    public static void outputPortHasNoItemLimitPerTick(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) {
            c.output().setStackInSlot(i, new ItemStack(Items.COBBLESTONE, 64));
        }
        ItemSlots out = Transfer.items(helper.getLevel(), useOutputPort(c), Direction.EAST);
        // One extraction per slot, no additional limit: the whole slot can be removed.
        int taken = 0;
        for (int slot = 0; slot < out.getSlots(); slot++) {
            // The empty matter slot, index 27, adds nothing, so a full drain gives 27 × 64 = 1728.
            taken += out.extractItem(slot, 64, false).getCount();
        }
        helper.assertTrue(taken == 27 * 64, "the whole buffer leaves in one tick, got " + taken);
        helper.succeed();
    }

    /**
     * Ticks of the lower chassis run accelerated production cycles, while ticks of the
     * terminal never add any.
     */
    @GameTest(template = "empty_large")
    public static void lowerChassisAccelerationRunsExtraCyclesTerminalDoesNot(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        powerUp(c, 10);
        c.setRunRequested(true);
        // Two ticks in, the first start-up tick is done before the output, DM and FE are reset for
        // the measurement.
        helper.runAfterDelay(2L, () -> { // first start-up tick done
            for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) c.output().setStackInSlot(i, ItemStack.EMPTY);
            c.setDmUnits(MatterValues.BUFFER_UNITS);
            c.energyBuffer().setStored(c.energyBuffer().target());

            ServerLevel level = helper.getLevel();
            BlockPos chassis = c.structure().members().stream()
                    .filter(m -> m.slot().accelerationReceiver())
                    .findFirst().orElseThrow().pos();
            MinerLinkBlockEntity link = (MinerLinkBlockEntity) level.getBlockEntity(chassis);
            int before = countOutput(c);
            // Two chassis ticks: they add accelerated cycles.
            MinerLinkBlockEntity.serverTick(level, chassis, level.getBlockState(chassis), link);
            MinerLinkBlockEntity.serverTick(level, chassis, level.getBlockState(chassis), link);
            int afterChassis = countOutput(c);
            // Expectation taken from the message: an extra chassis call is one more 64-roll cycle.
            // 50_000 units pay for 2500 rolls, and the emptied output holds 27 × 64 = 1728 items
            // in full stacks, so neither caps the two calls.
            helper.assertTrue(afterChassis - before >= 64,
                    "extra chassis call = one more 64-roll cycle, got " + (afterChassis - before));

            // Terminal ticks add no accelerated cycles.
            BlockPos terminal = helper.absolutePos(TERMINAL);
            MinerControllerBlockEntity.serverTick(level, terminal, level.getBlockState(terminal), c);
            MinerControllerBlockEntity.serverTick(level, terminal, level.getBlockState(terminal), c);
            // Terminal ticks still run normal production, so up to 64 new items are allowed.
            // Anything beyond that would be an accelerated cycle.
            helper.assertTrue(countOutput(c) - afterChassis <= 64, "terminal calls never add accelerated cycles");
            helper.succeed();
        });
    }

    /**
     * Counts only the 27 output slots, leaving out the matter slot.
     */
    private static int countOutput(MinerControllerBlockEntity c) {
        int n = 0;
        for (int i = 0; i < MinerControllerBlockEntity.OUTPUT_SLOTS; i++) n += c.output().getStackInSlot(i).getCount();
        return n;
    }

    /**
     * Active network cables decide the roles: an extracting cable takes the Item Output, an
     * inserting cable takes the Matter Input, the faces stay locked while the cables are
     * active, and once freed the roles are kept.
     */
    @GameTest(template = "empty_large", timeoutTicks = 400)
    public static void cablesThatPullOrPushTakeTheRole(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        c.output().setStackInSlot(0, new ItemStack(Items.IRON_ORE, 8));
        ServerLevel level = helper.getLevel();
        MinerPorts.Face west = MinerPorts.Face.WEST_CENTER;
        MinerPorts.Face rear = MinerPorts.Face.REAR_CENTER;
        ItemSlots pulled = Transfer.items(level, portPos(c, west), Direction.WEST);
        ItemSlots pushed = Transfer.items(level, portPos(c, rear), Direction.NORTH);
        // Before the faces have the roles nothing leaves and nothing enters.
        helper.assertTrue(pulled.extractItem(0, 1, false).isEmpty(),
                "nothing leaves before the face has the role");
        // A remainder of 2 means the matter slot refused the stone before the rear face had the
        // role.
        helper.assertTrue(pushed.insertItem(27, new ItemStack(Items.STONE, 2), false)
                .getCount() == 2, "nothing enters before the role");
        helper.runAfterDelay(20L, () -> {
            // Both cables followed: the node claims the faces.
            helper.assertTrue(c.ports().isOutput(west) && c.ports().isMatter(rear),
                    "roles moved to the active cables");
            // nodeItemFaces is a bitmask: both cable faces must be set while the cables are
            // active.
            helper.assertTrue(c.ports().nodeItemFaces() == (west.bit() | rear.bit()),
                    "locked while the cables are active");
            helper.assertTrue(pulled.extractItem(0, 1, false).getCount() == 1,
                    "the pulling cable now gets items");
            helper.assertTrue(pushed.insertItem(27, new ItemStack(Items.STONE, 2), false).isEmpty(),
                    "the pushing cable now feeds Matter");
            // Simulated pulls: one from another face, one from the holding cable.
            var other = Transfer.items(level, portPos(c, MinerPorts.Face.EAST_CENTER), Direction.EAST);
            // Both extracts are simulated, so nothing is removed. The second one comes from the
            // cable that holds the Item Output.
            other.extractItem(0, 1, true);
            pulled.extractItem(0, 1, true);
        });
        // The active holder keeps its role.
        helper.runAfterDelay(40L, () -> {
            helper.assertTrue(c.ports().isOutput(west),
                    "the active holder keeps the Item Output");
        });
        helper.runAfterDelay(160L, () -> {
            // All holders gone: the node lets go, the roles stay.
            helper.assertTrue(c.ports().nodeItemFaces() == 0
                    && c.ports().isOutput(west) && c.ports().isMatter(rear), "freed, roles kept");
            helper.succeed();
        });
    }

    /**
     * A network node holding the Item Output locks its face: no other face is offered the
     * Item Output, and when the node gives its face back the lock goes without resetting the
     * role.
     */
    @GameTest(template = "empty_large")
    public static void networkNodeRolesLockTheirFace(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        MinerPorts ports = c.ports();
        // Give the west face the Item Output role first.
        setRoles(c, MinerPorts.Face.WEST_CENTER, true, false);
        MinerPorts.Face east = MinerPorts.Face.EAST_CENTER;
        MinerPorts.Face west = MinerPorts.Face.WEST_CENTER;
        // A node at east takes the Item Output there and the rear face for energy.
        helper.assertTrue(ports.applyNodes(east.ordinal(), -1, MinerPorts.Face.REAR_CENTER.bit()),
                "node roles applied");
        helper.assertTrue(ports.isOutput(east) && !ports.isOutput(west),
                "the node takes the Item Output");
        ServerLevel level = helper.getLevel();
        // The node's side of the east face exposes the items.
        var up = Transfer.items(level, portPos(c, east), Direction.UP);
        helper.assertTrue(up != null && up.getSlots() == 28, "output from the node's side");
        // The rear face gives energy to the node's side.
        helper.assertTrue(
                Transfer.energy(level, portPos(c, MinerPorts.Face.REAR_CENTER), Direction.DOWN) != null,
                "energy from the node's side");
        // The holding face is locked while the node exists.
        ports.cycleItems(east, true, true);
        helper.assertTrue(ports.isOutput(east) && !ports.isMatter(east), "locked face");
        // Other faces are never offered the Item Output while the node holds it.
        for (int i = 0; i < 4; i++) {
            ports.cycleItems(west, true, true);
            helper.assertFalse(ports.isOutput(west),
                    "Item Output never offered on another face");
        }
        // Clearing the item roles keeps the node's role.
        ports.clearItems();
        helper.assertTrue(ports.isOutput(east), "clearing keeps the node's role");
        // The node gives its face back: the lock is gone, the role stays.
        ports.applyNodes(-1, -1, 0);
        helper.assertTrue(ports.nodeFaces() == 0 && ports.isOutput(east),
                "unlocked, role kept");
        helper.succeed();
    }

    /**
     * A copied and re-pasted formed structure must come back as loose blocks, never as a
     * formed machine, and a complete paste forms again cleanly.
     */
    @GameTest(template = "empty_large")
    public static void pastedFormedBlocksComeBackLooseAndReform(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        ServerLevel level = helper.getLevel();
        List<MinerStructure.Member> members = c.structure().members();
        // Copy exactly what a build tool would copy, then remove everything, then paste it back.
        Map<BlockPos, BlockState> copy = new LinkedHashMap<>();
        for (MinerStructure.Member m : members) {
            copy.put(m.pos(), level.getBlockState(m.pos()));
        }
        helper.assertTrue(copy.values().stream()
                .allMatch(s -> s.getValue(DfmStateProperties.FORMED)), "copied while formed");
        for (BlockPos pos : copy.keySet()) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        BlockPos terminal = helper.absolutePos(TERMINAL);
        // The terminal is pasted last.
        copy.forEach((pos, state) -> {
            if (pos.equals(terminal)) return;
            level.setBlock(pos, state, Block.UPDATE_ALL);
            // Every pasted part is loose (visible): formed stays off while half of it exists.
            helper.assertFalse(level.getBlockState(pos).getValue(DfmStateProperties.FORMED),
                    "pasted part is loose (visible) at " + pos);
        });
        // The terminal goes last: every other part was pasted with the saved FORMED state but
        // reads as loose. Only placing the complete structure's terminal forms it again.
        level.setBlock(terminal, copy.get(terminal), Block.UPDATE_ALL);
        var pasted = (MinerControllerBlockEntity) level.getBlockEntity(terminal);
        helper.assertTrue(pasted != null && pasted.formed(), "the complete paste forms again");
        for (MinerStructure.Member m : members) {
            helper.assertTrue(
                    level.getBlockState(m.pos()).getValue(DfmStateProperties.FORMED),
                    "formed again at " + m.pos());
        }
        helper.succeed();
    }

    /**
     * Breaking a structure part must never duplicate the Dimensional Core or the output stack,
     * and all parts must leave the formed state.
     */
    @GameTest(template = "empty_large")
    public static void breakingAPartDropsContentsOnceAndStops(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        c.output().setStackInSlot(0, new ItemStack(Items.IRON_ORE, 7));
        powerUp(c, 3);
        c.setRunRequested(true);

        // Break the ventilation unit: the Dimensional Core may drop exactly once.
        BlockPos vent = c.structure().members().stream()
                .filter(m -> m.slot().part() == MinerLayout.Part.VENTILATION_UNIT)
                .findFirst().orElseThrow().pos();
        helper.getLevel().setBlock(vent, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);

        helper.assertFalse(c.formed(), "invalidated");
        helper.assertFalse(c.runRequested(), "forced STOPPED");
        // Breaking a part discards the stored FE and DM rather than dropping them.
        helper.assertTrue(c.energyBuffer().stored() == 0L && c.dmUnits() == 0L, "FE and DM lost");

        // The box spans the test area from the template origin, covering every drop from the
        // structure.
        AABB area = new AABB(helper.absolutePos(BlockPos.ZERO)).expandTowards(9, 6, 9);
        List<ItemEntity> drops = helper.getLevel().getEntitiesOfClass(ItemEntity.class, area);
        long cores = drops.stream()
                .filter(e -> e.getItem().is(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()))
                .mapToInt(e -> e.getItem().getCount()).sum();
        long ores = drops.stream()
                .filter(e -> e.getItem().is(Items.IRON_ORE))
                .mapToInt(e -> e.getItem().getCount()).sum();
        helper.assertTrue(cores == 1 && ores == 7, "core and output dropped exactly once: cores=" + cores
                + " ores=" + ores);
        for (MinerStructure.Member m : MinerStructure.layout(helper.absolutePos(TERMINAL), Direction.SOUTH).members()) {
            BlockState state = helper.getLevel().getBlockState(m.pos());
            // The removed vent position is now air and other blocks may lack the property, so only
            // blocks that still carry FORMED are checked.
            if (state.hasProperty(DfmStateProperties.FORMED)) {
                helper.assertFalse(state.getValue(DfmStateProperties.FORMED),
                        "renders restored at " + m.pos());
            }
        }
        helper.succeed();
    }

    /** Breaking the terminal drops the Core only once and restores the other parts. */
    @GameTest(template = "empty_large")
    public static void breakingTheTerminalRestoresTheParts(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()));
        helper.getLevel().destroyBlock(helper.absolutePos(TERMINAL), true);
        AABB area = new AABB(helper.absolutePos(BlockPos.ZERO)).expandTowards(9, 6, 9);
        long cores = helper.getLevel().getEntitiesOfClass(ItemEntity.class, area).stream()
                .filter(e -> e.getItem().is(DfmItems.STABILIZED_DIMENSIONAL_CORE.get()))
                .mapToInt(e -> e.getItem().getCount()).sum();
        helper.assertTrue(cores == 1, "core dropped once: " + cores);
        for (MinerStructure.Member m : MinerStructure.layout(helper.absolutePos(TERMINAL), Direction.SOUTH).members()) {
            BlockState state = helper.getLevel().getBlockState(m.pos());
            if (state.hasProperty(DfmStateProperties.FORMED)) {
                helper.assertFalse(state.getValue(DfmStateProperties.FORMED),
                        "renders restored at " + m.pos());
            }
        }
        helper.succeed();
    }

    /**
     * Column-based corruption: grass, dirt, the first stone layer, plants, water and sediment
     * convert; sandstone columns have nothing drainable; a corrupted column gives nothing.
     */
    @GameTest(template = "empty_large", skyAccess = true)
    public static void columnCorruptionFollowsDepthRules(GameTestHelper helper) {
        // Column A: stone | dirt | grass | short grass
        helper.setBlock(new BlockPos(1, 0, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(1, 2, 1), Blocks.DIRT);
        helper.setBlock(new BlockPos(1, 3, 1), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(1, 4, 1), Blocks.SHORT_GRASS);
        // Column B: plain dirt | grass | poppy
        helper.setBlock(new BlockPos(3, 2, 1), Blocks.DIRT);
        helper.setBlock(new BlockPos(3, 3, 1), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(3, 4, 1), Blocks.POPPY);
        // Column C: dirt | sand | water
        helper.setBlock(new BlockPos(5, 1, 1), Blocks.DIRT);
        helper.setBlock(new BlockPos(5, 2, 1), Blocks.SAND);
        helper.setBlock(new BlockPos(5, 3, 1), Blocks.WATER);
        helper.setBlock(new BlockPos(5, 4, 1), Blocks.WATER);
        // Column D: grass under log, leaves and planks
        helper.setBlock(new BlockPos(7, 1, 1), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(7, 2, 1), Blocks.OAK_LOG);
        helper.setBlock(new BlockPos(7, 3, 1), Blocks.OAK_LEAVES);
        helper.setBlock(new BlockPos(7, 4, 1), Blocks.OAK_PLANKS);
        // Column E: sandstone — nothing drainable
        helper.setBlock(new BlockPos(1, 3, 3), Blocks.SANDSTONE);
        // Column F: grass | fern
        helper.setBlock(new BlockPos(3, 2, 3), Blocks.GRASS_BLOCK);
        helper.setBlock(new BlockPos(3, 3, 3), Blocks.FERN);
        // Column G: stone | gravel
        helper.setBlock(new BlockPos(5, 1, 3), Blocks.STONE);
        helper.setBlock(new BlockPos(5, 2, 3), Blocks.GRAVEL);

        ServerLevel level = helper.getLevel();
        BlockPos a = helper.absolutePos(new BlockPos(1, 0, 1));
        BlockPos b = helper.absolutePos(new BlockPos(3, 0, 1));
        BlockPos cPos = helper.absolutePos(new BlockPos(5, 0, 1));
        BlockPos d = helper.absolutePos(new BlockPos(7, 0, 1));
        BlockPos e = helper.absolutePos(new BlockPos(1, 0, 3));
        BlockPos f = helper.absolutePos(new BlockPos(3, 0, 3));
        BlockPos g = helper.absolutePos(new BlockPos(5, 0, 3));

        // A sandstone-only column has nothing drainable, so plan reports it as not drainable,
        // without corrupting it.
        helper.assertFalse(CorruptionService.plan(level, e.getX(), e.getZ()).drainable(), "sandstone column is not drainable");

        helper.assertTrue(CorruptionService.corrupt(level, d.getX(), d.getZ(), null), "covered column D corrupted");
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_GRASS.get(), new BlockPos(7, 1, 1));
        // The log above the grass is kept; only the grass under it converts.
        helper.assertBlockPresent(Blocks.OAK_LOG, new BlockPos(7, 2, 1)); // kept, not corrupted

        helper.assertTrue(CorruptionService.corrupt(level, f.getX(), f.getZ(), null), "column F corrupted");
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_GRASS_PLANT.get(), new BlockPos(3, 3, 3));

        helper.assertTrue(CorruptionService.corrupt(level, g.getX(), g.getZ(), null), "column G corrupted");
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_SEDIMENT.get(), new BlockPos(5, 2, 3));
        // A column that is already corrupted returns false on a second run.
        helper.assertFalse(CorruptionService.corrupt(level, g.getX(), g.getZ(), null), "corrupted sediment is never corrupted again");

        helper.assertTrue(CorruptionService.corrupt(level, a.getX(), a.getZ(), null), "column A corrupted");
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_GRASS.get(), new BlockPos(1, 3, 1));
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_DIRT.get(), new BlockPos(1, 2, 1));
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_STONE.get(), new BlockPos(1, 1, 1)); // first under-layer
        // Only the first stone layer under the dirt converts; the second stone stays untouched.
        helper.assertBlockPresent(Blocks.STONE, new BlockPos(1, 0, 1)); // second under-layer never touched
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_GRASS_PLANT.get(), new BlockPos(1, 4, 1));

        helper.assertTrue(CorruptionService.corrupt(level, b.getX(), b.getZ(), null), "column B corrupted");
        // The poppy in column B becomes a wither rose.
        helper.assertBlockPresent(Blocks.WITHER_ROSE, new BlockPos(3, 4, 1));

        // Column C: the water, the sand and the dirt below.
        helper.assertTrue(CorruptionService.corrupt(level, cPos.getX(), cPos.getZ(), null), "column C corrupted");
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_WATER.get(), new BlockPos(5, 4, 1));
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_WATER.get(), new BlockPos(5, 3, 1));
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_SEDIMENT.get(), new BlockPos(5, 2, 1));
        helper.assertBlockPresent(DfmBlocks.CORRUPTED_DIRT.get(), new BlockPos(5, 1, 1));

        // A second run on a now corrupted column gives NOTHING further — immune to repetition.
        helper.assertFalse(CorruptionService.corrupt(level, a.getX(), a.getZ(), null), "an already corrupted column gives nothing");
        helper.succeed();
    }

    /** Resource profiles: weighted families whose every ore the Crusher processes. */
    @GameTest(template = "empty_small")
    public static void resourceProfileFamiliesAreWeightedAndCrushable(GameTestHelper helper) {
        ResourceProfile profile = ResourceProfiles.get(helper.getLevel());
        int total = profile.totalWeight();
        // Logs the weights and crusher outputs of the generated profile.
        PrisaRo.LOGGER.info("Resource Profile {} (total {}): {}",
                profile.dimension().identifier(), total, profile.families().stream()
                        .map(f -> f.key() + "=" + f.weight() + "->"
                                + BuiltInRegistries.ITEM.getKey(f.crusherOutput()))
                        .toList());
        // Normalizing each family weight to the 10000 total can round each one by at most 1, so
        // the tolerance is the family count.
        helper.assertTrue(Math.abs(total - ProfileWeights.TARGET_TOTAL) <= profile.families().size(),
                "weights normalized to ~10000: " + total);
        for (ResourceFamily family : profile.families()) {
            helper.assertTrue(family.weight() >= 1, "minimum weight 1");
            for (ResourceFamily.Variant v : family.variants()) {
                Optional<CrusherProcessing.Resolution> resolution = CrusherProcessing.resolve(
                        helper.getLevel(), new ItemStack(v.item()), false);
                // Every variant of every family must resolve as an ore with at least one item of
                // result.
                helper.assertTrue(resolution.isPresent() && resolution.get().ore()
                                && resolution.get().result().getCount() >= 1,
                        "every producible ore is processed by the Crusher: " + v.item());
            }
        }
        helper.assertTrue(profile.family(Identifier.withDefaultNamespace("iron")).isPresent(),
                "iron family present");
        helper.succeed();
    }

    /** Terracotta becomes corrupted terracotta, calcite and the stones below it corrupted stone;
     *  a second run gives nothing. */
    @GameTest(template = "empty_large", skyAccess = true)
    public static void terracottaAndCalciteCorrupt(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Column A: white glazed | red dyed | plain terracotta — column B: diorite | dripstone | calcite.
        helper.setBlock(new BlockPos(1, 1, 1), Blocks.GLAZED_TERRACOTTA.pick(DyeColor.WHITE));
        helper.setBlock(new BlockPos(1, 2, 1), Blocks.DYED_TERRACOTTA.pick(DyeColor.RED));
        helper.setBlock(new BlockPos(1, 3, 1), Blocks.TERRACOTTA);
        helper.setBlock(new BlockPos(3, 1, 1), Blocks.DIORITE);
        helper.setBlock(new BlockPos(3, 2, 1), Blocks.DRIPSTONE_BLOCK);
        helper.setBlock(new BlockPos(3, 3, 1), Blocks.CALCITE);

        BlockPos a = helper.absolutePos(new BlockPos(1, 0, 1));
        BlockPos b = helper.absolutePos(new BlockPos(3, 0, 1));
        helper.assertTrue(CorruptionService.corrupt(level, a.getX(), a.getZ(), null), "terracotta column corrupted");
        helper.assertTrue(CorruptionService.corrupt(level, b.getX(), b.getZ(), null), "calcite column corrupted");

        for (int y = 1; y <= 3; y++) {
            // Every terracotta variant turns into corrupted terracotta, and diorite, dripstone and
            // calcite all become corrupted stone.
            helper.assertBlockPresent(DfmBlocks.CORRUPTED_TERRACOTTA.get(), new BlockPos(1, y, 1));
            helper.assertBlockPresent(DfmBlocks.CORRUPTED_STONE.get(), new BlockPos(3, y, 1));
        }
        helper.assertFalse(CorruptionService.corrupt(level, a.getX(), a.getZ(), null),
                "corrupted terracotta is never corrupted again");
        // The item sits in the terracotta tag, like in vanilla.
        helper.assertTrue(new ItemStack(DfmItems.CORRUPTED_TERRACOTTA.get()).is(ItemTags.TERRACOTTA),
                "item in #minecraft:terracotta");
        helper.succeed();
    }

    /** An ore of a supported mod: its family, its crusher product and how many of it. */
    private record ModOre(String mod, String ore, String product, String family, int count) {}

    /** Ores of supported mods belong to a family and crush into their product; single-product
     *  ores stay at one with the upgrade. */
    @GameTest(template = "empty_small")
    public static void modOresHaveAFamilyAndACrusherProduct(GameTestHelper helper) {
        ModList mods = ModList.get();
        List<ModOre> ores = List.of(
                new ModOre("forbidden_arcanus", "forbidden_arcanus:runic_stone", "forbidden_arcanus:rune", "c:runic", 2),
                new ModOre("forbidden_arcanus", "forbidden_arcanus:runic_deepslate", "forbidden_arcanus:rune", "c:runic", 2),
                new ModOre("forbidden_arcanus", "forbidden_arcanus:runic_darkstone", "forbidden_arcanus:rune", "c:runic", 2),
                new ModOre("forbidden_arcanus", "forbidden_arcanus:stella_arcanum", "forbidden_arcanus:stellarite_piece", "c:stellarite", 1),
                new ModOre("malum", "malum:soulstone_ore", "malum:raw_soulstone", "c:soulstone", 2),
                new ModOre("malum", "malum:deepslate_soulstone_ore", "malum:raw_soulstone", "c:soulstone", 2),
                new ModOre("malum", "malum:brilliant_stone", "malum:raw_brilliance", "c:brilliance", 2),
                new ModOre("malum", "malum:brilliant_deepslate", "malum:raw_brilliance", "c:brilliance", 2),
                new ModOre("malum", "malum:blazing_quartz_ore", "malum:blazing_quartz", "c:blazing_quartz", 2),
                new ModOre("malum", "malum:cthonic_gold_ore", "malum:cthonic_gold_fragment", "c:cthonic_gold", 2),
                new ModOre("malum", "malum:natural_quartz_ore", "malum:natural_quartz", "minecraft:quartz", 2),
                new ModOre("malum", "malum:deepslate_quartz_ore", "malum:natural_quartz", "minecraft:quartz", 2));
        DefaultedRegistry<Item> registry = BuiltInRegistries.ITEM;
        for (ModOre o : ores) {
            // Mods that are not installed are skipped. Their items would not be in the registry.
            if (!mods.isLoaded(o.mod())) continue; // only installed mods are checked
            Item ore = registry.getValue(Identifier.parse(o.ore()));
            // The ore belongs to the mod family — built by the system.
            Optional<Identifier> family = ProfileBuilder.familyOf(ore);
            helper.assertTrue(family.isPresent() && family.get().toString().equals(o.family()),
                    o.ore() + " family: " + family);
            // Normal mode: processed by the Crusher into the expected count.
            Optional<CrusherProcessing.Resolution> resolution = CrusherProcessing.resolve(
                    helper.getLevel(), new ItemStack(ore), false);
            helper.assertTrue(resolution.isPresent() && resolution.get().ore()
                            && resolution.get().result().getCount() == o.count()
                            && registry.getKey(resolution.get().result().getItem()).toString().equals(o.product()),
                    o.ore() + " crushes into " + o.count() + " " + o.product() + ", got "
                            + resolution.map(r -> r.result().toString()).orElse("nothing"));
            // Single-product ores stay at one with the Efficiency Upgrade.
            if (o.count() == 1) {
                Optional<CrusherProcessing.Resolution> upgraded = CrusherProcessing.resolve(
                        helper.getLevel(), new ItemStack(ore), true);
                helper.assertTrue(upgraded.isPresent() && upgraded.get().result().getCount() == 1,
                        o.ore() + " stays at 1 with the upgrade");
            }
        }
        if (mods.isLoaded("forbidden_arcanus")) {
            // Runic and stellarite ores resolve to the system families in the Overworld profile.
            ResourceProfile profile = ResourceProfiles.get(helper.getLevel());
            for (String key : List.of("c:runic", "c:stellarite")) {
                helper.assertTrue(profile.family(Identifier.parse(key)).isPresent(),
                        "overworld profile has " + key);
            }
        }
        helper.succeed();
    }

    /** Basic Dimensional Core: takes no matter, drains the natural ground, produces and
     *  records the corrupted columns for the Blight. */
    @GameTest(template = "empty_large", batch = "basic_drain", timeoutTicks = 200)
    public static void basicCoreSurveysDrainsAndProduces(GameTestHelper helper) {
        MinerControllerBlockEntity c = build(helper);
        TestSupport.naturalGround(helper, 24);
        c.coreSlot().setStackInSlot(0, new ItemStack(DfmItems.BASIC_DIMENSIONAL_CORE.get()));
        powerUp(c, 10);
        c.setRunRequested(true);

        ItemSlots rear = Transfer.items(
                helper.getLevel(), portPos(c, MinerPorts.Face.REAR_CENTER), Direction.NORTH);
        // The last slot is the matter slot. The Basic Core must return all four stone.
        helper.assertTrue(rear.insertItem(rear.getSlots() - 1,
                new ItemStack(Items.STONE, 4), false).getCount() == 4, "Basic never takes matter");

        helper.succeedWhen(() -> {
            helper.assertTrue(countOutput(c) > 0, "Basic produced from drained matter (status "
                    + c.status() + ")");
            // Draining corrupted columns must record at least one chunk in the Blight data.
            helper.assertTrue(BlightData.get(helper.getLevel()).chunks().size() > 0,
                    "corrupted columns recorded for the Blight");
        });
    }

    /** Monsters heal in Corrupted Water. */
    @GameTest(template = "empty_large", timeoutTicks = 120)
    public static void corruptedWaterHealsMonsters(GameTestHelper helper) {
        // A 3x3 water pool, two water blocks deep, on stone.
        for (int x = 3; x <= 5; x++) {
            for (int z = 3; z <= 5; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
                helper.setBlock(new BlockPos(x, 1, z), DfmBlocks.CORRUPTED_WATER.get());
                helper.setBlock(new BlockPos(x, 2, z), DfmBlocks.CORRUPTED_WATER.get());
            }
        }
        Spider spider =
                helper.spawn(EntityTypes.SPIDER, new BlockPos(4, 1, 4));
        // Set below the spider's maximum so a heal can show as a rise above 4.
        spider.setHealth(4.0F);
        helper.succeedWhen(() -> helper.assertTrue(spider.getHealth() > 4.0F,
                "monster healed in corrupted water"));
    }

    /** Corrupted Water on top of a water column sinks through it, turns the kelp into
     *  corrupted kelp, and the kelp holds Corrupted Water. */
    @GameTest(template = "empty_small", timeoutTicks = 200)
    public static void corruptedWaterSinksThroughTheWaterBelowIt(GameTestHelper helper) {
        // A stone shaft around the column.
        for (int y = 0; y <= 7; y++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // A stone ring from y 0 to 7 walls in the central column at (2, 2) so the
                    // water cannot spread sideways.
                    if (dx != 0 || dz != 0) helper.setBlock(new BlockPos(2 + dx, y, 2 + dz), Blocks.STONE);
                }
            }
        }
        helper.setBlock(new BlockPos(2, 0, 2), Blocks.DIRT);        // the kelp grows from dirt
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.KELP_PLANT);
        helper.setBlock(new BlockPos(2, 2, 2), Blocks.KELP);        // the plant tip
        for (int y = 3; y <= 5; y++) {
            helper.setBlock(new BlockPos(2, y, 2), Blocks.WATER);
        }
        // Corrupted Water at the surface
        helper.setBlock(new BlockPos(2, 6, 2), DfmBlocks.CORRUPTED_WATER.get());
        helper.succeedWhen(() -> {
            for (int y = 3; y <= 6; y++) {
                helper.assertBlockPresent(DfmBlocks.CORRUPTED_WATER.get(), new BlockPos(2, y, 2));
            }
            helper.assertBlockPresent(DfmBlocks.CORRUPTED_KELP.get(), new BlockPos(2, 2, 2));
            helper.assertBlockPresent(DfmBlocks.CORRUPTED_KELP_PLANT.get(), new BlockPos(2, 1, 2));
            // The kelp plant is waterlogged with Corrupted Water
            helper.assertTrue(helper.getLevel().getFluidState(helper.absolutePos(new BlockPos(2, 1, 2)))
                    .getType().isSame(DfmFluids.CORRUPTED_WATER.get()), "kelp holds Corrupted Water");
        });
    }

    /** Corrupted Tall Seagrass: the double block converts as a whole pair. */
    @GameTest(template = "empty_large")
    public static void tallSeagrassKeepsBothHalvesWhenCorrupted(GameTestHelper helper) {
        // A 3x3 pool, three blocks deep, on dirt.
        for (int x = 3; x <= 5; x++) {
            for (int z = 3; z <= 5; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.DIRT);
                for (int y = 1; y <= 3; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.WATER);
            }
        }
        // Both halves are set explicitly, since setBlock places one state only. Only the upper
        // half is then converted.
        helper.setBlock(new BlockPos(4, 1, 4), Blocks.TALL_SEAGRASS.defaultBlockState()
                .setValue(TallSeagrassBlock.HALF,
                        DoubleBlockHalf.LOWER));
        helper.setBlock(new BlockPos(4, 2, 4), Blocks.TALL_SEAGRASS.defaultBlockState()
                .setValue(TallSeagrassBlock.HALF,
                        DoubleBlockHalf.UPPER));
        // Converting the upper half takes the lower half along.
        helper.assertTrue(WaterCorruption.corruptWaterAt(
                helper.getLevel(), helper.absolutePos(new BlockPos(4, 2, 4))), "upper half converted");
        helper.runAfterDelay(3L, () -> {
            helper.assertBlockPresent(DfmBlocks.CORRUPTED_TALL_SEAGRASS.get(), new BlockPos(4, 1, 4));
            helper.assertBlockPresent(DfmBlocks.CORRUPTED_TALL_SEAGRASS.get(), new BlockPos(4, 2, 4));
            helper.succeed();
        });
    }

    /** Passive mobs are hurt by Corrupted Water, which still counts as water for them. */
    @GameTest(template = "empty_large")
    public static void corruptedWaterHurtsPassiveMobs(GameTestHelper helper) {
        // Two water blocks deep, so the animal has its head in the water.
        for (int x = 3; x <= 5; x++) {
            for (int z = 3; z <= 5; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
                helper.setBlock(new BlockPos(x, 1, z), DfmBlocks.CORRUPTED_WATER.get());
                helper.setBlock(new BlockPos(x, 2, z), DfmBlocks.CORRUPTED_WATER.get());
            }
        }
        Cow cow =
                helper.spawn(EntityTypes.COW, new BlockPos(4, 1, 4));
        float full = cow.getMaxHealth();
        helper.succeedWhen(() -> {
            // Corrupted Water must still count as water, and must also hurt a passive mob.
            helper.assertTrue(cow.isInWater(), "corrupted water counts as water (splash, swimming, sounds)");
            helper.assertTrue(cow.getHealth() < full, "passive mob hurt by corrupted water");
        });
    }

    /** Corrupted Sediment is sand: it falls and smelts into glass. */
    @GameTest(template = "empty_small")
    public static void corruptedSedimentFallsAndSmeltsIntoGlass(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // smelts into glass
        SingleRecipeInput input =
                new SingleRecipeInput(new ItemStack(DfmItems.CORRUPTED_SEDIMENT.get()));
        Optional<RecipeHolder<SmeltingRecipe>>
                recipe = Recipes.first(level,
                RecipeType.SMELTING, input);
        // The first smelting recipe for the sediment must produce glass.
        helper.assertTrue(recipe.isPresent() && recipe.get().value().assemble(input).is(Items.GLASS),
                "corrupted sediment smelts into glass");
        // It carries the sand tag.
        helper.assertTrue(DfmBlocks.CORRUPTED_SEDIMENT.get().defaultBlockState()
                .is(BlockTags.SAND), "it is sand");
        // Hanging sediment falls on as corrupted sediment, not as normal sand.
        helper.setBlock(new BlockPos(2, 1, 2), Blocks.STONE);
        // With stone at y 1, the sediment placed at y 4 must fall and come to rest at y 2 still as
        // Corrupted Sediment.
        helper.setBlock(new BlockPos(2, 4, 2), DfmBlocks.CORRUPTED_SEDIMENT.get());
        helper.succeedWhen(() -> helper.assertBlockPresent(DfmBlocks.CORRUPTED_SEDIMENT.get(), new BlockPos(2, 2, 2)));
    }

    /** A drowned breathes in Corrupted Water like in normal water. */
    @GameTest(template = "empty_large", batch = "corrupted_water_drowned")
    public static void waterBreathingMobsDoNotDrownInCorruptedWater(GameTestHelper helper) {
        // A sealed water chamber, filled with Corrupted Water.
        for (int x = 2; x <= 6; x++) {
            for (int z = 2; z <= 6; z++) {
                for (int y = 0; y <= 5; y++) {
                    // The inner 3×3×4 volume is Corrupted Water and the shell around it is stone,
                    // so the fluid cannot flow out and the mob stays submerged.
                    boolean inside = x >= 3 && x <= 5 && z >= 3 && z <= 5 && y >= 1 && y <= 4;
                    helper.setBlock(new BlockPos(x, y, z), inside
                            ? DfmBlocks.CORRUPTED_WATER.get() : Blocks.STONE);
                }
            }
        }
        Drowned drowned =
                helper.spawn(EntityTypes.DROWNED, new BlockPos(4, 1, 4));
        // Persistent, and starting without air.
        drowned.setPersistenceRequired();
        // Starting at zero air, any failure to breathe in Corrupted Water would show as drowning
        // damage. This is why the check needs non-negative air and no last damage source.
        drowned.setAirSupply(0);
        helper.runAfterDelay(30L, () -> {
            helper.assertTrue(drowned.isAlive() && drowned.getAirSupply() >= 0
                            && drowned.getLastDamageSource() == null,
                    "a drowned breathes in Corrupted Water like in water, air "
                            + drowned.getAirSupply() + ", damage "
                            + (drowned.getLastDamageSource() == null
                            ? "none" : drowned.getLastDamageSource().getMsgId()));
            helper.succeed();
        });
    }

    /** Warden in CW: one heal per 10 ticks, exactly one heart (2 HP), after digging has been
     *  ruled out. */
    @GameTest(template = "empty_large", batch = "corrupted_water_warden")
    public static void corruptedWaterHealsTheWardenOneHeartAtATime(GameTestHelper helper) {
        for (int x = 2; x <= 6; x++) {
            for (int z = 2; z <= 6; z++) {
                for (int y = 0; y <= 5; y++) {
                    boolean inside = x >= 3 && x <= 5 && z >= 3 && z <= 5 && y >= 1 && y <= 4;
                    helper.setBlock(new BlockPos(x, y, z), inside
                            ? DfmBlocks.CORRUPTED_WATER.get() : Blocks.STONE);
                }
            }
        }
        Warden warden =
                helper.spawn(EntityTypes.WARDEN, new BlockPos(4, 1, 4));
        warden.setPersistenceRequired();
        // DIG_COOLDOWN for 20 × 60 = 1200 ticks keeps the Warden from digging into the ground and
        // leaving during the test.
        warden.getBrain().setMemoryWithExpiry(
                MemoryModuleType.DIG_COOLDOWN,
                Unit.INSTANCE, 20 * 60);
        // Starting well below the Warden's maximum leaves room for the four heals to show.
        warden.setHealth(100.0F);
        List<long[]> heals = new ArrayList<>();
        // A one-element array so the per-tick lambda can update the last seen health.
        float[] last = {100.0F};
        helper.onEachTick(() -> {
            float health = warden.getHealth();
            if (health != last[0]) {
                heals.add(new long[]{helper.getLevel().getGameTime(),
                        Math.round((health - last[0]) * 10)});
                last[0] = health;
            }
        });
        helper.succeedWhen(() -> {
            // At least four heals are needed so there are three gaps to measure. The message dumps
            // the Warden's state in case it dug out, died or left the fluid.
            helper.assertTrue(heals.size() >= 4, "four heals seen, got " + heals.size()
                    + " removed " + warden.getRemovalReason() + " alive " + warden.isAlive()
                    + " health " + warden.getHealth() + " ticks " + warden.tickCount
                    + " air " + warden.getAirSupply() + " pos " + helper.relativePos(warden.blockPosition())
                    + " inCW " + warden.isInFluidType(DfmFluids.CORRUPTED_WATER_TYPE.get())
                    + " pose " + warden.getPose());
            for (int i = 0; i < heals.size(); i++) {
                // Every recorded change must be +20, so any damage would fail this check as well.
                helper.assertTrue(heals.get(i)[1] == 20,
                        "each heal is one heart (2 HP), got " + heals.get(i)[1] / 10.0);
                if (i > 0) {
                    long gap = heals.get(i)[0] - heals.get(i - 1)[0];
                    // Consecutive heals must be exactly 10 ticks apart by game time, one heal per
                    // 10 ticks.
                    helper.assertTrue(gap == 10, "heals 10 ticks apart, got " + gap);
                }
            }
        });
    }
}
