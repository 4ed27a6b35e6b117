// Stand-in for AE2's appeng.blockentity.networking.CableBusBlockEntity (the block holding cables and parts), written for the stand-in AE2 content.
package appeng.blockentity.networking;

import appeng.api.networking.IGridNode;
import appeng.api.parts.IFacadeContainer;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A cable bus: a centre part (the cable) and one part per side, no facades. Its one grid node joins the parts: it
 * connects through every side where the bus holds a part, or through all sides once it holds a cable.
 */
public class CableBusBlockEntity extends NetworkedBlockEntity implements IPartHost {
    private final Map<@Nullable Direction, IPart> parts = new HashMap<>();

    public CableBusBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public @Nullable IPart getPart(@Nullable Direction side) {
        return parts.get(side);
    }

    @Override
    public IFacadeContainer getFacadeContainer() {
        return side -> null;
    }

    /** A side part needs the centre cable to sit on; each place holds one part. */
    @Override
    public @Nullable IPart addPart(IPartItem<?> partItem, @Nullable Direction side, @Nullable Player player) {
        if (parts.containsKey(side) || side != null && !parts.containsKey(null)) return null;
        IPart part = partItem.createPart();
        parts.put(side, part);
        setChanged();
        return part;
    }

    @Override
    public @Nullable IGridNode getGridNode(Direction dir) {
        return parts.containsKey(null) || parts.containsKey(dir) ? super.getGridNode(dir) : null;
    }
}
