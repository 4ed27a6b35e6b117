// Stand-in for Jade's snownee.jade.api.IBlockComponentProvider (integration API), written from the mod's callers.
package snownee.jade.api;

import snownee.jade.api.config.IPluginConfig;

/** Adds elements to the tooltip of a looked-at block. */
public interface IBlockComponentProvider extends IJadeProvider {
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);
}
