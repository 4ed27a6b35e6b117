// Stand-in for Polymorph's com.illusivesoulworks.polymorph.api.PolymorphApi (integration API), written from the mod's callers.
package com.illusivesoulworks.polymorph.api;

import com.illusivesoulworks.polymorph.api.common.base.PolymorphNetwork;
import com.illusivesoulworks.polymorph.api.common.capability.IBlockEntityRecipeData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Polymorph's common API: keeps the recipe-data factories per block-entity class and the menu-to-block-entity
 * functions, and gives each block entity one recipe data, made on first use and kept with it.
 */
public final class PolymorphApi {
    private static final PolymorphApi INSTANCE = new PolymorphApi();

    private final Map<Class<? extends BlockEntity>, Function<BlockEntity, IBlockEntityRecipeData>> blockEntities = new LinkedHashMap<>();
    private final List<Function<AbstractContainerMenu, BlockEntity>> menus = new ArrayList<>();
    private final Map<BlockEntity, IBlockEntityRecipeData> data = new WeakHashMap<>();
    private final PolymorphNetwork network = new PolymorphNetwork();

    private PolymorphApi() {}

    public static PolymorphApi getInstance() {
        return INSTANCE;
    }

    public void registerBlockEntity(Class<? extends BlockEntity> blockEntityClass, Function<BlockEntity, IBlockEntityRecipeData> factory) {
        blockEntities.put(blockEntityClass, factory);
    }

    public void registerMenu(Function<AbstractContainerMenu, BlockEntity> menuFunction) {
        menus.add(menuFunction);
    }

    public PolymorphNetwork getNetwork() {
        return network;
    }

    /** The block entity's recipe data, or null when no factory of its class gives one. */
    public IBlockEntityRecipeData getRecipeData(BlockEntity blockEntity) {
        IBlockEntityRecipeData existing = data.get(blockEntity);
        if (existing != null) {
            return existing;
        }
        for (Map.Entry<Class<? extends BlockEntity>, Function<BlockEntity, IBlockEntityRecipeData>> entry : blockEntities.entrySet()) {
            if (entry.getKey().isInstance(blockEntity)) {
                IBlockEntityRecipeData made = entry.getValue().apply(blockEntity);
                if (made != null) {
                    data.put(blockEntity, made);
                    return made;
                }
            }
        }
        return null;
    }

    /** The block entity behind an open menu: the first menu function that gives one, else null. */
    public BlockEntity getBlockEntity(AbstractContainerMenu menu) {
        for (Function<AbstractContainerMenu, BlockEntity> function : menus) {
            BlockEntity blockEntity = function.apply(menu);
            if (blockEntity != null) {
                return blockEntity;
            }
        }
        return null;
    }
}
