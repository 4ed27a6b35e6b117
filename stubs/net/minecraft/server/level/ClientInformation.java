// Stand-in for Minecraft's net.minecraft.server.level.ClientInformation (host API), written from the mod's callers.
package net.minecraft.server.level;

/** The settings a client sends about itself. */
public record ClientInformation(String language, int viewDistance) {
    public static ClientInformation createDefault() {
        return new ClientInformation("en_us", 2);
    }
}
