// Stand-in for Minecraft's net.minecraft.world.item.Item (host API), written from the mod's callers.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** An item type: its registry holder, its default data components and its use callbacks. */
public class Item implements ItemLike {
    public static final Codec<Holder<Item>> CODEC = BuiltInRegistries.ITEM.holderByNameCodec()
            .validate(holder -> holder.value() == Items.AIR
                    ? com.mojang.serialization.DataResult.error(() -> "Item must not be minecraft:air")
                    : com.mojang.serialization.DataResult.success(holder));
    public static final StreamCodec<RegistryFriendlyByteBuf, Holder<Item>> STREAM_CODEC =
            ByteBufCodecs.fromCodec(BuiltInRegistries.ITEM.holderByNameCodec()).cast();
    /** The item a block places, filled as block items are made; Block.asItem reads it through byBlock. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final Holder.Reference<Item> builtInRegistryHolder = BuiltInRegistries.ITEM.createIntrusiveHolder(this);
    private final DataComponentMap components;
    private final ResourceKey<Item> id;
    private final boolean blockDescriptionPrefix;
    private String descriptionId;

    public Item(Properties properties) {
        this.components = properties.buildComponents();
        this.id = properties.id;
        this.blockDescriptionPrefix = properties.blockDescriptionPrefix;
    }

    public static Item byBlock(Block block) {
        return BY_BLOCK.getOrDefault(block, Items.AIR);
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    public DataComponentMap components() {
        return components;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** "item.ns.path", or "block.ns.path" with useBlockDescriptionPrefix, from the item's id. */
    public String getDescriptionId() {
        if (descriptionId == null) {
            // With no id set, this stub falls back to the registry name or "item.unregistered".
            // Minecraft's Item refuses to be built without an id.
            Identifier key = id != null ? id.identifier() : BuiltInRegistries.ITEM.getKey(this);
            descriptionId = key == null ? "item.unregistered" : key.toLanguageKey(blockDescriptionPrefix ? "block" : "item");
        }
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId());
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** What the player looks at within reach, stopping on fluids as the given mode says. */
    protected static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluid) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluid, player));
    }

    @Override
    public String toString() {
        Identifier key = BuiltInRegistries.ITEM.getKey(this);
        return key == null ? super.toString() : key.toString();
    }

    /** Where a tooltip is shown; the stand-in draws none, so it carries nothing. */
    public interface TooltipContext {
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private ResourceKey<Item> id;
        private boolean blockDescriptionPrefix;

        public Properties() {
            // This stub gives defaults only for stack size and rarity. Minecraft's item properties
            // also start with common defaults such as empty lore, no enchantments and a repair
            // cost of zero.
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            return component(DataComponents.MAX_STACK_SIZE, maxStackSize);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties craftRemainder(Item item) {
            // The remainder item is dropped in this stub. Minecraft keeps it as the item left
            // behind when this one is used in crafting.
            return this;
        }

        public Properties cookingFuel(ContextIntProvider burnTime) {
            return this;
        }

        public Properties compostable(ContextIntProvider chance) {
            return this;
        }

        public Properties signText() {
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        @SuppressWarnings("unchecked")
        private DataComponentMap buildComponents() {
            DataComponentMap.Builder builder = DataComponentMap.builder();
            components.forEach((type, value) -> builder.set((DataComponentType<Object>) type, value));
            return builder.build();
        }
    }
}
