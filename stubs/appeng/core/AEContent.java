// Stand-in for AE2's own registrations (its blocks, block entities and part items), made as AE2 does when the launcher reports it loaded.
package appeng.core;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartItem;
import appeng.block.AEBaseEntityBlock;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.networking.CreativeEnergyCellBlockEntity;
import appeng.blockentity.networking.EnergyCellBlockEntity;
import appeng.items.parts.PartItem;
import appeng.parts.networking.CablePart;
import appeng.parts.networking.QuartzFiberPart;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The AE2 content the stand-in API names: energy cells (plain and creative), the cable bus that holds parts, and the
 * glass cable and quartz fiber part items, registered when their registries' events run.
 */
public final class AEContent {
    /**
     * Registers three blocks with no block items and two part items, setting the static fields as
     * each registry's event arrives; the block entity types are built from the blocks set by the
     * earlier block event. AE2 itself registers far more blocks and items, and gives its energy
     * cells items that place them.
     */
    public static AEBaseEntityBlock ENERGY_CELL;
    public static AEBaseEntityBlock CREATIVE_ENERGY_CELL;
    public static AEBaseEntityBlock CABLE_BUS;
    private static BlockEntityType<EnergyCellBlockEntity> energyCellType;
    private static BlockEntityType<CreativeEnergyCellBlockEntity> creativeEnergyCellType;
    private static BlockEntityType<CableBusBlockEntity> cableBusType;

    private AEContent() {}

    /** Adds AE2's registrations to the registry events of the mod bus. */
    public static void register(IEventBus modBus) {
        modBus.addListener(AEContent::onRegister);
    }

    private static void onRegister(RegisterEvent event) {
        if (event.getRegistryKey().equals(Registries.BLOCK)) {
            ENERGY_CELL = block(event, "energy_cell", () -> energyCellType);
            CREATIVE_ENERGY_CELL = block(event, "creative_energy_cell", () -> creativeEnergyCellType);
            CABLE_BUS = block(event, "cable_bus", () -> cableBusType);
        } else if (event.getRegistryKey().equals(Registries.BLOCK_ENTITY_TYPE)) {
            energyCellType = type(event, "energy_cell",
                    new BlockEntityType<>((pos, state) -> new EnergyCellBlockEntity(energyCellType, pos, state), ENERGY_CELL));
            creativeEnergyCellType = type(event, "creative_energy_cell", new BlockEntityType<>(
                    (pos, state) -> new CreativeEnergyCellBlockEntity(creativeEnergyCellType, pos, state), CREATIVE_ENERGY_CELL));
            cableBusType = type(event, "cable_bus",
                    new BlockEntityType<>((pos, state) -> new CableBusBlockEntity(cableBusType, pos, state), CABLE_BUS));
        } else if (event.getRegistryKey().equals(Registries.ITEM)) {
            part(event, "transparent_glass_cable", CablePart::new);
            part(event, "quartz_fiber", QuartzFiberPart::new);
        }
    }

    private static AEBaseEntityBlock block(RegisterEvent event, String path, Supplier<BlockEntityType<?>> type) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, id(path));
        AEBaseEntityBlock block = new AEBaseEntityBlock(BlockBehaviour.Properties.of().setId(key), type);
        event.register(Registries.BLOCK, key.identifier(), () -> block);
        return block;
    }

    private static <T extends BlockEntity> BlockEntityType<T> type(RegisterEvent event, String path, BlockEntityType<T> type) {
        event.register(Registries.BLOCK_ENTITY_TYPE, id(path), () -> type);
        return type;
    }

    private static <P extends IPart> void part(RegisterEvent event, String path, Function<IPartItem<P>, P> factory) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, id(path));
        event.register(Registries.ITEM, key.identifier(), () -> new PartItem<>(new Item.Properties().setId(key), factory));
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("ae2", path);
    }
}
