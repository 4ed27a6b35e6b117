// Stand-in for AE2's appeng.api.parts.IPart (integration API), written from the mod's callers.
package appeng.api.parts;

/** A part attached to a side (or the centre) of a part host, such as a cable or a quartz fiber. */
public interface IPart {
    IPartItem<?> getPartItem();
}
