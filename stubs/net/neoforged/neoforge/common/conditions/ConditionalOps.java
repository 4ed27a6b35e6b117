// Stand-in for NeoForge's net.neoforged.neoforge.common.conditions.ConditionalOps (host API), written from the mod's callers.
package net.neoforged.neoforge.common.conditions;

import net.minecraft.resources.RegistryOps;

/** Registry ops that also carry the context load conditions are tested in. */
public class ConditionalOps<T> extends RegistryOps<T> {
    private final ICondition.IContext context;

    public ConditionalOps(RegistryOps<T> ops, ICondition.IContext context) {
        super(ops);
        this.context = context;
    }

    public ICondition.IContext context() {
        return context;
    }
}
