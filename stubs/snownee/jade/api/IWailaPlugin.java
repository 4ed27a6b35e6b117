// Stand-in for Jade's snownee.jade.api.IWailaPlugin (integration API), written from the mod's callers.
package snownee.jade.api;

/** A Jade plugin: server-side providers in {@link #register}, client-side components in {@link #registerClient}. */
public interface IWailaPlugin {
    default void register(IWailaCommonRegistration registration) {}

    default void registerClient(IWailaClientRegistration registration) {}
}
