// Stand-in for Minecraft's net.minecraft.nbt.NbtOps (host API), written from the mod's callers.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** The NBT form. Lists of only ints or only longs become int or long arrays. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag createNumeric(Number value) {
        return switch (value) {
            case Byte b -> new ByteTag(b);
            // A short becomes an IntTag in this stub, whereas Minecraft's NbtOps makes a ShortTag.
            case Short s -> new IntTag(s);
            case Integer i -> new IntTag(i);
            case Long l -> new LongTag(l);
            case Float f -> new FloatTag(f);
            case Double d -> new DoubleTag(d);
            // Minecraft's NbtOps turns any other Number type into a DoubleTag. This stub instead
            // makes whole values int or long tags, so a BigDecimal 3 gives IntTag 3 (3.0 equals 3
            // and fits an int), while 1.5 stays DoubleTag 1.5.
            default -> {
                // Numbers of unknown width (parsed JSON): whole values become int or long tags.
                double d = value.doubleValue();
                long l = value.longValue();
                if (d != l) yield new DoubleTag(d);
                yield l == (int) l ? new IntTag((int) l) : new LongTag(l);
            }
        };
    }

    @Override
    public Tag createString(String value) {
        return new StringTag(value);
    }

    @Override
    public Tag createBoolean(boolean value) {
        return new ByteTag((byte) (value ? 1 : 0));
    }

    @Override
    public Tag createList(Stream<Tag> values) {
        List<Tag> tags = values.toList();
        // A list of only bytes stays a ListTag here, where Minecraft's NbtOps builds a
        // ByteArrayTag.
        if (!tags.isEmpty() && tags.stream().allMatch(IntTag.class::isInstance)) {
            return new IntArrayTag(tags.stream().mapToInt(t -> ((IntTag) t).value()).toArray());
        }
        if (!tags.isEmpty() && tags.stream().allMatch(LongTag.class::isInstance)) {
            return new LongArrayTag(tags.stream().mapToLong(t -> ((LongTag) t).value()).toArray());
        }
        ListTag list = new ListTag();
        list.addAll(tags);
        return list;
    }

    @Override
    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag compound = new CompoundTag();
        entries.forEach((key, value) -> {
            if (value != EndTag.INSTANCE) compound.put(key, value);
        });
        return compound;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag numeric ? DataResult.success(numeric.box())
                : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag(String value) ? DataResult.success(value)
                : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        return switch (input) {
            case ListTag list -> DataResult.success(list.stream());
            // Only list, int-array and long-array tags stream here. Minecraft's NbtOps also
            // streams the bytes of a byte-array tag.
            case IntArrayTag array -> DataResult.success(Arrays.stream(array.data).mapToObj(IntTag::new));
            case LongArrayTag array -> DataResult.success(Arrays.stream(array.data).mapToObj(LongTag::new));
            default -> DataResult.error(() -> "Not a list: " + input);
        };
    }

    @Override
    public DataResult<Map<String, Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag compound)) return DataResult.error(() -> "Not a map: " + input);
        Map<String, Tag> entries = new LinkedHashMap<>();
        for (String key : compound.keySet()) entries.put(key, compound.get(key));
        return DataResult.success(entries);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        return switch (input) {
            case CompoundTag compound -> {
                Map<String, U> entries = new LinkedHashMap<>();
                for (String key : compound.keySet()) entries.put(key, convertTo(outOps, compound.get(key)));
                yield outOps.createMap(entries);
            }
            case ListTag list -> outOps.createList(list.stream().map(tag -> convertTo(outOps, tag)));
            case IntArrayTag array -> outOps.createList(Arrays.stream(array.data).mapToObj(outOps::createNumeric));
            case LongArrayTag array -> outOps.createList(Arrays.stream(array.data).mapToObj(outOps::createNumeric));
            case StringTag(String value) -> outOps.createString(value);
            case NumericTag numeric -> outOps.createNumeric(numeric.box());
            default -> outOps.empty();
        };
    }
}
