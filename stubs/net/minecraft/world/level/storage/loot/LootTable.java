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

import com.google.gson.JsonElement;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/**
 * A loot table in the data-pack JSON shape ({@code data/<ns>/loot_table/**.json}), the part the
 * data uses: pools rolled a number of times, weighted item and alternatives entries, the
 * {@code set_count} and {@code copy_components} (from the block entity) functions, and the
 * {@code survives_explosion}, {@code block_state_property}, {@code match_tool} and {@code any_of}
 * conditions on pools, entries and functions. EMPTY stands for a key with no table.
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
            // Only a constant or a uniform range with plain number bounds decodes here. The game
            // also takes other number providers, such as binomial or score, and accepts providers
            // nested as the uniform bounds.
            DataResult<Number> constant = ops.getNumberValue(input);
            return constant.isError() ? UNIFORM.parse(ops, input)
                    : constant.map(n -> new Range(n.floatValue(), n.floatValue()));
        }
    };
    private static final Codec<Range> UNIFORM = RecordCodecBuilder.create(i -> i.group(
            Codec.FLOAT.fieldOf("min").forGetter(Range::min),
            Codec.FLOAT.fieldOf("max").forGetter(Range::max)).apply(i, Range::new));
    /**
     * The game looks up condition, function and entry types in registries. Here only the listed
     * types decode, and any other type throws IllegalArgumentException rather than giving a decode
     * error.
     */
    private static final Codec<Condition> CONDITION = Codec.recursive("condition", self -> Identifier.CODEC.dispatch("condition",
            Condition::type, type -> switch (type.toString()) {
                // Blocks here are broken, never blown up, so they always survive the explosion.
                case "minecraft:survives_explosion" -> MapCodec.unit(new SurvivesExplosion());
                case "minecraft:block_state_property" -> BlockStateProperty.CODEC;
                case "minecraft:match_tool" -> MatchTool.CODEC;
                case "minecraft:any_of" -> self.listOf().fieldOf("terms").xmap(AnyOf::new, AnyOf::terms);
                default -> throw new IllegalArgumentException("Unknown loot condition " + type);
            }));
    private static final Codec<Function> FUNCTION = Identifier.CODEC.dispatch("function", Function::type,
            type -> switch (type.toString()) {
                case "minecraft:set_count" -> SetCount.CODEC;
                case "minecraft:copy_components" -> CopyComponents.CODEC;
                default -> throw new IllegalArgumentException("Unknown loot function " + type);
            });
    private static final Codec<Entry> ENTRY = Codec.recursive("entry", self -> Identifier.CODEC.dispatch("type", Entry::type,
            type -> switch (type.toString()) {
                case "minecraft:item" -> ItemEntry.CODEC;
                case "minecraft:alternatives" -> RecordCodecBuilder.<Alternatives>mapCodec(i -> i.group(
                        self.listOf().fieldOf("children").forGetter(Alternatives::children),
                        CONDITION.listOf().optionalFieldOf("conditions", List.of()).forGetter(Alternatives::conditions))
                        .apply(i, Alternatives::new));
                default -> throw new IllegalArgumentException("Unknown loot entry type " + type);
            }));
    private static final Codec<Pool> POOL = RecordCodecBuilder.create(i -> i.group(
            NUMBER.fieldOf("rolls").forGetter(Pool::rolls),
            ENTRY.listOf().fieldOf("entries").forGetter(Pool::entries),
            FUNCTION.listOf().optionalFieldOf("functions", List.of()).forGetter(Pool::functions),
            CONDITION.listOf().optionalFieldOf("conditions", List.of()).forGetter(Pool::conditions)).apply(i, Pool::new));
    /**
     * Only "pools" is read. The game's table-level "type", "functions" and "random_sequence"
     * fields are ignored.
     */
    public static final Codec<LootTable> CODEC = RecordCodecBuilder.create(i -> i.group(
            POOL.listOf().optionalFieldOf("pools", List.of()).forGetter(table -> table.pools)).apply(i, LootTable::new));

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    /**
     * Rolls the table for a broken block: its state, its block entity (if any) the functions may copy
     * from, and the tool it was broken with.
     */
    public List<ItemStack> getRandomItems(RandomSource random, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        Context context = new Context(random, state, blockEntity, tool);
        List<ItemStack> drops = new ArrayList<>();
        for (Pool pool : pools) {
            if (!context.all(pool.conditions())) continue;
            // The roll count leaves out "bonus_rolls" and luck, which the game adds.
            for (int roll = pool.rolls().roll(random); roll > 0; roll--) {
                // Entries whose conditions fail are left out of the weighted pick.
                List<ItemEntry> chosen = new ArrayList<>();
                pool.entries().forEach(entry -> entry.expand(context, chosen));
                int pick = random.nextInt(Math.max(1, chosen.stream().mapToInt(ItemEntry::weight).sum()));
                for (ItemEntry entry : chosen) {
                    if ((pick -= entry.weight()) < 0) {
                        ItemStack stack = new ItemStack(entry.name());
                        for (Function function : entry.functions()) stack = context.apply(function, stack);
                        for (Function function : pool.functions()) stack = context.apply(function, stack);
                        if (!stack.isEmpty()) drops.add(stack);
                        break;
                    }
                }
            }
        }
        return drops;
    }

    private record Context(RandomSource random, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        boolean all(List<Condition> conditions) {
            return conditions.stream().allMatch(condition -> condition.test(this));
        }

        ItemStack apply(Function function, ItemStack stack) {
            return all(function.conditions()) ? function.apply(stack, random, blockEntity) : stack;
        }
    }

    private record Range(float min, float max) {
        int roll(RandomSource random) {
            // The game's uniform provider draws an integer evenly from min to max inclusive.
            // Rounding a float here gives the two ends half weight: with min 1 and max 3 it yields
            // 1 a quarter of the time, 2 half the time and 3 a quarter of the time.
            return Math.round(min + random.nextFloat() * (max - min));
        }
    }

    private interface Condition {
        Identifier type();

        boolean test(Context context);
    }

    private record SurvivesExplosion() implements Condition {
        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace("survives_explosion");
        }

        @Override
        public boolean test(Context context) {
            return true;
        }
    }

    /** The broken block is this block, with these property values (by their serialized names). */
    private record BlockStateProperty(Block block, Map<String, String> properties) implements Condition {
        /**
         * Property values match only as exact strings. The game's state predicate also accepts
         * {"min", "max"} ranges, which fail to decode here.
         */
        static final MapCodec<BlockStateProperty> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BuiltInRegistries.BLOCK.byNameCodec().fieldOf("block").forGetter(BlockStateProperty::block),
                Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("properties", Map.of())
                        .forGetter(BlockStateProperty::properties)).apply(i, BlockStateProperty::new));

        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace("block_state_property");
        }

        @Override
        public boolean test(Context context) {
            return context.state().is(block) && properties.entrySet().stream().allMatch(entry -> {
                Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
                return property != null && name(property, context.state()).equals(entry.getValue());
            });
        }

        private static <T extends Comparable<T>> String name(Property<T> property, BlockState state) {
            return property.getName(state.getValue(property));
        }
    }

    /**
     * The tool is one of the items, and has each component named under "predicates" (this host
     * checks that the component is there, not its value).
     */
    private record MatchTool(Optional<Ingredient> items, Map<Identifier, JsonElement> components) implements Condition {
        /**
         * Only "items" and "predicates" are read. The game's "count" bound and its exact
         * "components" match are ignored.
         */
        private static final MapCodec<MatchTool> PREDICATE = RecordCodecBuilder.mapCodec(i -> i.group(
                Ingredient.CODEC.optionalFieldOf("items").forGetter(MatchTool::items),
                Codec.unboundedMap(Identifier.CODEC, ExtraCodecs.JSON).optionalFieldOf("predicates", Map.of())
                        .forGetter(MatchTool::components)).apply(i, MatchTool::new));
        static final MapCodec<MatchTool> CODEC = PREDICATE.codec().fieldOf("predicate");

        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace("match_tool");
        }

        @Override
        public boolean test(Context context) {
            return items.map(ingredient -> ingredient.test(context.tool())).orElse(true)
                    && components.keySet().stream().allMatch(id -> BuiltInRegistries.DATA_COMPONENT_TYPE.getOptional(id)
                            .map(context.tool()::has).orElse(false));
        }
    }

    private record AnyOf(List<Condition> terms) implements Condition {
        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace("any_of");
        }

        @Override
        public boolean test(Context context) {
            return terms.stream().anyMatch(term -> term.test(context));
        }
    }

    private record Pool(Range rolls, List<Entry> entries, List<Function> functions, List<Condition> conditions) {
    }

    private interface Entry {
        Identifier type();

        /** Adds the item entries this entry gives when its conditions hold. */
        void expand(Context context, List<ItemEntry> out);
    }

    private record ItemEntry(Item name, int weight, List<Function> functions, List<Condition> conditions) implements Entry {
        /**
         * The game's "quality" field, which scales an entry's weight by luck, is ignored.
         */
        static final MapCodec<ItemEntry> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("name").forGetter(ItemEntry::name),
                Codec.INT.optionalFieldOf("weight", 1).forGetter(ItemEntry::weight),
                FUNCTION.listOf().optionalFieldOf("functions", List.of()).forGetter(ItemEntry::functions),
                CONDITION.listOf().optionalFieldOf("conditions", List.of()).forGetter(ItemEntry::conditions))
                .apply(i, ItemEntry::new));

        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace("item");
        }

        @Override
        public void expand(Context context, List<ItemEntry> out) {
            if (context.all(conditions)) out.add(this);
        }
    }

    /** The first child whose conditions hold. */
    private record Alternatives(List<Entry> children, List<Condition> conditions) implements Entry {
        @Override
        public Identifier type() {
            return Identifier.withDefaultNamespace("alternatives");
        }

        @Override
        public void expand(Context context, List<ItemEntry> out) {
            if (!context.all(conditions)) return;
            for (Entry child : children) {
                int before = out.size();
                child.expand(context, out);
                if (out.size() > before) return;
            }
        }
    }

    private interface Function {
        Identifier type();

        List<Condition> conditions();

        ItemStack apply(ItemStack stack, RandomSource random, @Nullable BlockEntity blockEntity);
    }

    private record SetCount(Range count, boolean add, List<Condition> conditions) implements Function {
        static final MapCodec<SetCount> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                NUMBER.fieldOf("count").forGetter(SetCount::count),
                Codec.BOOL.optionalFieldOf("add", false).forGetter(SetCount::add),
                CONDITION.listOf().optionalFieldOf("conditions", List.of()).forGetter(SetCount::conditions))
                .apply(i, SetCount::new));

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
    private record CopyComponents(String source, Optional<List<DataComponentType<?>>> include, List<Condition> conditions)
            implements Function {
        /**
         * An "exclude" list, which the game takes out of the copy, is ignored, so everything
         * allowed by "include" is copied.
         */
        static final MapCodec<CopyComponents> CODEC = RecordCodecBuilder.<CopyComponents>mapCodec(i -> i.group(
                Codec.STRING.fieldOf("source").forGetter(CopyComponents::source),
                BuiltInRegistries.DATA_COMPONENT_TYPE.byNameCodec().listOf().optionalFieldOf("include")
                        .forGetter(CopyComponents::include),
                CONDITION.listOf().optionalFieldOf("conditions", List.of()).forGetter(CopyComponents::conditions))
                .apply(i, CopyComponents::new))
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
