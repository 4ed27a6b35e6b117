// Stand-in for NeoForge's net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent, written from the mod's callers.
package net.neoforged.neoforge.registries.datamaps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus; only registered data map types are loaded from data packs. */
public class RegisterDataMapTypesEvent extends Event implements IModBusEvent {
    private final List<DataMapType<?, ?>> types = new ArrayList<>();

    public <T, R> void register(DataMapType<R, T> type) {
        for (DataMapType<?, ?> other : types) {
            if (other.registryKey().equals(type.registryKey()) && other.id().equals(type.id())) {
                throw new IllegalArgumentException("Tried to register data map type " + type + " twice");
            }
        }
        types.add(type);
    }

    /** The registered types, in order, for the launcher to load. */
    public List<DataMapType<?, ?>> getDataMapTypes() {
        return Collections.unmodifiableList(types);
    }
}
