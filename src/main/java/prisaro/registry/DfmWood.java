/*
 * Registers a full wood set as static deferred entries: blocks, their items, and two boat entity
 * types with matching boat items. Every entry is created when the class initializes, which happens
 * no later than the first call to register. Block properties are built lazily by copying a pale
 * oak block and changing its map color. Items look up their blocks, and boats look up their items,
 * only when the registry invokes those suppliers. register then hooks the entity register, the
 * block-entity extension and a setup step onto the mod bus, and the setup step adds fire spread
 * and dispenser behavior once the entries exist.
 */
package prisaro.registry;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.dispenser.BoatDispenseItemBehavior;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ParticleUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.entity.vehicle.boat.ChestBoat;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BoatItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.ShelfBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.UntintedParticleLeavesBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.block.sounds.AmbientLeavesBlockSoundPlayer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProviders;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The Corrupted wood family: log, wood, stripped log/wood, planks, stairs,
 * slab, fence, fence gate, door, trapdoor, pressure plate, button, standing
 * and wall sign, hanging sign and wall hanging sign, shelf, leaves with
 * falling particles, vine, their items, and the boat and chest boat.
 *
 * <p>Construction:
 * <ul>
 *   <li>{@link #WOOD_TYPE} backs the signs and the fence gate;
 *       {@link #BLOCK_SET} backs the door, trapdoor, pressure plate and
 *       button.</li>
 *   <li>Blocks copy their pale oak counterpart's properties via
 *       {@link BlockBehaviour.Properties#ofFullCopy} (wall signs via
 *       {@code ofLegacyCopy}) and mostly override the map color.</li>
 *   <li>The sign, hanging sign and shelf blocks are added to the vanilla
 *       block entity types through {@code BlockEntityTypeAddBlocksEvent}.</li>
 * </ul>
 */
public final class DfmWood {
    /** The namespaced wood type id. */
    public static final String TYPE_ID = "prisaro:corrupted";

    /** Block-set backing for the door, trapdoor, pressure plate and button. */
    public static final BlockSetType BLOCK_SET = BlockSetType.register(new BlockSetType(TYPE_ID));

    /** Wood-type backing for signs and the fence gate. */
    public static final WoodType WOOD_TYPE = WoodType.register(new WoodType(TYPE_ID, BLOCK_SET));

    /** Map color shared by the wood-textured members. */
    private static final MapColor WOOD_COLOR = MapColor.COLOR_PURPLE;
    /** Map color of bark surfaces. */
    private static final MapColor BARK_COLOR = MapColor.TERRACOTTA_PURPLE;

    // Vanilla blocks whose properties each member copies.
    private static final Block LOG_SOURCE = Blocks.PALE_OAK_LOG;
    private static final Block WOOD_SOURCE = Blocks.PALE_OAK_WOOD;
    private static final Block STRIPPED_LOG_SOURCE = Blocks.STRIPPED_PALE_OAK_LOG;
    private static final Block STRIPPED_WOOD_SOURCE = Blocks.STRIPPED_PALE_OAK_WOOD;
    private static final Block PLANKS_SOURCE = Blocks.PALE_OAK_PLANKS;
    private static final Block STAIRS_SOURCE = Blocks.PALE_OAK_STAIRS;
    private static final Block SLAB_SOURCE = Blocks.PALE_OAK_SLAB;
    private static final Block FENCE_SOURCE = Blocks.PALE_OAK_FENCE;
    private static final Block FENCE_GATE_SOURCE = Blocks.PALE_OAK_FENCE_GATE;
    private static final Block DOOR_SOURCE = Blocks.PALE_OAK_DOOR;
    private static final Block TRAPDOOR_SOURCE = Blocks.PALE_OAK_TRAPDOOR;
    private static final Block PRESSURE_PLATE_SOURCE = Blocks.PALE_OAK_PRESSURE_PLATE;
    private static final Block BUTTON_SOURCE = Blocks.PALE_OAK_BUTTON;
    private static final Block SIGN_SOURCE = Blocks.PALE_OAK_SIGN;
    private static final Block WALL_SIGN_SOURCE = Blocks.PALE_OAK_WALL_SIGN;
    private static final Block HANGING_SIGN_SOURCE = Blocks.PALE_OAK_HANGING_SIGN;
    private static final Block WALL_HANGING_SIGN_SOURCE = Blocks.PALE_OAK_WALL_HANGING_SIGN;
    private static final Block LEAVES_SOURCE = Blocks.PALE_OAK_LEAVES;

    // --- Blocks --------------------------------------------------------------------------

    public static final DeferredBlock<RotatedPillarBlock> LOG = block("corrupted_log", RotatedPillarBlock::new,
            () -> copy(LOG_SOURCE).mapColor(DfmWood::logColor));

    public static final DeferredBlock<RotatedPillarBlock> WOOD = block("corrupted_wood", RotatedPillarBlock::new,
            () -> copy(WOOD_SOURCE).mapColor(BARK_COLOR)); // bark on all faces

    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_LOG = block("stripped_corrupted_log",
            RotatedPillarBlock::new, () -> copy(STRIPPED_LOG_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<RotatedPillarBlock> STRIPPED_WOOD = block("stripped_corrupted_wood",
            RotatedPillarBlock::new, () -> copy(STRIPPED_WOOD_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<Block> PLANKS = block("corrupted_planks", Block::new,
            () -> copy(PLANKS_SOURCE).mapColor(WOOD_COLOR));

    /**
     * The stair factory reads PLANKS.get() only when the registry builds the stairs, so it must
     * stay inside the lambda; the planks' default state exists only after PLANKS has been
     * registered.
     */
    public static final DeferredBlock<StairBlock> STAIRS = block("corrupted_stairs",
            props -> new StairBlock(PLANKS.get().defaultBlockState(), props),
            () -> copy(STAIRS_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<SlabBlock> SLAB = block("corrupted_slab", SlabBlock::new,
            () -> copy(SLAB_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<FenceBlock> FENCE = block("corrupted_fence", FenceBlock::new,
            () -> copy(FENCE_SOURCE).mapColor(WOOD_COLOR));

    /**
     * The fence gate takes WOOD_TYPE while the door, trapdoor, plate and button below take
     * BLOCK_SET, so these two declarations must keep BLOCK_SET initialized first, since WOOD_TYPE
     * is constructed from it.
     */
    public static final DeferredBlock<FenceGateBlock> FENCE_GATE = block("corrupted_fence_gate",
            props -> new FenceGateBlock(WOOD_TYPE, props),
            () -> copy(FENCE_GATE_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<DoorBlock> DOOR = block("corrupted_door",
            props -> new DoorBlock(BLOCK_SET, props),
            () -> copy(DOOR_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<TrapDoorBlock> TRAPDOOR = block("corrupted_trapdoor",
            props -> new TrapDoorBlock(BLOCK_SET, props),
            () -> copy(TRAPDOOR_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<PressurePlateBlock> PRESSURE_PLATE = block("corrupted_pressure_plate",
            props -> new PressurePlateBlock(BLOCK_SET, props),
            () -> copy(PRESSURE_PLATE_SOURCE).mapColor(WOOD_COLOR));

    /**
     * The button stays pressed for 30 ticks, which is 1.5 seconds at 20 ticks per second. It
     * applies no mapColor override, so it keeps the pale oak button's color.
     */
    public static final DeferredBlock<ButtonBlock> BUTTON = block("corrupted_button",
            props -> new ButtonBlock(BLOCK_SET, 30, props), () -> copy(BUTTON_SOURCE));

    public static final DeferredBlock<StandingSignBlock> SIGN = block("corrupted_sign",
            props -> new StandingSignBlock(WOOD_TYPE, props), () -> copy(SIGN_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<WallSignBlock> WALL_SIGN = block("corrupted_wall_sign",
            props -> new WallSignBlock(WOOD_TYPE, props),
            () -> BlockBehaviour.Properties.ofLegacyCopy(WALL_SIGN_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<CeilingHangingSignBlock> HANGING_SIGN = block("corrupted_hanging_sign",
            props -> new CeilingHangingSignBlock(WOOD_TYPE, props),
            () -> copy(HANGING_SIGN_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<WallHangingSignBlock> WALL_HANGING_SIGN = block("corrupted_wall_hanging_sign",
            props -> new WallHangingSignBlock(WOOD_TYPE, props),
            () -> BlockBehaviour.Properties.ofLegacyCopy(WALL_HANGING_SIGN_SOURCE).mapColor(WOOD_COLOR));

    public static final DeferredBlock<ShelfBlock> SHELF = block("corrupted_shelf", ShelfBlock::new,
            () -> copy(Blocks.PALE_OAK_SHELF).mapColor(WOOD_COLOR));

    /**
     * Leaves that drop the corrupted leaf particle below them.
     */
    public static final DeferredBlock<LeavesBlock> LEAVES = block("corrupted_leaves",
            props -> new UntintedParticleLeavesBlock(0.02F, ParticleTypes.PALE_OAK_LEAVES,
                    AmbientLeavesBlockSoundPlayer.noAmbientSound(), props) {
                // The override replaces the falling-leaf spawn with DfmParticles.CORRUPTED_LEAVES,
                // placed just beneath the block. The base class's 0.02 leaf particle chance
                // governs when this method is reached.
                @Override
                protected void spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random) {
                    ParticleUtils.spawnParticleBelow(level, pos, random, DfmParticles.CORRUPTED_LEAVES.get());
                }
            },
            () -> copy(LEAVES_SOURCE).mapColor(MapColor.COLOR_PURPLE));

    /**
     * The vine copies vanilla vine, not a pale oak member. Like the leaves, it sets COLOR_PURPLE
     * directly rather than through WOOD_COLOR, although the value is the same.
     */
    public static final DeferredBlock<VineBlock> VINE = block("corrupted_vine", VineBlock::new,
            () -> copy(Blocks.VINE).mapColor(MapColor.COLOR_PURPLE));

    // --- Items ----------------------------------------------------------------------------

    public static final DeferredItem<BlockItem> LOG_ITEM = blockItem(LOG, Fuel.WOOD_BLOCKS);
    public static final DeferredItem<BlockItem> WOOD_ITEM = blockItem(WOOD, Fuel.WOOD_BLOCKS);
    public static final DeferredItem<BlockItem> STRIPPED_LOG_ITEM = blockItem(STRIPPED_LOG, Fuel.WOOD_BLOCKS);
    public static final DeferredItem<BlockItem> STRIPPED_WOOD_ITEM = blockItem(STRIPPED_WOOD, Fuel.WOOD_BLOCKS);
    public static final DeferredItem<BlockItem> PLANKS_ITEM = blockItem(PLANKS, Fuel.WOOD_BLOCKS);
    public static final DeferredItem<BlockItem> STAIRS_ITEM = blockItem(STAIRS, Fuel.WOOD_BLOCKS);
    /**
     * Slabs take the slab cooking time rather than WOOD_BLOCKS, so a slab burns for less time than
     * a full block in a furnace.
     */
    public static final DeferredItem<BlockItem> SLAB_ITEM = blockItem(SLAB, Fuel.WOOD_SLABS);
    public static final DeferredItem<BlockItem> FENCE_ITEM = blockItem(FENCE, Fuel.WOOD_BLOCKS);
    public static final DeferredItem<BlockItem> FENCE_GATE_ITEM = blockItem(FENCE_GATE, Fuel.WOOD_BLOCKS);
    /**
     * The door and sign items are built with item rather than blockItem because they need their
     * own item classes. The name corrupted_door is written by hand and must stay equal to the
     * block id.
     */
    public static final DeferredItem<DoubleHighBlockItem> DOOR_ITEM = item("corrupted_door",
            props -> new DoubleHighBlockItem(DOOR.get(), props), () -> blockProperties(Fuel.WOOD_ITEMS_LARGE));
    public static final DeferredItem<BlockItem> TRAPDOOR_ITEM = blockItem(TRAPDOOR, Fuel.WOOD_BLOCKS);
    public static final DeferredItem<BlockItem> PRESSURE_PLATE_ITEM = blockItem(PRESSURE_PLATE, Fuel.WOOD_BLOCKS);
    /**
     * The button uses the extra-small wood fuel time, the shortest wood entry in the Fuel enum.
     */
    public static final DeferredItem<BlockItem> BUTTON_ITEM = blockItem(BUTTON, Fuel.WOOD_ITEMS_EXTRA_SMALL);
    /**
     * StandingAndWallBlockItem places SIGN or WALL_SIGN depending on the clicked face, with
     * Direction.DOWN as the attachment side for the standing form. Stacks are capped at 16.
     */
    public static final DeferredItem<StandingAndWallBlockItem> SIGN_ITEM = item("corrupted_sign",
            props -> new StandingAndWallBlockItem(SIGN.get(), WALL_SIGN.get(), Direction.DOWN, props),
            () -> blockProperties(Fuel.WOOD_ITEMS_LARGE).stacksTo(16).signText());
    /**
     * The hanging sign item chooses between the ceiling and wall hanging blocks the same way, and
     * it gets the hanging-sign fuel time instead of the large wood item time.
     */
    public static final DeferredItem<HangingSignItem> HANGING_SIGN_ITEM = item("corrupted_hanging_sign",
            props -> new HangingSignItem(HANGING_SIGN.get(), WALL_HANGING_SIGN.get(), props),
            () -> blockProperties(Fuel.HANGING_SIGNS).stacksTo(16).signText());
    /**
     * The shelf item starts with an empty container component, so a fresh item carries the same
     * container data as a shelf holding nothing.
     */
    public static final DeferredItem<BlockItem> SHELF_ITEM = item("corrupted_shelf",
            props -> new BlockItem(SHELF.get(), props),
            () -> blockProperties(Fuel.WOOD_BLOCKS).component(DataComponents.CONTAINER, ItemContainerContents.EMPTY));
    /**
     * Leaves and vine are compostable rather than fuel: leaves take the low chance and the vine
     * the low-medium chance, both routed through fuel().
     */
    public static final DeferredItem<BlockItem> LEAVES_ITEM = blockItem(LEAVES, Fuel.COMPOST_LEAVES);
    public static final DeferredItem<BlockItem> VINE_ITEM = blockItem(VINE, Fuel.COMPOST_VINE);

    // --- Boats ----------------------------------------------------------------------------

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "prisaro");

    /**
     * The entity factory passes DfmWood::boatItem instead of reading BOAT_ITEM. BOAT_ITEM is
     * declared further down and is still null while this field initializes, so the boat looks up
     * its drop item only when it needs it. The hitbox is 1.375 wide and 0.5625 tall, and clients
     * track it within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Boat>> BOAT_ENTITY = ENTITIES.register(
            "corrupted_boat",
            id -> EntityType.Builder.<Boat>of((type, level) -> new Boat(type, level, DfmWood::boatItem), MobCategory.MISC)
                    .noLootTable()
                    .sized(1.375f, 0.5625f)
                    .eyeHeight(0.5625f)
                    .clientTrackingRange(10)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id)));

    /**
     * This matches BOAT_ENTITY except that it builds a ChestBoat tied to CHEST_BOAT_ITEM. Any
     * change to size, eye height or tracking range should be made to both.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ChestBoat>> CHEST_BOAT_ENTITY = ENTITIES.register(
            "corrupted_chest_boat",
            id -> EntityType.Builder.<ChestBoat>of((type, level) -> new ChestBoat(type, level, DfmWood::chestBoatItem), MobCategory.MISC)
                    .noLootTable()
                    .sized(1.375f, 0.5625f)
                    .eyeHeight(0.5625f)
                    .clientTrackingRange(10)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE, id)));

    /**
     * The boat items fetch their entity type inside the factory, after the entity register has
     * run. They use plain Item.Properties without the block description prefix because they are
     * not block items, and they stack to 1.
     */
    public static final DeferredItem<BoatItem> BOAT_ITEM = item("corrupted_boat",
            props -> new BoatItem(BOAT_ENTITY.get(), props),
            () -> fuel(new Item.Properties(), Fuel.BOATS).stacksTo(1));
    public static final DeferredItem<BoatItem> CHEST_BOAT_ITEM = item("corrupted_chest_boat",
            props -> new BoatItem(CHEST_BOAT_ENTITY.get(), props),
            () -> fuel(new Item.Properties(), Fuel.BOATS).stacksTo(1));

    /**
     * The private constructor prevents instances; the class only holds static registrations and
     * helpers.
     */
    private DfmWood() {
    }

    /**
     * The returned list is immutable, and its order is the order callers receive: the wood blocks,
     * then the boats, with the leaves and vine last.
     */
    public static List<DeferredItem<?>> creativeItems() {
        return List.of(
                LOG_ITEM,
                WOOD_ITEM,
                STRIPPED_LOG_ITEM,
                STRIPPED_WOOD_ITEM,
                PLANKS_ITEM,
                STAIRS_ITEM,
                SLAB_ITEM,
                FENCE_ITEM,
                FENCE_GATE_ITEM,
                DOOR_ITEM,
                TRAPDOOR_ITEM,
                PRESSURE_PLATE_ITEM,
                BUTTON_ITEM,
                SIGN_ITEM,
                HANGING_SIGN_ITEM,
                SHELF_ITEM,
                BOAT_ITEM,
                CHEST_BOAT_ITEM,
                LEAVES_ITEM,
                VINE_ITEM);
    }

    public static void register(IEventBus modBus) {
        // Only the entity register is attached to the bus here. Block and item entries go into
        // DfmBlocks.BLOCKS and DfmItems.ITEMS, which this method does not register.
        ENTITIES.register(modBus);
        // Without this listener, the vanilla sign, hanging sign and shelf block entity types would
        // not accept the corrupted blocks.
        modBus.addListener(DfmWood::onAddBlockEntityBlocks);
        // enqueueWork runs commonSetup on the main thread, after the deferred entries are bound,
        // instead of on a parallel setup thread.
        modBus.addListener((FMLCommonSetupEvent event) -> event.enqueueWork(DfmWood::commonSetup));
    }

    /**
     * Each vanilla block entity type lists the blocks it may attach to. Both the standing and wall
     * forms of each sign are added; a form left out would get no block entity.
     */
    private static void onAddBlockEntityBlocks(BlockEntityTypeAddBlocksEvent event) {
        event.modify(BlockEntityTypes.SIGN, SIGN.get(), WALL_SIGN.get());
        event.modify(BlockEntityTypes.HANGING_SIGN, HANGING_SIGN.get(), WALL_HANGING_SIGN.get());
        event.modify(BlockEntityTypes.SHELF, SHELF.get());
    }

    private static void commonSetup() {
        // The cast holds because Blocks.FIRE is a FireBlock. setFlammable takes the odds of
        // catching fire first and the odds of burning away second.
        FireBlock fire = (FireBlock) Blocks.FIRE;
        // Processed wood catches at 5 and burns away at 20. A higher second number means fire
        // removes the block more often on each check.
        for (Block block : List.of(PLANKS.get(), SLAB.get(), FENCE_GATE.get(), FENCE.get(), STAIRS.get())) {
            fire.setFlammable(block, 5, 20);
        }
        // Logs and wood burn away at 5 instead of 20, so a fire destroys them roughly four times
        // less often per check than planks.
        for (Block block : List.of(LOG.get(), WOOD.get(), STRIPPED_LOG.get(), STRIPPED_WOOD.get())) {
            fire.setFlammable(block, 5, 5);
        }
        // The leaves catch at 30 and burn at 60. The vine's 100 makes it the quickest of these
        // blocks to burn away, and the shelf catches easily at 30 but burns like planks at 20.
        fire.setFlammable(LEAVES.get(), 30, 60);
        fire.setFlammable(VINE.get(), 15, 100);
        fire.setFlammable(SHELF.get(), 30, 20);

        // let dispensers place the boats
        DispenserBlock.registerBehavior(BOAT_ITEM.get(), new BoatDispenseItemBehavior(BOAT_ENTITY.get()));
        // Each dispenser behavior is bound to its own entity type, so a dispensed chest boat item
        // spawns a chest boat rather than a plain one.
        DispenserBlock.registerBehavior(CHEST_BOAT_ITEM.get(), new BoatDispenseItemBehavior(CHEST_BOAT_ENTITY.get()));
    }

    /**
     * The map color is chosen by axis. An upright log (axis Y) seen from above shows its end grain
     * and reports WOOD_COLOR. A log lying along X or Z shows bark from above: for example, axis=X
     * yields TERRACOTTA_PURPLE.
     */
    private static MapColor logColor(BlockState state) {
        return state.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y ? WOOD_COLOR : BARK_COLOR;
    }

    /**
     * ofFullCopy carries over the pale oak block's strength, sound and other settings. Callers
     * then override the map color on the returned properties, except for the button.
     */
    private static BlockBehaviour.Properties copy(Block source) {
        return BlockBehaviour.Properties.ofFullCopy(source);
    }

    /**
     * These methods stand in for BOAT_ITEM.get() and CHEST_BOAT_ITEM.get() at the time an entity
     * asks for its item, not when the entity type is declared.
     */
    private static Item boatItem() {
        return BOAT_ITEM.get();
    }

    private static Item chestBoatItem() {
        return CHEST_BOAT_ITEM.get();
    }

    /**
     * This forwards to the shared block register. The properties supplier is handed over uncalled,
     * so the source block and color are read when the registry creates the entry.
     */
    private static <B extends Block> DeferredBlock<B> block(
            String name,
            Function<BlockBehaviour.Properties, B> factory,
            Supplier<BlockBehaviour.Properties> properties
    ) {
        return DfmBlocks.BLOCKS.registerBlock(name, factory, properties);
    }

    private static <I extends Item> DeferredItem<I> item(
            String name,
            Function<Item.Properties, I> factory,
            Supplier<Item.Properties> properties
    ) {
        return DfmItems.ITEMS.registerItem(name, factory, properties);
    }

    /**
     * The item is registered under the block's id path, so LOG ("corrupted_log") gets the item
     * corrupted_log. block.get() is deferred into the factory because the block exists only after
     * registration.
     */
    private static DeferredItem<BlockItem> blockItem(DeferredBlock<? extends Block> block, Fuel fuel) {
        return item(block.getId().getPath(), props -> new BlockItem(block.get(), props), () -> blockProperties(fuel));
    }

    private static Item.Properties blockProperties(Fuel fuel) {
        // useBlockDescriptionPrefix makes the item use the block's translation key, so the item
        // and block share one displayed name.
        return fuel(new Item.Properties().useBlockDescriptionPrefix(), fuel);
    }

    /**
     * Each constant selects exactly one setting in fuel(): a cooking fuel time, a compost chance,
     * or, for NONE, nothing.
     */
    private enum Fuel {
        NONE,
        WOOD_BLOCKS,
        WOOD_SLABS,
        WOOD_ITEMS_EXTRA_SMALL,
        WOOD_ITEMS_LARGE,
        HANGING_SIGNS,
        BOATS,
        COMPOST_LEAVES,
        COMPOST_VINE
    }

    private static Item.Properties fuel(Item.Properties properties, Fuel fuel) {
        // The switch has a case for every constant and no default, so adding a constant fails to
        // compile until it gets a case. For example, SLAB_ITEM passes WOOD_SLABS and receives the
        // wood slab cooking time.
        return switch (fuel) {
            case NONE -> properties;
            case WOOD_BLOCKS -> properties.cookingFuel(ContextIntProviders.COOKING_TIME_WOOD_BLOCKS);
            case WOOD_SLABS -> properties.cookingFuel(ContextIntProviders.COOKING_TIME_WOOD_SLABS);
            case WOOD_ITEMS_EXTRA_SMALL -> properties.cookingFuel(ContextIntProviders.COOKING_TIME_WOOD_ITEMS_EXTRA_SMALL);
            case WOOD_ITEMS_LARGE -> properties.cookingFuel(ContextIntProviders.COOKING_TIME_WOOD_ITEMS_LARGE);
            case HANGING_SIGNS -> properties.cookingFuel(ContextIntProviders.COOKING_TIME_HANGING_SIGNS);
            case BOATS -> properties.cookingFuel(ContextIntProviders.COOKING_TIME_BOATS);
            case COMPOST_LEAVES -> properties.compostable(ContextIntProviders.COMPOSTABLE_LOW);
            case COMPOST_VINE -> properties.compostable(ContextIntProviders.COMPOSTABLE_LOW_MEDIUM);
        };
    }
}
