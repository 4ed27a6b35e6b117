// Stand-in for FML's net.neoforged.fml.InterModComms (host API), written from the mod's callers.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Messages between mods, sent while InterModEnqueueEvent runs and read by the receiving mod afterwards. */
public final class InterModComms {
    public record IMCMessage(String modId, String method, Supplier<?> messageSupplier) {
    }

    private static final List<IMCMessage> MESSAGES = new ArrayList<>();

    private InterModComms() {
    }

    /** Queues a message for {@code modId}; returns whether that mod is loaded (otherwise nothing is queued). */
    public static synchronized boolean sendTo(String modId, String method, Supplier<?> thing) {
        if (!ModList.get().isLoaded(modId)) {
            return false;
        }
        MESSAGES.add(new IMCMessage(modId, method, thing));
        return true;
    }

    /** The messages queued for a mod, in sending order. */
    public static synchronized List<IMCMessage> getMessages(String modId) {
        return MESSAGES.stream().filter(message -> message.modId().equals(modId)).toList();
    }
}
