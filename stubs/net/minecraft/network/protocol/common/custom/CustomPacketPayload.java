// Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload (host API), written from the mod's callers.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

/** A mod payload; its type names it in the network registry. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
