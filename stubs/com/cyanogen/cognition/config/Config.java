// Stand-in for Cognition's com.cyanogen.cognition.config.Config (reached by reflection), written from the mod's reflective calls.
package com.cyanogen.cognition.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Cognition's common config, loaded with the game: the fluids its Experience Obelisk accepts. */
public final class Config {
    public static final Common COMMON;
    public static final ModConfigSpec COMMON_SPEC;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        COMMON = new Common(builder);
        COMMON_SPEC = builder.build();
        COMMON_SPEC.load();
    }

    private Config() {}

    public static final class Common {
        public final ModConfigSpec.ConfigValue<List<String>> allowedFluids;

        Common(ModConfigSpec.Builder builder) {
            allowedFluids = builder.define("allowedFluids", List.of(),
                    value -> value instanceof List<?> list && list.stream().allMatch(String.class::isInstance));
        }
    }
}
