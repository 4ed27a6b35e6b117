package prisaro.client.render;

import prisaro.client.screen.GuideScreen;
import prisaro.registry.DfmItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Util;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side open/close and page-turn animation state for the held Guide Book.
 *
 * <p>Only the rendered orientation changes; real pages/navigation are separate.
 */
public final class GuideBookAnimation {
    /** Total open/close duration in ms. */
    private static final long DURATION_MS = 550L;
    /** Share of the full pose angles applied to the held book. */
    private static final float HOLD_OPEN = 0.62F;
    /** Duration of a single-leaf page turn. */
    private static final long PAGE_TURN_MS = 380L;

    private enum Phase { CLOSED, OPENING, OPEN, CLOSING }

    private static Phase phase = Phase.CLOSED;
    /** {@link Util#getMillis} value at which the current opening/closing run started. */
    private static long phaseStart;
    /** {@link Util#getMillis} value at which the current page-turn started (-1 if none). */
    private static long pageTurnStart = -1L;
    /** Direction of the current page-turn: true = forward. */
    private static boolean pageTurnForward;

    private GuideBookAnimation() {
    }

    /**
     * Start/continue the opening animation and then show the guide screen.
     *
     * <p>If a closing animation is in progress, this flips direction smoothly
     * rather than snapping (re-stamping the start accounts for already-elapsed
     * progress).
     */
    public static void requestOpen() {
        if (phase != Phase.OPENING && phase != Phase.OPEN) {
            // Closing and opening keyframes are time mirrors, so closing(p) matches opening(1 -
            // p). Restarting the clock 1 - p of the way in continues from the same shape. Example:
            // closing at progress 0.4 gives (1 - 0.4) * 550 = 330 ms already elapsed, so opening
            // resumes at 0.6.
            final long elapsedClose = phase == Phase.CLOSING ? (long) ((1.0f - progress()) * DURATION_MS) : 0L;
            phaseStart = Util.getMillis() - elapsedClose;
            phase = Phase.OPENING;
        }
        // The screen is shown on every call, even when the book is already opening or open.
        Minecraft.getInstance().setScreenAndShow(new GuideScreen());
    }

    /**
     * Start a page-turn animation in the given direction while the book is open or opening.
     */
    public static void pageTurned(boolean forward) {
        // Page turns requested while closed or closing are dropped.
        if (phase == Phase.OPEN || phase == Phase.OPENING) {
            pageTurnStart = Util.getMillis();
            pageTurnForward = forward;
        }
    }

    /** Begins closing the book once the guide screen is closed. */
    public static void screenClosed() {
        startClosing();
    }

    /** Start closing if the book is open or opening. */
    private static void startClosing() {
        if (phase == Phase.OPEN || phase == Phase.OPENING) {
            // If mid-opening, preserve already-elapsed progress so the close
            // animation flows back smoothly from where it was visually.
            final long elapsed = phase == Phase.OPENING ? (long) ((1.0f - progress()) * DURATION_MS) : 0L;
            phase = Phase.CLOSING;
            phaseStart = Util.getMillis() - elapsed;
        }
    }

    /** Linear 0..1 progress of the current opening/closing run. */
    private static float progress() {
        // Clamped only at the top. Phases end on the tick after reaching 1.0, so frames in between
        // stay at the final keyframe.
        return Math.min(1.0f, (Util.getMillis() - phaseStart) / (float) DURATION_MS);
    }

    /**
     * Advances the open/close phases and closes the book once it is no longer held.
     */
    public static void onClientTick(final ClientTickEvent.Post event) {
        // Close the book if it leaves both hands.
        final LocalPlayer player = Minecraft.getInstance().player;
        // With no player, nothing counts as held and an open book starts closing.
        final boolean holding = player != null
                && (player.getMainHandItem().is(DfmItems.GUIDE_BOOK.get())
                || player.getOffhandItem().is(DfmItems.GUIDE_BOOK.get()));
        if (!holding && (phase == Phase.OPENING || phase == Phase.OPEN)) {
            startClosing();
        }

        // Phase switches happen here, not in pose(). This is seamless only because opening(1)
        // equals OPEN and closing(1) equals CLOSED.
        if (phase == Phase.OPENING && progress() >= 1.0f) {
            phase = Phase.OPEN;
        }
        if (phase == Phase.CLOSING && progress() >= 1.0f) {
            phase = Phase.CLOSED;
        }
    }

    /** Current pose of the held book. */
    public static Pose pose() {
        return switch (phase) {
            case CLOSED -> Pose.CLOSED;
            case OPENING -> Pose.opening(progress()).scaled(HOLD_OPEN);
            case OPEN -> held();
            case CLOSING -> Pose.closing(progress()).scaled(HOLD_OPEN);
        };
    }

