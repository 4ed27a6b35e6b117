// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.icon.Color4I (another mod's API, reached by reflection), written from the mod's callers.
package dev.ftb.mods.ftblibrary.icon;

/** A team's colour (ARGB). */
public record Color4I(int argb) {
    public static final Color4I WHITE = new Color4I(0xFFFFFFFF);
}
