// Stand-in for Jade's snownee.jade.api.config.IPluginConfig (integration API), written from the mod's callers.
package snownee.jade.api.config;

/** The player's Jade settings, handed to tooltip components. */
public interface IPluginConfig {
}
