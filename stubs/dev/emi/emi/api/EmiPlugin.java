// Stand-in for EMI's dev.emi.emi.api.EmiPlugin (integration API), written from the mod's callers.
package dev.emi.emi.api;

/** An EMI plugin; EMI calls it on every reload with a fresh registry. */
public interface EmiPlugin {
    void register(EmiRegistry registry);
}
