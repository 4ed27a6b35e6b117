// Stand-in for AE2's appeng.core.definitions.ItemDefinition (integration API), written from the mod's callers.
package appeng.core.definitions;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** An AE2 item by id, looked up in the item registry (it fails when AE2's items are not registered). */
public final class ItemDefinition {
    private final Identifier id;

    ItemDefinition(Identifier id) {
        this.id = id;
    }

    public Item get() {
        return BuiltInRegistries.ITEM.getValueOrThrow(ResourceKey.create(Registries.ITEM, id));
    }
}
