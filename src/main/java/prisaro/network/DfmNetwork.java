/*
 * Registers four play-phase payloads, each sent from server to client. Each one pairs its type id
 * and stream codec with a lambda that forwards the decoded payload and context to that payload's
 * static handle method.
 */
package prisaro.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers the mod's server-to-client payloads.
 */
public final class DfmNetwork {
    private DfmNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides compare this version string, so a change to any payload's wire format needs a
        // new string.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(MenuSyncPayload.TYPE, MenuSyncPayload.STREAM_CODEC,
                (payload, context) -> MenuSyncPayload.handle(payload, context));
        registrar.playToClient(MinerFormationPayload.TYPE, MinerFormationPayload.STREAM_CODEC,
                (payload, context) -> MinerFormationPayload.handle(payload, context));
        registrar.playToClient(MinerAssemblyPayload.TYPE, MinerAssemblyPayload.STREAM_CODEC,
                (payload, context) -> MinerAssemblyPayload.handle(payload, context));
        // Server config synchronisation (S2C).
        registrar.playToClient(ConfigOverridesPayload.TYPE, ConfigOverridesPayload.STREAM_CODEC,
                (payload, context) -> ConfigOverridesPayload.handle(payload, context));
    }
}
