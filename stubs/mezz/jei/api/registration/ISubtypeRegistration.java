// Stand-in for JEI's mezz.jei.api.registration.ISubtypeRegistration (integration API), written from the mod's callers.
package mezz.jei.api.registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Keeps which data components make stacks of an item distinct JEI ingredients. */
public final class ISubtypeRegistration {
    private final Map<Item, List<DataComponentType<?>>> components = new HashMap<>();

    public void registerFromDataComponentTypes(Item item, DataComponentType<?>... types) {
        components.computeIfAbsent(item, i -> new ArrayList<>()).addAll(List.of(types));
    }

    /** The subtype of a stack: the values of its item's registered components (empty when none are registered). */
    public List<Object> getSubtype(ItemStack stack) {
        List<Object> subtype = new ArrayList<>();
        for (DataComponentType<?> type : components.getOrDefault(stack.getItem(), List.of())) {
            subtype.add(stack.get(type));
        }
        return subtype;
    }
}