    /** Open pose with any running page turn applied to the leaves. */
    private static Pose held() {
        // Unlike the scaled OPEN pose, leaf2 rests at 0 here unless a forward turn runs. Leaf1
        // rests at 180 * 0.62 = 111.6 degrees.
        final Pose open = Pose.OPEN.scaled(HOLD_OPEN);
        final float left = open.leaf1();
        float leaf1 = left;
        float leaf2 = 0.0F;
        if (pageTurnStart >= 0L) {
            final float t = (Util.getMillis() - pageTurnStart) / (float) PAGE_TURN_MS;
            if (t >= 1.0F) {
                // The expired turn is cleared while reading the pose. A turn started during
                // OPENING shows only whatever part of its 380 ms is left once OPEN is reached.
                pageTurnStart = -1L;
            } else {
                // Cosine ease-in-out over the turn.
                final float eased = (float) (0.5 - 0.5 * Math.cos(Math.PI * t));
                if (pageTurnForward) {
                    // Forward turn lifts leaf2 up to leaf1, for example 55.8 degrees halfway
                    // through (eased 0.5). A backward turn instead lowers leaf1 toward 0.
                    leaf2 = left * eased;
                } else {
                    leaf1 = left * (1.0F - eased);
                }
            }
        }
        return new Pose(open.cover(), leaf1, leaf2, open.spine(), open.spineDrop());
    }

    /** Hinge angles in degrees for each book part, plus the spine's drop in pixels. */
    public record Pose(float cover, float leaf1, float leaf2, float spine, float spineDrop) {
        /** Every part at rest - book closed. */
        public static final Pose CLOSED = new Pose(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        /** Fully opened book. */
        static final Pose OPEN = new Pose(180.0F, 180.0F, 180.0F, 90.0F, -0.97F);

        /** Keyframed opening motion for progress {@code t} in 0..1. */
        static Pose opening(float t) {
            // Arguments are (time, value) pairs with ascending times. The spine drop tracks the
            // spine angle, for example 7.5 / 90 * -0.97 ≈ -0.08083.
            return new Pose(
                lerp(t, 0f, 0f, 0.20f, 15f, 0.65f, 145f, 1f, 180f),
                lerp(t, 0f, 0f, 0.35f, 0f, 0.70f, 120f, 1f, 180f),
                lerp(t, 0f, 0f, 0.25f, 0f, 0.60f, 115f, 0.95f, 180f, 1f, 180f),
                lerp(t, 0f, 0f, 0.20f, 7.5f, 0.65f, 72.5f, 1f, 90f),
                lerp(t, 0f, 0f, 0.20f, -0.08083f, 0.65f, -0.78139f, 1f, -0.97f));
        }

        /** Keyframed closing motion for progress {@code t} in 0..1. */
        static Pose closing(float t) {
            // Each channel uses the opening keys reflected in time (opening 0.20/0.65 become
            // 0.80/0.35), which the reversal maths in requestOpen and startClosing relies on.
            return new Pose(
                lerp(t, 0f, 180f, 0.35f, 145f, 0.80f, 15f, 1f, 0f),
                lerp(t, 0f, 180f, 0.30f, 120f, 0.65f, 0f, 1f, 0f),
                lerp(t, 0f, 180f, 0.05f, 180f, 0.40f, 115f, 0.75f, 0f, 1f, 0f),
                lerp(t, 0f, 90f, 0.35f, 72.5f, 0.80f, 7.5f, 1f, 0f),
                lerp(t, 0f, -0.97f, 0.35f, -0.78139f, 0.80f, -0.08083f, 1f, 0.0F));
        }

        /** Scales every channel by the given share. */
        Pose scaled(final float holdFraction) {
            return new Pose(cover * holdFraction, leaf1 * holdFraction, leaf2 * holdFraction,
                    spine * holdFraction, spineDrop * holdFraction);
        }

        /** 0 when the cover is closed, 1 when it sits at 180 degrees. */
        public float openness() {
            // For held poses scaled by HOLD_OPEN, the cover peaks at 111.6 degrees, so openness
            // tops out at 0.62.
            return cover / 180f;
        }

        /**
         * Piecewise-linear interpolation over {@code (time, value)} key pairs; clamps to the
         * first and last values outside the key range.
         */
        private static float lerp(final float t, final float... keys) {
            // Keys must hold at least one pair, have even length and ascend in time.
            if (t <= keys[0]) {
                return keys[1];
            }
            for (int i = 2; i < keys.length; i += 2) {
                if (t <= keys[i]) {
                    final float t0 = keys[i - 2];
                    final float span = keys[i] - t0;
                    // A zero or negative span, from duplicate times, jumps straight to the later
                    // value.
                    final float f = span <= 0.0F ? 1.0F : (t - t0) / span;
                    return keys[i - 1] + (keys[i + 1] - keys[i - 1]) * f;
                }
            }
            // Past the last key time, the final value holds.
            return keys[keys.length - 1];
        }
    }
}
