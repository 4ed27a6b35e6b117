/*
 * Adds a datapack-driven map that gives items a matter value and an optional list of dimensions
 * where that value applies. The map is synced to clients, and the false flag means a client may
 * join without it. register must receive the data map registration event so the type exists before
 * datapacks load entries for it.
 */
package prisaro.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import prisaro.PrisaRo;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.datamaps.DataMapType;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

public final class DfmDataMaps {
    public static final DataMapType<Item, MatterValue> MATTER_VALUE = DataMapType
            .builder(PrisaRo.id("matter_value"), Registries.ITEM, MatterValue.CODEC)
            .synced(MatterValue.CODEC, false)
            .build();

    public static void register(RegisterDataMapTypesEvent event) {
        event.register(MATTER_VALUE);
    }

    /**
     * @param units      units rounded from dm·10 (datapack dm accepted at 0.1 resolution)
     * @param dimensions accepted dimensions; empty == every dimension
     */
    public record MatterValue(int units, List<ResourceKey<Level>> dimensions) {
        /**
         * Reads "dm" as a double from 0 to 5000 and stores Math.round(dm * 10) as units. For
         * example, dm 1.26 becomes 12.6, then 13 units, which writes back as 1.3. The largest
         * value, 5000, gives 50000 units.
         */
        public static final Codec<MatterValue> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.doubleRange(0, 5000).fieldOf("dm").forGetter(v -> v.units / 10.0),
                ResourceKey.codec(Registries.DIMENSION).listOf()
                        .optionalFieldOf("dimensions", List.of()).forGetter(MatterValue::dimensions)
        ).apply(i, (dm, dims) -> new MatterValue((int) Math.round(dm * 10), dims)));

        /**
         * An empty list accepts every dimension. Otherwise only the listed keys match.
         */
        public boolean acceptedIn(ResourceKey<Level> dimension) {
            return dimensions.isEmpty() || dimensions.contains(dimension);
        }
    }

    private DfmDataMaps() {
    }
}
