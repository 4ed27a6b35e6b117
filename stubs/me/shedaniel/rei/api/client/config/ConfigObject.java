// Stand-in for REI's me.shedaniel.rei.api.client.config.ConfigObject (integration API), written from the mod's callers.
package me.shedaniel.rei.api.client.config;

/** REI's client settings; the dark theme is off. */
public final class ConfigObject {
    private static final ConfigObject INSTANCE = new ConfigObject();

    private ConfigObject() {}

    public static ConfigObject getInstance() {
        return INSTANCE;
    }

    public boolean isUsingDarkTheme() {
        return false;
    }
}
