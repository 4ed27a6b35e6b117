/*
 * Drives a client particle from its spawn point toward a target offset, recomputing its position
 * each tick from the stored start rather than adding up motion. The provider's dx/dy/dz are taken
 * as the offset to the core, not as a velocity. The option's speed divides the lifetime, so faster
 * options mean shorter trips. As it travels, the particle fades in, accelerates and shrinks.
 */
package prisaro.client.particle;

import prisaro.content.CoreFluxOptions;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;

public class CoreFluxParticle extends SingleQuadParticle {

    private final double startX;
    private final double startY;
    private final double startZ;
    private final double toCoreX;
    private final double toCoreY;
    private final double toCoreZ;
    private final float baseSize;

    CoreFluxParticle(ClientLevel level, double x, double y, double z,
                     double toCoreX, double toCoreY, double toCoreZ,
                     float speed, float red, float green, float blue, SpriteSet sprites) {
        super(level, x, y, z, sprites.get(level.getRandom()));
        this.startX = x;
        this.startY = y;
        this.startZ = z;
        this.toCoreX = toCoreX;
        this.toCoreY = toCoreY;
        this.toCoreZ = toCoreZ;
        // The base life is 28..41 ticks divided by speed, with speed floored at 0.1 and the result
        // at 8. For example, speed 2 with a roll of 10 gives 38/2 = 19 ticks; speed 10 gives about
        // 4, which is raised to 8.
        this.lifetime = Math.max(8, Math.round((28 + this.random.nextInt(14)) / Math.max(0.1F, speed)));
        this.baseSize = 0.035F + this.random.nextFloat() * 0.03F;
        this.quadSize = this.baseSize;
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
        // Starts invisible; tick ramps alpha up.
        this.alpha = 0.0F;
        this.hasPhysics = false;
        this.gravity = 0.0F;
    }

    @Override
    public void tick() {
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The old age is compared before the increment, so the last moving tick has age ==
        // lifetime and t = 1, placing the particle exactly at start + offset.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        float t = (float) this.age / this.lifetime;
        // Quadratic ease-in: at t = 0.5 the particle has covered only a quarter of the offset.
        float pull = t * t;
        this.setPos(this.startX + this.toCoreX * pull,
                this.startY + this.toCoreY * pull,
                this.startZ + this.toCoreZ * pull);
        // Reaches full alpha (0.85) after the first fifth of life; at t = 0.1 alpha is 0.5 * 0.85
        // = 0.425.
        this.alpha = Math.min(1.0F, t * 5.0F) * 0.85F;
        // Shrinks to 30% of its base size on arrival.
        this.quadSize = this.baseSize * (1.0F - 0.7F * pull);
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }

    @Override
    protected int getLightCoords(float partialTick) {
        // Maximum packed block and sky light, so the particle glows regardless of surroundings.
        return 0xF000F0;
    }

    public static ParticleProvider<CoreFluxOptions> basic(SpriteSet sprites) {
        // The delta arguments become the offset to the core; colour is fixed per provider.
        return (options, level, x, y, z, dx, dy, dz, random) -> new CoreFluxParticle(
                level, x, y, z, dx, dy, dz, options.speed(), 0.38431373F, 0.87058824F, 0.8666667F, sprites);
    }

    public static ParticleProvider<CoreFluxOptions> stabilized(SpriteSet sprites) {
        return (options, level, x, y, z, dx, dy, dz, random) -> new CoreFluxParticle(
                level, x, y, z, dx, dy, dz, options.speed(), 0.7200F, 0.4000F, 1.0000F, sprites);
    }
}
