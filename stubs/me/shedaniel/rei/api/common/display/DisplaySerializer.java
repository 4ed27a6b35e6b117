// Stand-in for REI's me.shedaniel.rei.api.common.display.DisplaySerializer (integration API), written from the mod's callers.
package me.shedaniel.rei.api.common.display;

/** Writes and reads displays of one kind. */
public interface DisplaySerializer<D extends Display> {
}
