// Stand-in for Minecraft's net.minecraft.world.item.EnderEyeItem (host API), written from the mod's callers.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * An eye of ender. Thrown toward the nearest stronghold (SUCCESS_SERVER); the stand-in worlds
 * generate no strongholds, so on the server there is never one to throw toward.
 */
public class EnderEyeItem extends Item {
    public EnderEyeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return level.isClientSide() ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
}
