package prisaro.compat.jade;

import prisaro.client.screen.DfmScreen;
import prisaro.client.screen.GuiThemes;
import prisaro.registry.DfmFluids;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/** Bars at the bottom of the machine box: energy first, then liquid experience when XP is stored. */
enum MachineBarsComponent implements IBlockComponentProvider {
    INSTANCE;

    /** The XP bar fills as {@code log10(1 + stored XP)} over this value, full at about ten thousand XP. */
    private static final double XP_FULL_LOG = 4.0;
    /** Millibuckets of liquid experience per XP point. */
    private static final int MB_PER_XP = 20;

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag data = accessor.getServerData();
        // Without energy data nothing is added, not even the XP bar.
        if (!data.contains("energy")) {
            return;
        }
        long energy = data.getLongOr("energy", 0);
        // A capacity of at least 1 prevents division by zero; the bar clamps any resulting ratio.
        long capacity = Math.max(1, data.getLongOr("capacity", 0));
        // Theme colours come from the machine's position, falling back to the looked-at block.
        BlockPos machine = data.contains("machine_pos")
                ? BlockPos.of(data.getLongOr("machine_pos", 0))
                : accessor.getPosition();
        tooltip.add(MachineBarElement.energy(
                (double) energy / capacity,
                Component.literal(DfmScreen.compact(energy) + " / " + DfmScreen.fe(capacity)),
                GuiThemes.icons(machine),
                GuiThemes.energyTint(machine)));

        if (data.contains("stored_xp")) {
            // Shown in mB rather than levels.
            double xp = data.getDoubleOr("stored_xp", 0);
            // For example, 2.5 XP rounds to 50 mB.
            long millibuckets = Math.round(xp * MB_PER_XP);
            Component text = Component.empty()
                    .append(DfmFluids.LIQUID_EXPERIENCE_TYPE.get().getDescription())
                    .append(String.format(Locale.ROOT, ": %,d mB", millibuckets));
            tooltip.add(MachineBarElement.fluid(
                    DfmFluids.LIQUID_EXPERIENCE.get(),
                    Math.log10(1 + xp) / XP_FULL_LOG,
                    text));
        }
    }

    @Override
    public Identifier getUid() {
        return DfmJadePlugin.UID;
    }
}
