// Stand-in for KubeJS's dev.latvian.mods.kubejs.script.ScriptType (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.script;

/** Where a script runs: on the server. */
public enum ScriptType {
    SERVER
}
