// Stand-in for Architectury's dev.architectury.event.CompoundEventResult (integration API), written from the mod's callers.
package dev.architectury.event;

/** An event listener's answer: an object that ends the event, or none to pass it on. */
public final class CompoundEventResult<T> {
    private static final CompoundEventResult<?> PASS = new CompoundEventResult<>(null);

    private final T object;

    private CompoundEventResult(T object) {
        this.object = object;
    }

    public static <T> CompoundEventResult<T> interruptTrue(T object) {
        return new CompoundEventResult<>(object);
    }

    @SuppressWarnings("unchecked")
    public static <T> CompoundEventResult<T> pass() {
        return (CompoundEventResult<T>) PASS;
    }

    /** The answer's object; null when the listener passed. */
    public T object() {
        return object;
    }
}
