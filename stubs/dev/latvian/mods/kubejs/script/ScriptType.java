// Stand-in for KubeJS's dev.latvian.mods.kubejs.script.ScriptType (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.script;

/** Where a script runs: at game start, on the server, or on the client. */
public enum ScriptType {
    STARTUP,
    SERVER,
    CLIENT
}
