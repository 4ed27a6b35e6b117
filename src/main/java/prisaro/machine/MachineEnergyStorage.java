/*
 * Adapts a DynamicEnergyBuffer to the int-based EnergyStore interface. Energy enters only through
 * receiveEnergy, which forwards to the buffer and runs onChange after a real, non-zero accept. The
 * machine draws energy through consume, which charges the buffer directly and runs onChange.
 */
package prisaro.machine;

import prisaro.machine.math.DynamicEnergyBuffer;
import prisaro.machine.transfer.EnergyStore;

/**
 * Receive-only energy storage over a {@link DynamicEnergyBuffer}; extraction
 * always yields nothing. Stored and maximum values are clamped to int range.
 */
public final class MachineEnergyStorage implements EnergyStore {
    private final DynamicEnergyBuffer buffer;
    private final Runnable onChange;

    public MachineEnergyStorage(DynamicEnergyBuffer buffer, Runnable onChange) {
        this.buffer = buffer;
        this.onChange = onChange;
    }

    public DynamicEnergyBuffer buffer() {
        return buffer;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        long accepted = buffer.receive(toReceive, simulate);
        if (!simulate && accepted > 0) {
            onChange.run();
        }
        return (int) accepted;
    }

    @Override
    public int extractEnergy(int toExtract, boolean simulate) {
        return 0;
    }

    @Override
    public int getEnergyStored() {
        // The buffer works in long values, so large amounts are capped: a buffer holding
        // 3,000,000,000 reports 2,147,483,647.
        return (int) Math.min(Integer.MAX_VALUE, buffer.stored());
    }

    @Override
    public int getMaxEnergyStored() {
        return (int) Math.min(Integer.MAX_VALUE, buffer.capacity());
    }

    @Override
    public boolean canExtract() {
        return false;
    }

    @Override
    public boolean canReceive() {
        return true;
    }

    /** Consumes FE from the buffer; ignores non-positive amounts. */
    public void consume(double fe) {
        // Written as !(fe > 0) so that NaN is rejected as well, which fe <= 0 would let through.
        if (!(fe > 0)) return;
        buffer.charge(fe);
        onChange.run();
    }
}
