// Stand-in for Minecraft's net.minecraft.world.item.CreativeModeTabs (host API), written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/** The vanilla creative tabs mods add to, registered at class init with the vanilla items they hold. */
public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES =
            ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace("tools_and_utilities"));

    static {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, TOOLS_AND_UTILITIES, CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.tools"))
                .icon(() -> new ItemStack(Items.WATER_BUCKET))
                .displayItems((parameters, output) -> {
                    output.accept(Items.BUCKET);
                    output.accept(Items.WATER_BUCKET);
                    output.accept(Items.LAVA_BUCKET);
                    output.accept(Items.MILK_BUCKET);
                })
                .build());
    }

    private CreativeModeTabs() {
    }
}
