// Stand-in for NeoForge's net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent (host API), written from the mod's callers.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once per creative tab with the tab's entries, which listeners may extend. */
public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    public record Entry(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
    }

    private final ResourceKey<CreativeModeTab> tabKey;
    private final CreativeModeTab.ItemDisplayParameters parameters;
    private final List<Entry> entries;

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey, CreativeModeTab.ItemDisplayParameters parameters,
            List<Entry> entries) {
        this.tabKey = tabKey;
        this.parameters = parameters;
        this.entries = new ArrayList<>(entries);
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public CreativeModeTab.ItemDisplayParameters getParameters() {
        return parameters;
    }

    /** Puts {@code stack} right after the entry equal to {@code existing} (item and components). */
    public void insertAfter(ItemStack existing, ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        for (int i = 0; i < entries.size(); i++) {
            if (ItemStack.isSameItemSameComponents(entries.get(i).stack(), existing)) {
                entries.add(i + 1, new Entry(stack, visibility));
                return;
            }
        }
        throw new IllegalArgumentException("Not in tab " + tabKey + ": " + existing);
    }

    public List<Entry> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
