/*
 * Lists the miner's operating states; each state builds its own translation key and maps to the
 * limiting factor it reports, and the nested factor enum builds its keys the same way.
 */
package prisaro.miner;

import java.util.Locale;

/**
 * The dimensional miner's operating status.
 */
public enum MinerStatus {
    MULTIBLOCK_INVALID,
    CORE_MISSING,
    MANUAL_STOP,
    REDSTONE_HALT,
    NO_RESOURCES,
    DIMENSIONAL_SURVEY,
    OUTPUT_BLOCKED,
    WAITING_FOR_ENERGY,
    WAITING_FOR_MATTER,
    NO_DRAINABLE_MATTER,
    RUNNING;

    public String key() {
        // Built from the lower-case constant name, so OUTPUT_BLOCKED gives
        // "gui.prisaro.miner.status.output_blocked"; renaming a constant changes its key.
        return "gui.prisaro.miner.status." + name().toLowerCase(Locale.ROOT);
    }

    /** The factor limiting the miner in this status. */
    public LimitingFactor limitingFactor() {
        return switch (this) {
            case WAITING_FOR_MATTER -> LimitingFactor.DIMENSIONAL_MATTER;
            case WAITING_FOR_ENERGY -> LimitingFactor.FLUX;
            case OUTPUT_BLOCKED -> LimitingFactor.OUTPUT;
            case DIMENSIONAL_SURVEY, NO_DRAINABLE_MATTER -> LimitingFactor.DIMENSIONAL_INTEGRITY;
            case REDSTONE_HALT -> LimitingFactor.REDSTONE;
            // Every status not listed above, such as RUNNING or MANUAL_STOP, reports no limiting
            // factor.
            default -> LimitingFactor.NONE;
        };
    }

    public enum LimitingFactor {
        REDSTONE,
        OUTPUT,
        FLUX,
        DIMENSIONAL_MATTER,
        DIMENSIONAL_INTEGRITY,
        NONE;

        public String key() {
            return "gui.prisaro.miner.limit." + name().toLowerCase(Locale.ROOT);
        }
    }
}
