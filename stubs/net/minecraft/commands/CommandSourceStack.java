// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack (host API), written from the mod's callers.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/** Who runs a command, and where. */
public final class CommandSourceStack {
    public CommandSourceStack(MinecraftServer server, ServerLevel level) {
    }
}
