// Stand-in for Minecraft's net.minecraft.advancements.CriterionTriggerInstance (host API), written from the mod's callers.
package net.minecraft.advancements;

/** The conditions of one criterion, read by its trigger's codec. */
public interface CriterionTriggerInstance {
}
