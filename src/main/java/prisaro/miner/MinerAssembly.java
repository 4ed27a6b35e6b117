package prisaro.miner;

import prisaro.network.MinerAssemblyPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Builds the miner structure around a terminal from blocks in the player's inventory, one part at a time.
 * {@link #toggleHighlight} shows the parts that are still missing.
 */
public final class MinerAssembly {
    /**
     * Static helpers only; the per-player highlight state lives in SHOWN.
     */
    private MinerAssembly() {}

    /** The slots whose block is absent from the world, bottom layer first so the build grows upward. */
    public static List<MinerStructure.Member> missing(ServerLevel level, BlockPos terminal) {
        // A terminal without a horizontal facing yields an empty list. placeNext then returns null
        // and toggleHighlight sends an empty highlight.
        BlockState terminalState = level.getBlockState(terminal);
        if (!terminalState.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            return List.of();
        }

        MinerStructure layout =
                MinerStructure.layout(terminal, terminalState.getValue(BlockStateProperties.HORIZONTAL_FACING));
        List<MinerStructure.Member> missing = new ArrayList<>();
        for (MinerStructure.Member member : layout.members()) {
            // Slots in unloaded chunks are skipped, so they never count as missing.
            if (level.isLoaded(member.pos()) && !level.getBlockState(member.pos()).is(MinerStructure.blockFor(member.slot().part()))) {
                missing.add(member);
            }
        }
        // List.sort is stable, so slots on the same layer keep the order of layout.members().
        missing.sort(Comparator.comparingInt(m -> m.pos().getY()));
        return missing;
    }

    /**
     * Places the first missing part that can be placed, consuming it from the player's inventory the way using the
     * item on a block would. Returns a chat message describing the outcome, or null when nothing is missing.
     */
    public static Component placeNext(ServerLevel level, BlockPos terminal, Player player) {
        // Only slots missing at call time are considered. Replaceability and inventory are checked
        // per slot below.
        List<MinerStructure.Member> missing = missing(level, terminal);
        if (missing.isEmpty()) {
            return null;
        }

        // Walk the missing slots in order; the first ones may be blocked or lack the needed item.
        MinerStructure.Member placed = null;
        MinerStructure.Member lacking = null;
        MinerStructure.Member occupied = null;
        for (MinerStructure.Member member : missing) {
            // A wrong block that cannot be replaced blocks the slot. Only the first such slot is
            // kept for the message.
            if (!level.getBlockState(member.pos()).canBeReplaced()) {
                occupied = occupied == null ? member : occupied;
                continue;
            }

            Item item = MinerStructure.blockFor(member.slot().part()).asItem();
            ItemStack stack = find(player.getInventory(), item);
            if (stack.isEmpty()) {
                // Players with infinite materials get a fresh stack, so nothing is taken from
                // their inventory.
                if (!player.hasInfiniteMaterials()) {
                    lacking = lacking == null ? member : lacking;
                    continue;
                }
                // The throwaway stack still goes through useOn below, so normal placement rules
                // apply.
                stack = new ItemStack(item);
            }

            // Place by using the item on the target position, as the player would.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(member.pos()), Direction.UP, member.pos(), false);
            // If the use does not consume the action, the next missing slot is tried instead of
            // giving up.
            if (stack.useOn(new BlockPlaceContext(level, player, InteractionHand.MAIN_HAND, stack, hit)).consumesAction()) {
                placed = member;
                break;
            }
        }

        // Recomputed after placing, so the count shown excludes the block just placed.
        List<MinerStructure.Member> left = missing(level, terminal);
        if (placed != null) {
            return Component.translatable(
                    "message.prisaro.assembly.placed",
                    partName(placed),
                    left.size());
        }
        // Message priority: placed, then lacking item, then occupied, then a generic incomplete
        // message.
        if (lacking != null) {
            return Component.translatable("message.prisaro.assembly.lacking", partName(lacking), left.size());
        }

        // Neither placed nor lacking nor occupied means every attempted use failed. The first
        // missing slot is reported with its coordinates.
        MinerStructure.Member first = occupied != null ? occupied : missing.getFirst();
        String key = occupied != null
                ? "message.prisaro.assembly.occupied"
                : "message.prisaro.structure_incomplete";
        return Component.translatable(
                key,
                partName(first),
                first.pos().getX(),
                first.pos().getY(),
                first.pos().getZ());
    }

    /** Sends the given missing slots to the player for highlighting, or clears them when none remain. */
    public static void highlight(ServerPlayer player, BlockPos terminal, List<MinerStructure.Member> missing) {
        List<MinerAssemblyPayload.Entry> entries = new ArrayList<>(missing.size());
        for (MinerStructure.Member member : missing) {
            // The part is sent as its enum ordinal, so reordering the part enum changes what the
            // client receives.
            entries.add(new MinerAssemblyPayload.Entry(member.pos(), member.slot().part().ordinal()));
        }

        // An empty list forgets the shown terminal but still sends a payload, so the client clears
        // its highlight too.
        if (entries.isEmpty()) {
            SHOWN.remove(player.getUUID());
        } else {
            SHOWN.put(player.getUUID(), terminal.immutable());
        }
        PacketDistributor.sendToPlayer(player, new MinerAssemblyPayload(terminal, entries), new CustomPacketPayload[0]);
    }

    /** Shows the assembly for {@code terminal}, or hides it when it is already shown. */
    public static void toggleHighlight(ServerPlayer player, BlockPos terminal) {
        // Toggling only hides when this same terminal is shown. A different terminal replaces the
        // current highlight.
        boolean shown = terminal.equals(SHOWN.get(player.getUUID()));
        highlight(player, terminal, shown ? List.of() : missing(player.level(), terminal));
    }

    /**
     * One shown terminal per player. An entry is removed only when a highlight with no entries is
     * sent.
     */
    private static final Map<UUID, BlockPos> SHOWN = new ConcurrentHashMap<>();

    private static Component partName(MinerStructure.Member member) {
        return Component.translatable(MinerStructure.blockFor(member.slot().part()).getDescriptionId());
    }

    // The item could sit in the hand, in the offhand, or anywhere in the rest of the inventory.
    private static ItemStack find(Inventory inventory, Item item) {
        // Returns the inventory's own stack, so placing from it shrinks the player's items. Search
        // order is selected slot, slot 40, then the rest.
        if (inventory.getSelectedItem().is(item)) {
            return inventory.getSelectedItem();
        }
        if (inventory.getItem(Inventory.SLOT_OFFHAND).is(item)) {
            return inventory.getItem(Inventory.SLOT_OFFHAND);
        }
        for (ItemStack stack : inventory.getNonEquipmentItems()) {
            if (stack.is(item)) {
                return stack;
            }
        }
        // EMPTY means not found; placeNext treats it via isEmpty().
        return ItemStack.EMPTY;
    }
}
