package prisaro.content;

import prisaro.advancement.DfmAdvancements;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.EnderEyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The Reinforced Ender Eye: an eye of ender that follows Pure Steel in the progression and goes
 * into the Guide Book recipe. Throwing it toward a stronghold emits the
 * {@code reinforced_eye_used} advancement event.
 */
public class ReinforcedEnderEyeItem extends EnderEyeItem {
    public ReinforcedEnderEyeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        InteractionResult result = super.use(level, player, hand);
        // SUCCESS_SERVER is the result of an eye actually thrown toward a stronghold; a click on
        // a portal frame or a world without a stronghold gives another result.
        if (result == InteractionResult.SUCCESS_SERVER && player instanceof ServerPlayer serverPlayer) {
            DfmAdvancements.award(serverPlayer, DfmAdvancements.REINFORCED_EYE_USED);
        }
        return result;
    }
}
