package prisaro.content;

import prisaro.machine.ClientHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** The Guide Book: using it opens the guide screen. */
public class GuideBookItem extends Item {
    public GuideBookItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The guide is a client screen; the client hook plays the opening animation and shows it.
        if (level.isClientSide()) {
            ClientHooks.openGuide.run();
        }
        return InteractionResult.SUCCESS;
    }
}
