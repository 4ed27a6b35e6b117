/*
 * Keeps the shared fluid channels as world saved data on the overworld, so every caller on a
 * server reaches the same map. channel() creates a channel on first lookup. Each Channel holds one
 * fluid stack per chamber and a version counter, and it reports each write through a callback; for
 * stored channels that callback marks this data dirty. save writes only channels with some fluid,
 * and load rebuilds them through channel(). local() builds a detached channel outside the map,
 * with a callback the caller supplies.
 */
package prisaro.tank;

import prisaro.PrisaRo;
import prisaro.content.TagSavedData;
import prisaro.machine.transfer.TagStacks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.neoforged.neoforge.fluids.FluidStack;

public final class TankChannels extends SavedData {
    private static final String LEGACY_NAME = "prisaro_tank_channels";

    /**
     * The saver is handed a fresh CompoundTag on every save, so save() never sees output from an
     * earlier save.
     */
    private static final SavedDataType<TankChannels> TYPE = TagSavedData.type(
            PrisaRo.id("tank_channels"),
            TankChannels::new,
            TankChannels::load,
            (data, registries) -> data.save(new CompoundTag(), registries)
    );

    /**
     * Entries are keyed by code.key(kind) and are never removed here, so a drained channel stays
     * in memory until the next load.
     */
    private final Map<String, Channel> channels = new HashMap<>();

    public static TankChannels get(MinecraftServer server) {
        // The overworld is always used, so tanks in every dimension share one store.
        return TagSavedData.get(server.overworld(), TYPE, LEGACY_NAME);
    }

    public Channel channel(TankKind kind, TankCode code) {
        // Creating a channel does not mark the data dirty, so a lookup alone saves nothing.
        return this.channels.computeIfAbsent(code.key(kind), key -> new Channel(this, kind, code));
    }

    public static final class Channel {
        private final Runnable changed;
        private final TankKind kind;
        private final TankCode code;
        private final FluidStack[] chambers;
        /**
         * Bumped on every set, even when the stack is unchanged, so callers can compare versions
         * to detect writes.
         */
        private int version;

        private Channel(TankChannels owner, TankKind kind, TankCode code) {
            this(owner::setDirty, kind, code);
        }

        private Channel(Runnable changed, TankKind kind, TankCode code) {
            this.changed = changed;
            this.kind = kind;
            this.code = code;
            // The chamber count is fixed by the kind, and an index outside it throws
            // ArrayIndexOutOfBoundsException in get and set.
            this.chambers = new FluidStack[kind.chambers()];
            Arrays.fill(this.chambers, FluidStack.EMPTY);
        }

        public TankKind kind() {
            return kind;
        }

        public TankCode code() {
            return code;
        }

        public int chambers() {
            return chambers.length;
        }

        public FluidStack get(int chamber) {
            return chambers[chamber];
        }

        public void set(int chamber, FluidStack stack) {
            // Every empty stack becomes FluidStack.EMPTY, so isEmpty and save see a single empty
            // value; non-empty stacks are kept by reference.
            chambers[chamber] = stack.isEmpty() ? FluidStack.EMPTY : stack;
            version++;
            changed.run();
        }

        public int version() {
            return version;
        }

        boolean isEmpty() {
            for (FluidStack stack : chambers) if (!stack.isEmpty()) return false;
            return true;
        }
    }

    /**
     * The returned channel is not in the map and is never saved by this class; its owner persists
     * it and supplies the change callback.
     */
    public static Channel local(TankKind kind, Runnable changed) {
        return new Channel(changed, kind, TankCode.DEFAULT);
    }

    private CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Channel channel : this.channels.values()) {
            // Empty channels are not persisted
            if (channel.isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putString("kind", channel.kind.id());
            entry.put("code", channel.code.save());
            ListTag chambers = new ListTag();
            for (FluidStack stack : channel.chambers) chambers.add(TagStacks.save(registries, stack));
            entry.put("chambers", chambers);
            list.add(entry);
        }
        tag.put("channels", list);
        return tag;
    }

    private static TankChannels load(CompoundTag tag, HolderLookup.Provider registries) {
        TankChannels data = new TankChannels();
        ListTag list = tag.getListOrEmpty("channels");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            // Entries whose kind id does not resolve, or whose kind is creative, are dropped.
            TankKind kind = TankKind.byId(entry.getStringOr("kind", ""));
            if (kind == null || kind.creative()) continue;
            Channel channel = data.channel(kind, TankCode.load(entry.getCompoundOrEmpty("code")));
            ListTag chambers = entry.getListOrEmpty("chambers");
            // Bounded by both lengths: a one-chamber kind loading two saved stacks keeps only the
            // first, and chambers with no saved stack stay EMPTY.
            for (int c = 0; c < channel.chambers.length && c < chambers.size(); c++) {
                // Writes the array directly instead of calling set, so loading neither bumps the
                // version nor marks the data dirty.
                channel.chambers[c] = TagStacks.parseFluid(registries, chambers.getCompoundOrEmpty(c));
            }
        }
        return data;
    }

}
