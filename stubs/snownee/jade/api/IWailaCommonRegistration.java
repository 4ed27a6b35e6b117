// Stand-in for Jade's snownee.jade.api.IWailaCommonRegistration (integration API), written from the mod's callers.
package snownee.jade.api;

import snownee.jade.api.view.IServerExtensionProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Keeps the server-side providers per block-entity class; a block entity gets those of its class and superclasses. */
public final class IWailaCommonRegistration {
    private final List<Map.Entry<Class<?>, IServerDataProvider<BlockAccessor>>> blockData = new ArrayList<>();
    private final List<Map.Entry<Class<?>, IServerExtensionProvider<?>>> energyStorage = new ArrayList<>();
    private final List<Map.Entry<Class<?>, IServerExtensionProvider<ItemStack>>> itemStorage = new ArrayList<>();

    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        blockData.add(Map.entry(blockEntityClass, provider));
    }

    public void registerEnergyStorage(IServerExtensionProvider<?> provider, Class<? extends BlockEntity> blockEntityClass) {
        energyStorage.add(Map.entry(blockEntityClass, provider));
    }

    public void registerItemStorage(IServerExtensionProvider<ItemStack> provider, Class<? extends BlockEntity> blockEntityClass) {
        itemStorage.add(Map.entry(blockEntityClass, provider));
    }

    public List<IServerDataProvider<BlockAccessor>> getBlockDataProviders(BlockEntity blockEntity) {
        return matching(blockData, blockEntity);
    }

    public List<IServerExtensionProvider<?>> getEnergyStorageProviders(BlockEntity blockEntity) {
        return matching(energyStorage, blockEntity);
    }

    public List<IServerExtensionProvider<ItemStack>> getItemStorageProviders(BlockEntity blockEntity) {
        return matching(itemStorage, blockEntity);
    }

    /** Each provider once, in registration order, for the classes the target is an instance of. */
    static <P> List<P> matching(List<Map.Entry<Class<?>, P>> registered, Object target) {
        return registered.stream().filter(e -> e.getKey().isInstance(target)).map(Map.Entry::getValue).distinct().toList();
    }
}
