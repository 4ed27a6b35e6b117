// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState (host API), written from the mod's callers.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class BlockState extends BlockBehaviour.BlockStateBase {
    /** {"Name": block id, "Properties": {name: value}}; unknown properties or values keep the default. */
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.BLOCK.byNameCodec().fieldOf("Name").forGetter(BlockState::getBlock),
            Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of())
                    .forGetter(BlockState::propertyNames)
    ).apply(instance, BlockState::fromNames));

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected BlockState asState() {
        return this;
    }

    private Map<String, String> propertyNames() {
        Map<String, String> names = new LinkedHashMap<>();
        getValues().forEach((property, value) -> names.put(property.getName(), StateHolder.name(property, value)));
        return names;
    }

    private static BlockState fromNames(Block block, Map<String, String> names) {
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> entry : names.entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
            if (property != null) {
                state = withNamed(state, property, entry.getValue());
            }
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withNamed(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(value -> state.setValue(property, value)).orElse(state);
    }
}
