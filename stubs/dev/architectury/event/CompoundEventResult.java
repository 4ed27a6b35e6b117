// Stand-in for Architectury's dev.architectury.event.CompoundEventResult (integration API), written from the mod's callers.
package dev.architectury.event;

/** An event listener's answer (nothing here reads it). */
public final class CompoundEventResult<T> {
    private static final CompoundEventResult<?> PASS = new CompoundEventResult<>();

    private CompoundEventResult() {
    }

    public static <T> CompoundEventResult<T> interruptTrue(T object) {
        return new CompoundEventResult<>();
    }

    @SuppressWarnings("unchecked")
    public static <T> CompoundEventResult<T> pass() {
        return (CompoundEventResult<T>) PASS;
    }
}
