// Stand-in for Jade's snownee.jade.api.IWailaClientRegistration (integration API), written from the mod's callers.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;

/** Keeps the tooltip components per block class; a block gets those of its class and superclasses. */
public final class IWailaClientRegistration {
    private final List<Map.Entry<Class<?>, IBlockComponentProvider>> blockComponents = new ArrayList<>();

    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockComponents.add(Map.entry(blockClass, provider));
    }

    public List<IBlockComponentProvider> getBlockComponents(Block block) {
        return IWailaCommonRegistration.matching(blockComponents, block);
    }
}
