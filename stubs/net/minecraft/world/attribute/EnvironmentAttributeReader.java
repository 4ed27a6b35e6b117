// Stand-in for Minecraft's net.minecraft.world.attribute.EnvironmentAttributeReader (host API), written from the mod's callers.
package net.minecraft.world.attribute;

import java.util.Map;
import net.minecraft.core.BlockPos;

/** Reads environment attributes at positions; a level's values come from its dimension. */
public interface EnvironmentAttributeReader {
    <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos);

    /** The given values everywhere and the defaults for the other attributes (e.g. the nether: WATER_EVAPORATES true). */
    @SuppressWarnings("unchecked")
    static EnvironmentAttributeReader of(Map<EnvironmentAttribute<?>, Object> values) {
        return new EnvironmentAttributeReader() {
            @Override
            public <T> T getValue(EnvironmentAttribute<T> attribute, BlockPos pos) {
                return values.containsKey(attribute) ? (T) values.get(attribute) : attribute.defaultValue();
            }
        };
    }
}
