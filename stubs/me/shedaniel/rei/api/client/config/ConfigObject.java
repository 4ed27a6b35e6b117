// Stand-in for REI's me.shedaniel.rei.api.client.config.ConfigObject (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.config;

/** REI's client settings; the player's dark-theme choice starts off. */
public final class ConfigObject {
    private static final ConfigObject INSTANCE = new ConfigObject();

    private boolean darkTheme;

    private ConfigObject() {}

    public static ConfigObject getInstance() {
        return INSTANCE;
    }

    public boolean isUsingDarkTheme() {
        return darkTheme;
    }

    public void setUsingDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }
}
