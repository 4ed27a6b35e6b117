package prisaro.tank;

/** The dimensional tank's kinds and how many chambers each one has. */
public enum TankKind {
    SINGLE("single", 1),
    DUAL("dual", 2),
    CREATIVE("creative", 1);

    /** Units of one resource one chamber holds. */
    public static final int CHAMBER_CAPACITY = 128_000;

    private final String id;
    private final int chambers;

    TankKind(String id, int chambers) {
        this.id = id;
        this.chambers = chambers;
    }

    public String id() {
        return id;
    }

    public int chambers() {
        return chambers;
    }

    public boolean creative() {
        return this == CREATIVE;
    }

    /** Stored resources per chamber; effectively unbounded for creative. */
    public int capacity() {
        // Creative uses the largest int, so it never reports full.
        return creative() ? Integer.MAX_VALUE : CHAMBER_CAPACITY;
    }

    /**
     * Matches ids exactly; an unknown or null id returns null, so callers must handle a missing
     * kind.
     */
    public static TankKind byId(String id) {
        for (TankKind kind : values()) {
            if (kind.id.equals(id)) return kind;
        }
        return null;
    }
}
