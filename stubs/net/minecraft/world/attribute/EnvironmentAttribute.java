// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttribute (host API), written from the mod's callers.
package net.minecraft.world.attribute;

/** A value the environment gives per position (e.g. whether water evaporates), with its default. */
public final class EnvironmentAttribute<T> {
    private final String name;
    private final T defaultValue;

    EnvironmentAttribute(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T defaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
