// Stand-in for AE2's appeng.blockentity.networking.CableBusBlockEntity (the block holding cables and parts), written for the stand-in AE2 content.
package appeng.blockentity.networking;

import appeng.api.networking.IGridNode;
import appeng.api.parts.IFacadeContainer;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A cable bus: a centre part (the cable) and one part per side, no facades. Its one grid node joins the parts: it
 * connects through every side where the bus holds a part, or through all sides once it holds a cable. Its parts are
 * saved and sent to the client as their items, by place ({@value #CABLE} for the centre, else the side).
 */
public class CableBusBlockEntity extends NetworkedBlockEntity implements IPartHost {
    private static final String CABLE = "cable";
    private static final Codec<Map<String, Item>> PARTS_CODEC = Codec.unboundedMap(Codec.STRING, BuiltInRegistries.ITEM.byNameCodec());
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
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        return part;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        Map<String, Item> items = new HashMap<>();
        parts.forEach((side, part) -> items.put(side == null ? CABLE : side.name(), part.getPartItem().asItem()));
        output.store("parts", PARTS_CODEC, items);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        parts.clear();
        input.read("parts", PARTS_CODEC).orElse(Map.of()).forEach((side, item) ->
                parts.put(CABLE.equals(side) ? null : Direction.valueOf(side), ((IPartItem<?>) item).createPart()));
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public @Nullable IGridNode getGridNode(Direction dir) {
        return parts.containsKey(null) || parts.containsKey(dir) ? super.getGridNode(dir) : null;
    }
}
