// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntityTypes (host API), written from the mod's callers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla block-entity types. */
public final class BlockEntityTypes {
    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", ChestBlockEntity::new, Blocks.CHEST);
    /**
     * Minecraft lets the standing and wall signs of every wood type hold the sign type, and
     * likewise the hanging signs; here only the pale oak pairs pass isValid.
     */
    public static final BlockEntityType<SignBlockEntity> SIGN = register("sign", SignBlockEntity::new,
            Blocks.PALE_OAK_SIGN, Blocks.PALE_OAK_WALL_SIGN);
    public static final BlockEntityType<HangingSignBlockEntity> HANGING_SIGN = register("hanging_sign", HangingSignBlockEntity::new,
            Blocks.PALE_OAK_HANGING_SIGN, Blocks.PALE_OAK_WALL_HANGING_SIGN);
    public static final BlockEntityType<ShelfBlockEntity> SHELF = register("shelf", ShelfBlockEntity::new, Blocks.PALE_OAK_SHELF);

    private BlockEntityTypes() {
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name,
            BlockEntityType.BlockEntitySupplier<T> factory, Block... blocks) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, name, new BlockEntityType<>(factory, blocks));
    }
}
