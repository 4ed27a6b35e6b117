/*
 * Picks one stable item from an item tag. Members in the minecraft namespace rank first, then
 * prisaro, then all others, with ties broken by the full identifier string.
 */
package prisaro.recipe;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** Resolves an item tag to one stable member. */
public final class CanonicalItems {
    /**
     * For members aaa:tin and prisaro:tin, prisaro:tin wins because rank 1 beats rank 2, even
     * though aaa sorts earlier as a string.
     */
    private static final Comparator<Identifier> ORDER = Comparator
            .<Identifier>comparingInt(id -> switch (id.getNamespace()) {
                case "minecraft" -> 0;
                case "prisaro" -> 1;
                default -> 2;
            })
            .thenComparing(Identifier::toString);

    private CanonicalItems() {}

    public static Optional<Item> first(TagKey<Item> tag) {
        // Empty when the tag is not bound in the item registry or has no members.
        return BuiltInRegistries.ITEM.get(tag)
                .stream()
                .flatMap(HolderSet.Named::stream)
                .map(Holder::value)
                .min(Comparator.comparing(BuiltInRegistries.ITEM::getKey, ORDER));
    }
}
