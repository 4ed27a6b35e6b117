// Stand-in for Architectury's dev.architectury.event.CompoundEventResult (integration API), written from the mod's callers.
package dev.architectury.event;

/** An event listener's answer: whether it stops the other listeners, and the object it gives. */
public final class CompoundEventResult<T> {
    private static final CompoundEventResult<?> PASS = new CompoundEventResult<>(false, null);

    private final boolean interrupt;
    private final T object;

    private CompoundEventResult(boolean interrupt, T object) {
        this.interrupt = interrupt;
        this.object = object;
    }

    public static <T> CompoundEventResult<T> interruptTrue(T object) {
        return new CompoundEventResult<>(true, object);
    }

    @SuppressWarnings("unchecked")
    public static <T> CompoundEventResult<T> pass() {
        return (CompoundEventResult<T>) PASS;
    }

    public boolean interruptsFurtherEvaluation() {
        return interrupt;
    }

    public T object() {
        return object;
    }
}
