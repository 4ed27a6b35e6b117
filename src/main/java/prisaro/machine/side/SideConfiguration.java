/*
 * Holds a machine's per-face routes for each transmission kind, with defaults and permitted routes
 * supplied by a SideRules object. Items keep two profiles of routes, while every other kind has
 * one array that all profile numbers share. Reads go through get, which falls back to the default,
 * or to NONE, when a stored route is no longer allowed. Writers check the same allowed lists.
 * Per-kind lock masks keep faces out of cycling, clearing and bulk changes, and save and load
 * carry the routes as enum names.
 */
package prisaro.machine.side;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

/**
 * Maskinens sidokonfiguration; standardvardena kommer fran dess SideRules.
 */
public final class SideConfiguration {
    private static final int PROFILES = 2;
    private static final int FACES = RelativeFace.VALUES.length;

    private final SideRules rules;
    /**
     * One route array per item profile, indexed by face ordinal.
     */
    private final SideRoute[][] item = new SideRoute[PROFILES][FACES];
    private final SideRoute[] energy = new SideRoute[FACES];
    private final SideRoute[] redstone = new SideRoute[FACES];
    private final SideRoute[] experience = new SideRoute[FACES];
    private final SideRoute[] fluid = new SideRoute[FACES];
    /**
     * One bit mask per transmission kind; bit 1 << face.ordinal() marks a locked face.
     */
    private final int[] locks = new int[Transmission.VALUES.length];

    public SideConfiguration(SideRules rules) {
        this.rules = rules;
        // Filling every array here means no slot is null when get, save or cycle reads it.
        resetToDefaults();
    }

    public void resetToDefaults() {
        // For non-item kinds both profile passes write into the same shared array, so the defaults
        // asked for profile 1 are the ones kept.
        for (Transmission t : Transmission.VALUES) {
            for (int p = 0; p < PROFILES; p++) {
                SideRoute[] target = array(t, p);
                for (RelativeFace face : RelativeFace.VALUES) {
                    target[face.ordinal()] = this.rules.defaultRoute(face, t, p);
                }
            }
        }
    }

    public SideRules rules() {
        return this.rules;
    }

    private SideRoute[] array(Transmission transmission, int profile) {
        return switch (transmission) {
            // floorMod folds any profile number into range, so 2 maps to 0 and -1 maps to 1; all
            // other kinds ignore the profile.
            case ITEM -> this.item[Math.floorMod(profile, PROFILES)];
            case ENERGY -> this.energy;
            case REDSTONE -> this.redstone;
            case EXPERIENCE -> this.experience;
            case FLUID -> this.fluid;
        };
    }

    public SideRoute get(RelativeFace face, Transmission transmission, int profile) {
        SideRoute route = array(transmission, profile)[face.ordinal()];
        List<SideRoute> allowed = this.rules.allowed(face, transmission, profile);
        // A stored route that the rules no longer allow is hidden here rather than overwritten.
        if (allowed.contains(route)) {
            return route;
        }
        SideRoute fallback = this.rules.defaultRoute(face, transmission, profile);
        return allowed.contains(fallback) ? fallback : SideRoute.NONE;
    }

    public boolean set(RelativeFace face, Transmission transmission, int profile, SideRoute route) {
        // set does not consult the lock mask.
        if (!this.rules.allowed(face, transmission, profile).contains(route)) {
            return false;
        }
        array(transmission, profile)[face.ordinal()] = route;
        return true;
    }

    // En last sida andras inte av cykling, rensning eller applyAll.
    public boolean locked(RelativeFace face, Transmission transmission) {
        return (this.locks[transmission.ordinal()] & 1 << face.ordinal()) != 0;
    }

    public int locks(Transmission transmission) {
        return this.locks[transmission.ordinal()];
    }

    public boolean setLocks(Transmission transmission, int mask) {
        // Reports whether the stored mask differed before the write.
        boolean changed = this.locks[transmission.ordinal()] != mask;
        this.locks[transmission.ordinal()] = mask;
        return changed;
    }

    /**
     * Stegar sidans rutt framat eller bakat bland de tillatna rutterna.
     */
    public boolean cycle(RelativeFace face, Transmission transmission, int profile, boolean forward) {
        List<SideRoute> allowed = this.rules.allowed(face, transmission, profile);
        // Faces with fewer than two allowed routes have nothing to step to and are left unchanged.
        if (allowed.size() < 2 || locked(face, transmission)) {
            return false;
        }
        // If get falls back to NONE and NONE is not allowed, index is -1; forward then picks the
        // first allowed route, and with three allowed routes backward picks index 1.
        int index = allowed.indexOf(get(face, transmission, profile));
        int next = Math.floorMod(index + (forward ? 1 : -1), allowed.size());
        return set(face, transmission, profile, allowed.get(next));
    }

