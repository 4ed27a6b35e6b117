package prisaro.machine;

import java.util.Arrays;

/**
 * Per-face cable-port activity window: pulls and pushes are stamped with the
 * game time they happened at, and a face counts as active for ACTIVE_TICKS
 * after it last moved something in that direction.
 */
public final class CableActivity {
    public static final int ACTIVE_TICKS = 100;

    private final long[] pullSeen;
    private final long[] pushSeen;

    public CableActivity(int faces) {
        this.pullSeen = never(faces);
        this.pushSeen = never(faces);
    }

    private static long[] never(int faces) {
        long[] seen = new long[faces];
        // This is half of MIN_VALUE so that now - seen cannot overflow for non-negative now, and
        // an unused face reads as inactive.
        Arrays.fill(seen, Long.MIN_VALUE / 2);
        return seen;
    }

    public void notePull(int face, long now) {
        pullSeen[face] = now;
    }

    public void notePush(int face, long now) {
        pushSeen[face] = now;
    }

    public boolean pulling(int face, long now) {
        return now - pullSeen[face] <= ACTIVE_TICKS;
    }

    public boolean pushing(int face, long now) {
        return now - pushSeen[face] <= ACTIVE_TICKS;
    }

    /**
     * The face to show as active in the given direction: the current holder
     * while it is still active, otherwise the most recently active face,
     * otherwise none (-1).
     */
    public int activeFace(boolean pull, int holder, long now) {
        long[] seen = pull ? pullSeen : pushSeen;
        // The current holder is kept while it is still active, so the shown face does not jump to
        // another active face.
        if (holder >= 0 && now - seen[holder] <= ACTIVE_TICKS) return holder;
        int best = -1;
        for (int face = 0; face < seen.length; face++) {
            // A strict greater-than means that on equal timestamps the lowest face index wins.
            if (now - seen[face] <= ACTIVE_TICKS && (best < 0 || seen[face] > seen[best])) {
                best = face;
            }
        }
        return best;
    }
}
