// Stand-in for Jade's snownee.jade.api.view.ViewGroup (integration API), written from the mod's callers.
package snownee.jade.api.view;

import java.util.List;

/** One group of contents shown together, such as the stacks of one inventory. */
public record ViewGroup<T>(List<T> views) {
}
