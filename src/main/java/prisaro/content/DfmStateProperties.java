/*
 * Holds block state properties shared by the mod's blocks: a machine_state enum taking off, idle
 * or active, and a formed boolean.
 */
package prisaro.content;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public final class DfmStateProperties {
    public static final EnumProperty<MachineState> MACHINE_STATE =
            EnumProperty.create("machine_state", MachineState.class);
    public static final BooleanProperty FORMED =
            BooleanProperty.create("formed");

    private DfmStateProperties() {
    }
}
