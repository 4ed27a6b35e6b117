// Stand-in for KubeJS's dev.latvian.mods.kubejs.generator.KubeResourceGenerator (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.generator;

import com.google.gson.JsonElement;

import net.minecraft.resources.Identifier;

/** Takes generated resource files. */
public interface KubeResourceGenerator {
    /** Adds the JSON file {@code id} (the {@code .json} extension is added). */
    void json(Identifier id, JsonElement json);
}
