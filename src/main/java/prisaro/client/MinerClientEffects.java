package prisaro.client;

import prisaro.client.sound.MachineSounds;
import prisaro.content.CoreFluxOptions;
import prisaro.miner.MinerControllerBlockEntity;
import prisaro.miner.MinerVisualStage;
import prisaro.registry.DfmParticles;
import prisaro.registry.DfmSounds;

import java.lang.ref.WeakReference;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/** Client-side visual effects driven from the miner's tick loop. */
public final class MinerClientEffects {

    /** Spark particles per block in the formation burst. */
    private static final int PARTICLES_PER_BLOCK = 6;

    /** Expected energy motes per tick at rate speed 1; scaled by the rate speed. */
    private static final float MOTE_CHANCE = 0.55f;

    /** Spawn distance range of the motes from the core centre. */
    private static final double MOTE_MIN_DISTANCE = 0.75;
    private static final double MOTE_MAX_DISTANCE = 1.2;
    /** Core centre height above the core block's base. */
    private static final double CORE_CENTER_Y = 0.5625;

    private MinerClientEffects() {}

    /**
     * Per-tick client effects for a miner controller block entity.
     */
    public static void tick(BlockEntity be) {
        runningSound(be);
        coreFlux(be);
    }

    /**
     * Loops the miner's running sound at the core through {@link MachineSounds}, kept playing
     * while the formed miner is processing.
     */
    public static void runningSound(BlockEntity be) {
        // Only a formed controller starts the loop. The supplier decides, over time, whether it
        // keeps playing.
        if (!(be instanceof MinerControllerBlockEntity controller) || !controller.formed()) return;
        WeakReference<MinerControllerBlockEntity> ref = new WeakReference<>(controller);
        MachineSounds.loop(be, DfmSounds.MINER_RUNNING.get(),
                Vec3.atCenterOf(controller.corePos()), () -> {
                    MinerControllerBlockEntity c = ref.get();
                    return c != null && !c.isRemoved() && c.formed() && c.visualStage().processing();
                });
    }

    private static void coreFlux(BlockEntity be) {
        if (!(be instanceof MinerControllerBlockEntity controller) || !controller.formed()
                || be.getLevel() == null) return;

        MinerVisualStage stage = controller.visualStage();
        // No energy motes outside the energy-core stages.
        ParticleType<CoreFluxOptions> fluxType = switch (stage) {
            case ENERGY_CORE_BASIC -> DfmParticles.CORE_FLUX_BASIC.get();
            case ENERGY_CORE_STABILIZED -> DfmParticles.CORE_FLUX_STABILIZED.get();
            default -> null;
        };
        RandomSource random = be.getLevel().getRandom();
        float speed = MinerVisualStage.rateSpeed(controller.rate());
        // Stages other than the two energy-core stages spawn no motes.
        if (fluxType == null) return;

        // Whole motes, plus one more with the probability of the fractional remainder.
        float expected = MOTE_CHANCE * speed;
        // Speed 2 gives expected 1.1: one mote, plus a second with probability 0.1. Speed 1 gives
        // 0.55, so zero or one mote.
        int motes = (int) expected + (random.nextFloat() < (expected - (int) expected) ? 1 : 0);

        for (int i = 0; i < motes; i++) {
            spawnMote(be, controller, fluxType, speed, random);
        }
    }

    /**
     * Spawns one mote at a random point on a shell around the {@linkplain
     * MinerControllerBlockEntity#corePos() core}, moving back towards the core.
     */
    private static void spawnMote(BlockEntity be, MinerControllerBlockEntity controller,
            ParticleType<CoreFluxOptions> fluxType, float speed, RandomSource random) {
        BlockPos core = controller.corePos();
        Vec3 center = new Vec3(core.getX() + 0.5, core.getY() + CORE_CENTER_Y, core.getZ() + 0.5);
        // Uniform direction on the unit sphere.
        double u = random.nextDouble() * 2.0 - 1.0;
        double t = random.nextDouble() * 2.0 * Math.PI;
        // Radius of the horizontal circle at height u, so the direction has unit length.
        double r = Math.sqrt(1.0 - u * u);
        double dist = MOTE_MIN_DISTANCE + random.nextDouble() * (MOTE_MAX_DISTANCE - MOTE_MIN_DISTANCE);
        Vec3 offset = new Vec3(r * Math.cos(t), u, r * Math.sin(t)).scale(dist);
        // The velocity is the negated offset, so its length equals dist, 0.75 to 1.2.
        Vec3 start = center.add(offset);
        // Velocity points straight back at the core.
        be.getLevel().addParticle(new CoreFluxOptions(fluxType, speed), start.x, start.y, start.z,
                -offset.x, -offset.y, -offset.z);
    }

    /**
     * A short electric-spark burst on the faces of each given block. Client-only.
     */
    public static void formationBurst(List<BlockPos> positions) {
        ClientLevel level = Minecraft.getInstance().level;
        // No level loaded, so no burst.
        if (level == null) return;
        RandomSource random = level.getRandom();
        for (BlockPos pos : positions) {
            for (int i = 0; i < PARTICLES_PER_BLOCK; i++) {
                double x = pos.getX() + random.nextDouble();
                double y = pos.getY() + random.nextDouble();
                double z = pos.getZ() + random.nextDouble();
                // Pin one coordinate to a face of the unit cube.
                switch (random.nextInt(3)) {
                    case 0 -> x = pos.getX() + (random.nextBoolean() ? 0.0 : 1.0);
                    case 1 -> y = pos.getY() + (random.nextBoolean() ? 0.0 : 1.0);
                    default -> z = pos.getZ() + (random.nextBoolean() ? 0.0 : 1.0);
                }
                // Sparks drift slightly upward.
                level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z, 0.0, 0.02, 0.0);
            }
        }
    }
}
