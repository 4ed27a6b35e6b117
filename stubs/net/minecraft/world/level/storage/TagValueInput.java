// Stand-in for Minecraft's net.minecraft.world.level.storage.TagValueInput (host API), written from the mod's callers.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

import java.util.Optional;
import java.util.Set;

/** A {@link ValueInput} reading a {@link CompoundTag} with registry-aware NBT ops. */
public class TagValueInput implements ValueInput {
    private final ProblemReporter problemReporter;
    private final HolderLookup.Provider lookup;
    private final DynamicOps<Tag> ops;
    private final CompoundTag input;

    private TagValueInput(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        this.problemReporter = problemReporter;
        this.lookup = lookup;
        this.ops = lookup.createSerializationContext(NbtOps.INSTANCE);
        this.input = input;
    }

    public static ValueInput create(ProblemReporter problemReporter, HolderLookup.Provider lookup, CompoundTag input) {
        return new TagValueInput(problemReporter, lookup, input);
    }

    /** An entry that fails to decode is reported and read as empty. */
    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = input.get(key);
        if (tag == null) return Optional.empty();
        DataResult<T> result = codec.parse(ops, tag);
        if (result.isError()) problemReporter.report("Failed to decode " + key + ": " + result.message());
        return result.result();
    }

    @Override
    public Set<String> keySet() {
        return input.keySet();
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }
}
