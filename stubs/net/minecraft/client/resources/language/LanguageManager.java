// Stand-in for Minecraft's net.minecraft.client.resources.language.LanguageManager (client language choice), written from the mod's callers.
package net.minecraft.client.resources.language;

public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
