package prisaro.client.render;

import com.mojang.serialization.MapCodec;

import prisaro.PrisaRo;
import prisaro.client.screen.GuiThemes;
import prisaro.content.DfmStateProperties;
import prisaro.content.MachineState;
import prisaro.machine.AbstractMachineBlockEntity;
import prisaro.registry.DfmBlocks;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.color.item.ItemTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;

import org.jspecify.annotations.Nullable;

/**
 * Tints the machines' blocks and the themed item models in the terminal theme
 * colour.
 *
 * <p>Theme changes re-tint the machines seen by the renderer by marking their
 * blocks dirty.
 */
public final class TerminalTint {
    private TerminalTint() {}

    /** Opaque white: leaves the tinted layer unchanged. */
    public static final int WHITE = 0xFFFFFFFF;

    /** The opaque theme colour of the terminal at {@code pos}. */
    public static int at(BlockPos pos) {
        // Forces the alpha byte to opaque, so an RGB such as 0x3A7FCC becomes 0xFF3A7FCC.
        return 0xFF000000 | GuiThemes.terminalRgb(pos);
    }

    /** The opaque colour of the global theme. */
    public static int global() {
        return 0xFF000000 | GuiThemes.globalTerminalRgb();
    }

    /**
     * Machines that are off, and states without the machine-state property, stay white. Any other
     * state takes the theme of the terminal at its own position.
     */
    static int machine(BlockState state, BlockPos pos) {
        return state.hasProperty(DfmStateProperties.MACHINE_STATE)
                        && state.getValue(DfmStateProperties.MACHINE_STATE) != MachineState.OFF
                ? at(pos) : WHITE;
    }

    /** Re-tint one block. Does nothing without a loaded level. */
    public static void refresh(BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        // A one-block box: the minimum and maximum corners are the same position.
        mc.levelExtractor.setBlocksDirty(pos.getX(), pos.getY(), pos.getZ(),
                pos.getX(), pos.getY(), pos.getZ());
    }

    /** Positions of the block entities seen by the renderer, re-tinted on theme changes. */
    private static final Set<BlockPos> SEEN = ConcurrentHashMap.newKeySet();

    /** Records a block entity's position for {@link #refreshAll()}. */
    public static void seen(BlockEntity be) {
        // Stored as an immutable copy, because a mutable position changed after insertion would
        // corrupt the set's hashing.
        SEEN.add(be.getBlockPos().immutable());
    }

    /** Re-tint every machine in the world; a theme changed. */
    public static void refreshAll() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            // With no level loaded, the recorded positions are dropped.
            SEEN.clear();
            return;
        }
        // Prune positions that were never machines, or loaded again as something else.
        SEEN.removeIf(pos -> !(mc.level.getBlockEntity(pos) instanceof AbstractMachineBlockEntity));
        SEEN.forEach(TerminalTint::refresh);
    }

    public static void registerBlocks(RegisterColorHandlersEvent.BlockTintSources event) {
        event.register(List.of(new MachineSource()),
                DfmBlocks.MECHANICAL_CRUSHER.get(), DfmBlocks.ELECTRIC_FURNACE.get());
    }

    public static void registerItems(RegisterColorHandlersEvent.ItemTintSources event) {
        // Registered under the "theme" id, which item models use to refer to this tint source.
        event.register(PrisaRo.id("theme"), ItemTheme.MAP_CODEC);
    }

    /**
     * Tints the machine body with the theme colour unless the machine is off;
     * off machines stay white.
     */
    private static final class MachineSource implements BlockTintSource {
        @Override
        public int color(BlockState state) {
            // With no position there is no terminal to look up, so machines that are not off take
            // the global theme.
            return state.hasProperty(DfmStateProperties.MACHINE_STATE)
                    && state.getValue(DfmStateProperties.MACHINE_STATE) != MachineState.OFF ? global() : WHITE;
        }

        @Override
        public int colorInWorld(BlockState state, BlockAndTintGetter level, BlockPos pos) {
            return machine(state, pos);
        }

        @Override
        public Set<Property<?>> relevantProperties() {
            // The tint depends only on MACHINE_STATE, so only changes to that property need a new
            // tint.
            return Set.of(DfmStateProperties.MACHINE_STATE);
        }
    }

    /** Item tint in the global theme colour. */
    public record ItemTheme() implements ItemTintSource {
        /**
         * The record has no fields, so the unit codec stores no data and always yields this one
         * instance.
         */
        public static final MapCodec<ItemTheme> MAP_CODEC = MapCodec.unit(new ItemTheme());
        @Override
        public int calculate(ItemStack stack, @Nullable ClientLevel level, @Nullable LivingEntity owner) {
            return global();
        }

        @Override
        public MapCodec<ItemTheme> type() {
            return MAP_CODEC;
        }
    }

}
