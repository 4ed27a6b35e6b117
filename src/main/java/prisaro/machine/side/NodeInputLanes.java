/*
 * Tracks which faces of a node take item input, in the order they joined, and gives each one
 * either one of three dedicated item lanes or the shared route. update matches the tracked faces
 * to a bit mask and rewrites the caller's per-face route array. cycle steps one face through the
 * shared route and the lanes. Both methods keep lane numbers unique among tracked faces. The route
 * array belongs to the caller and is indexed by face, and only faces in the order list count when
 * deciding which lanes are taken.
 */
package prisaro.machine.side;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Sidor med item-inmatning kan tilldelas en egen lane, i den ordning de lades till.
 */
public final class NodeInputLanes {
    /**
     * Index n + 1 holds the route for lane n (freeLane relies on this), so stepping through the
     * array visits the shared route and then each lane.
     */
    private static final SideRoute[] CYCLE = {SideRoute.ITEM_INPUT_ALL, SideRoute.ITEM_INPUT_1, SideRoute.ITEM_INPUT_2, SideRoute.ITEM_INPUT_3};
    private static final int LANES = CYCLE.length - 1;

    /**
     * Face indices in the order they were added; mask turns this list into bits, so faces 2 and 4
     * give 0b10100.
     */
    private final List<Integer> order = new ArrayList<>();

    public int mask() {
        int mask = 0;
        for (int face : order) {
            mask |= 1 << face;
        }
        return mask;
    }

    public boolean contains(int face) {
        return this.order.contains(face);
    }

    public void reset() {
        this.order.clear();
    }

    /**
     * Stammer av ordningen mot masken och fordelar lanes; sant om nagon rutt andrades.
     */
    public boolean update(SideRoute[] routes, int mask) {
        // The copy lets the method return true only when some route really changed.
        SideRoute[] before = routes.clone();
        // An empty order means the faces are being rebuilt, for example after reset, so routes
        // already stored on them are kept where possible.
        boolean restore = this.order.isEmpty();
        boolean removed = this.order.removeIf(face -> (mask & 1 << face) == 0);
        List<Integer> added = new ArrayList<>();
        for (int face = 0; face < routes.length; face++) {
            if ((mask & 1 << face) != 0 && !this.order.contains(face)) {
                added.add(face);
            }
        }
        // Faces that already name a lane come first, ordered by lane; the rest follow by face
        // index, because LANES + face is larger than any lane number.
        added.sort(Comparator.comparingInt(face -> routes[face].dedicatedLane() >= 0 ? routes[face].dedicatedLane() : LANES + face));
        long onAll = added.stream().filter(face -> routes[face] == SideRoute.ITEM_INPUT_ALL).count();
        List<Integer> pending = new ArrayList<>();
        for (int face : added) {
            SideRoute own = routes[face];
            int lane = own.dedicatedLane();
            if (lane < 0 || laneUsed(routes, lane)) {
                routes[face] = SideRoute.ITEM_INPUT_ALL;
                // When restoring, a lone face on the shared route stays shared; if two or more
                // added faces were shared, each one is queued for its own lane.
                if (!restore || own != SideRoute.ITEM_INPUT_ALL || onAll > 1) {
                    pending.add(face);
                }
            }
            this.order.add(face);
        }
        // Once more than one face is tracked, shared faces take free lanes; freeLane returns the
        // shared route when all three lanes are taken, so a fourth face stays shared.
        if (!added.isEmpty() && this.order.size() > 1) {
            for (int face : this.order) {
                if (routes[face].dedicatedLane() < 0 && (!restore || pending.contains(face))) {
                    routes[face] = freeLane(routes);
                }
            }
        }
        if (removed) {
            // Compacting after a removal closes gaps in the numbering, so faces on lanes 0 and 2
            // end up on lanes 0 and 1.
            compact(routes);
        }
        return !Arrays.equals(before, routes);
    }

    /**
     * Vaxlar sidans rutt genom ALL och de tre lanerna.
     */
    public boolean cycle(SideRoute[] routes, int face, boolean forward) {
        if (!this.order.contains(face)) {
            return false;
        }
        SideRoute previous = routes[face];
        boolean wasLane = previous.dedicatedLane() >= 0;
        // Position in CYCLE is 0 for the shared route and lane + 1 otherwise; stepping forward
        // from index 3 wraps to the shared route at index 0.
        int index = wasLane ? previous.dedicatedLane() + 1 : 0;
        SideRoute next = CYCLE[Math.floorMod(index + (forward ? 1 : -1), CYCLE.length)];
        // Writing the new route before the loops makes freeLane treat this lane as taken.
        routes[face] = next;
        int lane = next.dedicatedLane();
        if (lane >= 0) {
            for (int other : this.order) {
                if (other != face && routes[other].dedicatedLane() == lane) {
                    // A face that already held the lane swaps into the lane this face just left,
                    // or takes any free lane if this face came from the shared route.
                    routes[other] = wasLane ? previous : freeLane(routes);
                }
            }
            if (!wasLane) {
                // Forsta steget till en egen lane ger ovriga gemensamma sidor var sin ledig lane.
                for (int other : this.order) {
                    if (other != face && routes[other].dedicatedLane() < 0) {
                        routes[other] = freeLane(routes);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Packar de dedikerade lanerna i ordning fran forsta lane.
     */
    private void compact(SideRoute[] routes) {
        List<Integer> individual = new ArrayList<>();
        for (int face : this.order) {
            if (routes[face].dedicatedLane() >= 0) {
                individual.add(face);
            }
        }
        individual.sort(Comparator.comparingInt(face -> routes[face].dedicatedLane()));
        for (int i = 0; i < individual.size(); i++) {
            routes[individual.get(i)] = CYCLE[i + 1];
        }
    }

    /**
     * Only tracked faces are checked, so a route stored on an untracked face never blocks a lane.
     */
    private boolean laneUsed(SideRoute[] routes, int lane) {
        for (int face : this.order) {
            if (routes[face].dedicatedLane() == lane) {
                return true;
            }
        }
        return false;
    }

    private SideRoute freeLane(SideRoute[] routes) {
        for (int lane = 0; lane < LANES; lane++) {
            if (!laneUsed(routes, lane)) {
                return CYCLE[lane + 1];
            }
        }
        return SideRoute.ITEM_INPUT_ALL;
    }
}
