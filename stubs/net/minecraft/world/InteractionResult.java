// Stand-in for Minecraft's net.minecraft.world.InteractionResult (host API), written from the mod's callers.
package net.minecraft.world;

/** The outcome of using an item or block: SUCCESS and CONSUME act, PASS and TRY_WITH_EMPTY_HAND hand the use on, FAIL stops it. */
public sealed interface InteractionResult {
    Success SUCCESS = new Success(SwingSource.CLIENT);
    /** The success an action reports when it ran on the server (an eye of ender thrown). */
    Success SUCCESS_SERVER = new Success(SwingSource.SERVER);
    Success CONSUME = new Success(SwingSource.NONE);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() {
        return false;
    }

    /** Which side swings the acting hand. */
    enum SwingSource {
        NONE,
        CLIENT,
        SERVER
    }

    record Success(SwingSource swingSource) implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    record TryEmptyHandInteraction() implements InteractionResult {
    }
}
