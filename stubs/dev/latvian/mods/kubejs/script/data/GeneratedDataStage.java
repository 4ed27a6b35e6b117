// Stand-in for KubeJS's dev.latvian.mods.kubejs.script.data.GeneratedDataStage (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.script.data;

/** The place of a generated pack among the data packs; LAST goes over all others. */
public enum GeneratedDataStage {
    LAST
}
