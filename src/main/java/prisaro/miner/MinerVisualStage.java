/*
 * Names the eight visual states of a miner and converts them to and from string keys. select picks
 * a stage from the kind of core, whether there is energy and whether the miner is processing,
 * while processing, themedTerminal and hasCore group the stages for the different checks.
 * rateSpeed turns a rate level into a speed multiplier taken from a fixed table.
 */
package prisaro.miner;

public enum MinerVisualStage {
        NO_ENERGY("no_energy"),
        NO_ENERGY_CORE_BASIC("no_energy_core_basic"),
        NO_ENERGY_CORE_STABILIZED("no_energy_core_stabilized"),
        ENERGY_NO_CORE("energy_no_core"),
        ENERGY_CORE_BASIC_IDLE("energy_core_basic_idle"),
        ENERGY_CORE_BASIC("energy_core_basic"),
        ENERGY_CORE_STABILIZED_IDLE("energy_core_stabilized_idle"),
        ENERGY_CORE_STABILIZED("energy_core_stabilized");

        private final String key;

        MinerVisualStage(String key) {
                this.key = key;
        }

        public String key() {
                return key;
        }

        public boolean processing() {
                return this == ENERGY_CORE_BASIC || this == ENERGY_CORE_STABILIZED;
        }

        public boolean themedTerminal() {
                return this == ENERGY_CORE_BASIC_IDLE || this == ENERGY_CORE_BASIC
                                || this == ENERGY_CORE_STABILIZED_IDLE || this == ENERGY_CORE_STABILIZED;
        }

        public boolean hasCore() {
                return this != NO_ENERGY && this != ENERGY_NO_CORE;
        }

        /**
         * Any unknown key, null included, falls back to NO_ENERGY instead of failing.
         */
        public static MinerVisualStage byKey(String key) {
                for (MinerVisualStage stage : values()) {
                        if (stage.key.equals(key)) {
                                return stage;
                        }
                }
                return NO_ENERGY;
        }

        public enum CoreKind {
                NONE,
                BASIC,
                STABILIZED
        }

        /**
         * Without energy the processing flag is ignored, so a miner that has no energy never
         * selects a processing stage.
         */
        public static MinerVisualStage select(CoreKind core, boolean hasEnergy, boolean processing) {
                return switch (core) {
                        case NONE -> hasEnergy ? ENERGY_NO_CORE : NO_ENERGY;
                        case BASIC -> hasEnergy ? (processing ? ENERGY_CORE_BASIC : ENERGY_CORE_BASIC_IDLE)
                                        : NO_ENERGY_CORE_BASIC;
                        case STABILIZED -> hasEnergy ? (processing ? ENERGY_CORE_STABILIZED : ENERGY_CORE_STABILIZED_IDLE)
                                        : NO_ENERGY_CORE_STABILIZED;
                };
        }

        private static final float[] RATE_SPEED = {
                        1.00f, 1.15f, 1.30f, 1.45f, 1.60f, 1.75f, 1.90f, 2.40f, 3.10f, 4.00f
        };

        /**
         * The rate is clamped to 1..10 before it indexes the table: rate 0 gives 1.00, rate 8
         * gives 2.40 and rate 50 gives 4.00.
         */
        public static float rateSpeed(int rate) {
                return RATE_SPEED[Math.clamp(rate, 1, RATE_SPEED.length) - 1];
        }
}
