// Stand-in for Minecraft's net.minecraft.nbt.ListTag (host API), written from the mod's callers.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/** A list of tags; elements may be of different kinds. */
public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    @Override
    public byte getId() {
        return 9;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag set(int index, Tag tag) {
        return list.set(index, Objects.requireNonNull(tag));
    }

    @Override
    public void add(int index, Tag tag) {
        list.add(index, Objects.requireNonNull(tag));
    }

    @Override
    public Tag remove(int index) {
        return list.remove(index);
    }

    public Optional<CompoundTag> getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag compound
                ? Optional.of(compound) : Optional.empty();
    }

    public CompoundTag getCompoundOrEmpty(int index) {
        return getCompound(index).orElseGet(CompoundTag::new);
    }

    public String getStringOr(int index, String defaultValue) {
        return index >= 0 && index < list.size() && list.get(index) instanceof StringTag(String value)
                ? value : defaultValue;
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : list) copy.list.add(tag.copy());
        return copy;
    }

    /** Each element is written with its own id. */
    @Override
    public void write(DataOutput out) throws IOException {
        // Minecraft's ListTag writes one element type id and then the count. This stub writes the
        // count and then each element with its own id, so the bytes differ from real NBT.
        out.writeInt(list.size());
        for (Tag tag : list) NbtIo.writeAnyTag(tag, out);
    }
}
