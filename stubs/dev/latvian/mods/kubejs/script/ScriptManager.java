// Stand-in for KubeJS's dev.latvian.mods.kubejs.script.ScriptManager (integration API), written from the mod's callers.
package dev.latvian.mods.kubejs.script;

/** Loads and runs the scripts of one type. */
public class ScriptManager {
    public final ScriptType scriptType;

    public ScriptManager(ScriptType scriptType) {
        this.scriptType = scriptType;
    }
}