    /**
     * Satter NONE pa alla olasta sidor som tillater det.
     */
    public void clear(Transmission transmission, int profile) {
        for (RelativeFace face : RelativeFace.VALUES) {
            if (this.rules.allowed(face, transmission, profile).contains(SideRoute.NONE) && !locked(face, transmission)) {
                array(transmission, profile)[face.ordinal()] = SideRoute.NONE;
            }
        }
    }

    /**
     * Nasta stodda rutt om alla cyklerbara sidor delar samma rutt, annars NONE.
     */
    public SideRoute batchTarget(Transmission transmission, int profile, boolean forward) {
        SideRoute common = null;
        boolean[] supported = new boolean[SideRoute.VALUES.length];
        for (RelativeFace face : RelativeFace.VALUES) {
            List<SideRoute> allowed = this.rules.allowed(face, transmission, profile);
            // Only faces that have a choice take part; their allowed routes together form the set
            // of possible targets.
            if (allowed.size() >= 2) {
                for (SideRoute route : allowed) {
                    supported[route.ordinal()] = true;
                }
                SideRoute current = get(face, transmission, profile);
                if (common == null) {
                    common = current;
                } else if (common != current) {
                    return SideRoute.NONE;
                }
            }
        }
        if (common == null) {
            return SideRoute.NONE;
        }
        int step = forward ? 1 : -1;
        // Walks SideRoute declaration order from the common route with wraparound, so forward from
        // ordinal 1 tries 2, 3 and onward and tries 1 last; the first route that any participating
        // face allows wins, even if some faces cannot take it.
        for (int i = 1; i <= SideRoute.VALUES.length; i++) {
            SideRoute candidate = SideRoute.VALUES[Math.floorMod(common.ordinal() + i * step, SideRoute.VALUES.length)];
            if (supported[candidate.ordinal()]) {
                return candidate;
            }
        }
        return common;
    }

    /**
     * Satter en rutt pa alla olasta cyklerbara sidor dar den ar giltig.
     */
    public boolean applyAll(Transmission transmission, int profile, SideRoute route) {
        boolean changed = false;
        for (RelativeFace face : RelativeFace.VALUES) {
            List<SideRoute> allowed = this.rules.allowed(face, transmission, profile);
            // Faces already on the route are skipped, so the method returns true only when
            // something was written.
            if (allowed.size() >= 2 && allowed.contains(route) && get(face, transmission, profile) != route && !locked(face, transmission)) {
                array(transmission, profile)[face.ordinal()] = route;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Sant om nagon sida har rutten.
     */
    public boolean anyFace(Transmission transmission, int profile, SideRoute route) {
        for (RelativeFace face : RelativeFace.VALUES) {
            // Goes through get, so only routes that are still allowed count.
            if (get(face, transmission, profile) == route) {
                return true;
            }
        }
        return false;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        for (int p = 0; p < PROFILES; p++) {
            // Each array is written as a list of enum names in face ordinal order; lock masks are
            // not part of the tag.
            tag.put("item_" + p, write(this.item[p]));
        }
        tag.put("energy", write(this.energy));
        tag.put("redstone", write(this.redstone));
        tag.put("experience", write(this.experience));
        tag.put("fluid", write(this.fluid));
        return tag;
    }

    public void load(CompoundTag tag) {
        // Resetting first means a missing tag, a short list or an unknown name leaves the default
        // on those faces.
        resetToDefaults();
        for (int p = 0; p < PROFILES; p++) {
            read(tag.getListOrEmpty("item_" + p), this.item[p]);
        }
        read(tag.getListOrEmpty("energy"), this.energy);
        read(tag.getListOrEmpty("redstone"), this.redstone);
        read(tag.getListOrEmpty("experience"), this.experience);
        read(tag.getListOrEmpty("fluid"), this.fluid);
    }

    private static ListTag write(SideRoute[] routes) {
        ListTag list = new ListTag();
        for (SideRoute route : routes) {
            list.add(StringTag.valueOf(route.name()));
        }
        return list;
    }

    private static void read(ListTag list, SideRoute[] target) {
        // List entries beyond the face count are ignored.
        for (int i = 0; i < target.length && i < list.size(); i++) {
            try {
                target[i] = SideRoute.valueOf(list.getStringOr(i, ""));
            } catch (IllegalArgumentException ignored) {
                // Okanda namn behaller standardvardet.
            }
        }
    }
}
