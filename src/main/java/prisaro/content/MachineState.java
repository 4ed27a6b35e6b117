/*
 * Three machine states, each serialized under its lower-case name, which is the value stored in
 * the machine_state block state property.
 */
package prisaro.content;

import net.minecraft.util.StringRepresentable;

public enum MachineState implements StringRepresentable {
    OFF("off"),
    IDLE("idle"),
    ACTIVE("active");

    private final String name;

    MachineState(String name) {
        this.name = name;
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
