package prisaro.machine.transfer;

/**
 * The subset of energy storage behaviour machines use.
 */
public interface EnergyStore {

    /**
     * Returns the amount accepted. When simulate is true nothing is stored, and Transfer relies on
     * that to size the real call.
     */
    int receiveEnergy(int maxReceive, boolean simulate);

    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
