// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootTable (host API), written from the mod's callers.
package net.minecraft.world.level.storage.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * A loot table in the data-pack JSON shape ({@code data/<ns>/loot_table/**.json}), the part the
 * data uses: pools rolled a number of times, weighted item entries, the {@code set_count} and
 * {@code copy_components} (from the block entity) functions and the {@code survives_explosion}
 * condition. EMPTY stands for a key with no table.
 */
public final class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    /** A constant number, or {@code {"type": "minecraft:uniform", "min": a, "max": b}}. */
    private static final Codec<Range> NUMBER = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Range input) {
            return DataResult.success(input.min() == input.max() ? ops.createNumeric(input.min())
                    : ops.createMap(Map.of("type", ops.createString("minecraft:uniform"),
                            "min", ops.createNumeric(input.min()), "max", ops.createNumeric(input.max()))));
        }

        @Override
        public <T> DataResult<Range> parse(DynamicOps<T> ops, T input) {
            DataResult<Number> constant = ops.getNumberValue(input);
            return constant.isError() ? UNIFORM.parse(ops, input)
                    : constant.map(n -> new Range(n.floatValue(), n.floatValue()));
        }
    };
    private static final Codec<Range> UNIFORM = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("min").forGetter(Range::min),
            Codec.FLOAT.fieldOf("max").forGetter(Range::max)).apply(i, Range::new));
    private static final Codec<Condition> CONDITION = Identifier.CODEC.dispatch("condition", Condition::type,
            type -> switch (type.toString()) {
                // Blocks here are broken, never blown up, so they always survive the explosion.
                case "minecraft:survives_explosion" -> MapCodec.unit(new Condition(type));
                default -> throw new IllegalArgumentException("Unknown loot condition " + type);
            });
    private static final Codec<Function> FUNCTION = Identifier.CODEC.dispatch("function", Function::type,
            type -> switch (type.toString()) {
                case "minecraft:set_count" -> SetCount.CODEC;
                case "minecraft:copy_components" -> CopyComponents.CODEC;
                default -> throw new IllegalArgumentException("Unknown loot function " + type);
            });
    private static final Codec<Entry> ENTRY = Identifier.CODEC.dispatch("type", entry -> Entry.ITEM, type -> {
        if (!type.equals(Entry.ITEM)) throw new IllegalArgumentException("Unknown loot entry type " + type);
        return Entry.CODEC;
    });
    private static final Codec<Pool> POOL = RecordCodecBuilder.create(i -> i.group(
            NUMBER.fieldOf("rolls").forGetter(Pool::rolls),
            ENTRY.listOf().fieldOf("entries").forGetter(Pool::entries),
            FUNCTION.listOf().optionalFieldOf("functions", List.of()).forGetter(Pool::functions),
            CONDITION.listOf().optionalFieldOf("conditions", List.of()).forGetter(Pool::conditions)).apply(i, Pool::new));
    public static final Codec<LootTable> CODEC = RecordCodecBuilder.create(i -> i.group(
            POOL.listOf().optionalFieldOf("pools", List.of()).forGetter(table -> table.pools)).apply(i, LootTable::new));

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    /** Rolls the table for a broken block whose block entity (if any) the functions may copy from. */
    public List<ItemStack> getRandomItems(RandomSource random, @Nullable BlockEntity blockEntity) {
        List<ItemStack> drops = new ArrayList<>();
        for (Pool pool : pools) {
            int total = pool.entries().stream().mapToInt(Entry::weight).sum();
            for (int roll = pool.rolls().roll(random); roll > 0 && total > 0; roll--) {
                int pick = random.nextInt(total);
                for (Entry entry : pool.entries()) {
                    if ((pick -= entry.weight()) < 0) {
                        ItemStack stack = new ItemStack(entry.name());
                        for (Function function : entry.functions()) stack = function.apply(stack, random, blockEntity);
                        for (Function function : pool.functions()) stack = function.apply(stack, random, blockEntity);
                        if (!stack.isEmpty()) drops.add(stack);
                        break;
                    }
                }
            }
        }
        return drops;
    }

    private record Range(float min, float max) {
        int roll(RandomSource random) {
            return Math.round(min + random.nextFloat() * (max - min));
        }
    }

    private record Condition(Identifier type) {
    }

    private record Pool(Range rolls, List<Entry> entries, List<Function> functions, List<Condition> conditions) {
    }

    private record Entry(Item name, int weight, List<Function> functions) {
        static final Identifier ITEM = Identifier.withDefaultNamespace("item");
        static final MapCodec<Entry> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("name").forGetter(Entry::name),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(Entry::weight),
                FUNCTION.listOf().optionalFieldOf("functions", List.of()).forGetter(Entry::functions),
                CONDITION.listOf().optionalFieldOf("conditions", List.of()).forGetter(entry -> List.of()))
                .apply(i, (name, weight, functions, conditions) -> new Entry(name, weight, functions)));
    }

    private interface Function {
        Identifier type();

        ItemStack apply(ItemStack stack, RandomSource random, @Nullable BlockEntity blockEntity);
    }

    private record SetCount(Range count, boolean add) implements Function {
        static final MapCodec<SetCount> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                NUMBER.fieldOf("count").forGetter(SetCount::count),
                Codec.BOOL.optionalFieldOf("add", false).forGetter(SetCount::add)).apply(i, SetCount::new));

        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace("set_count");
        }

        @Override
        public ItemStack apply(ItemStack stack, RandomSource random, @Nullable BlockEntity blockEntity) {
            int total = count.roll(random) + (add ? stack.getCount() : 0);
            return stack.copyWithCount(Math.clamp(total, 0, stack.getMaxStackSize()));
        }
    }

    /** Copies the block entity's components (all, or the included ones) onto the stack. */
    private record CopyComponents(String source, Optional<List<DataComponentType<?>>> include) implements Function {
        static final MapCodec<CopyComponents> CODEC = RecordCodecBuilder.<CopyComponents>mapCodec(i -> i.group(
                Codec.STRING.fieldOf("source").forGetter(CopyComponents::source),
                BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().listOf().optionalFieldOf("include")
                        .forGetter(CopyComponents::include)).apply(i, CopyComponents::new))
                .validate(f -> f.source.equals("block_entity") ? DataResult.success(f)
                        : DataResult.error(() -> "Unknown component source " + f.source));

        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace("copy_components");
        }

        @Override
        public ItemStack apply(ItemStack stack, RandomSource random, @Nullable BlockEntity blockEntity) {
            if (blockEntity != null) {
                DataComponentMap components = blockEntity.collectComponents();
                for (DataComponentType<?> type : include.orElseGet(() -> List.copyOf(components.keySet()))) {
                    copy(stack, type, components);
                }
            }
            return stack;
        }

        private static <T> void copy(ItemStack stack, DataComponentType<T> type, DataComponentMap from) {
            T value = from.get(type);
            if (value != null) stack.set(type, value);
        }
    }
}
