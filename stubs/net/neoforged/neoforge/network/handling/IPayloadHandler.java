// Stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadHandler (host API), written from the mod's callers.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    void handle(T payload, IPayloadContext context);
}
