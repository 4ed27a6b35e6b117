// Stand-in for NeoForge's net.neoforged.neoforge.common.conditions.ICondition (host API), written from the mod's callers.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonElement;
import com.mojang.serialization.DynamicOps;

/**
 * A load condition of a data-pack file, listed under the file's "neoforge:conditions" key. The types
 * this host knows are described in {@link Conditions}.
 */
public interface ICondition {
    String CONDITIONS_KEY = "neoforge:conditions";

    boolean test(IContext context);

    /** What conditions may look at while data loads. */
    interface IContext {
        IContext EMPTY = new IContext() {
        };
    }

    /**
     * Whether every condition listed under "neoforge:conditions" of {@code json} holds (true when
     * there are none). A malformed condition is an error, as when data is loaded.
     */
    static boolean conditionsMatched(DynamicOps<JsonElement> ops, JsonElement json) {
        if (!json.isJsonObject() || !json.getAsJsonObject().has(CONDITIONS_KEY)) {
            return true;
        }
        IContext context = ops instanceof ConditionalOps<JsonElement> conditional ? conditional.context() : IContext.EMPTY;
        for (ICondition condition : Conditions.parseList(json.getAsJsonObject().get(CONDITIONS_KEY))) {
            if (!condition.test(context)) {
                return false;
            }
        }
        return true;
    }
}
