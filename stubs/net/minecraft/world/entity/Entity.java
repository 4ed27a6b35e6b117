// Stand-in for Minecraft's net.minecraft.world.entity.Entity (host API), written from the mod's callers.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;
import org.jspecify.annotations.Nullable;

/** Something in a level with a position, a box sized by its type, a tick counter and a removal state. */
public abstract class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private AABB bb;
    private float yRot;
    private float xRot;
    private @Nullable RemovalReason removalReason;
    private boolean shiftKeyDown;
    private int airSupply = 300;
    protected boolean onGround;
    public int tickCount;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = type.getSpawnAABB(0, 0, 0);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** One game tick; subclasses add their behaviour. */
    public void tick() {
        tickCount++;
    }

    // ---- position -------------------------------------------------------------------------

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    /** The block the entity stands on. */
    public BlockPos getOnPos() {
        return BlockPos.containing(position.x, position.y - 0.2, position.z);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = type.getSpawnAABB(x, y, z);
    }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void snapTo(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = position.x - x;
        double dy = position.y - y;
        double dz = position.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float getEyeHeight() {
        return type.getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, position.y + getEyeHeight(), position.z);
    }

    /** The unit vector the entity looks along. */
    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored: the stub uses the current angles, where Minecraft's Entity
        // blends the previous and current ones by it.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    /**
     * Always empty, since the stub has no riding; Minecraft returns the entity's passengers.
     */
    public List<Entity> getPassengers() {
        return List.of();
    }

    /**
     * Fixed to standing here; Minecraft reads the pose from the entity's synced data.
     */
    public Pose getPose() {
        return Pose.STANDING;
    }

    // ---- state ----------------------------------------------------------------------------

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    public int getAirSupply() {
        return airSupply;
    }

    public void setAirSupply(int airSupply) {
        this.airSupply = airSupply;
    }

    /** In water, or in a fluid whose type is water-like. */
    public boolean isInWater() {
        // Scans the box's blocks on each call and counts any non-empty fluid there, whatever its
        // height; Minecraft instead returns a flag its tick updates.
        return fluidInBox(fluid -> fluid.is(FluidTags.WATER) || fluid.getFluidType().isWaterLike());
    }

    public boolean isInFluidType(FluidType type) {
        return fluidInBox(fluid -> fluid.getFluidType() == type);
    }

    private boolean fluidInBox(Predicate<FluidState> test) {
        return BlockPos.betweenClosedStream(bb).anyMatch(pos -> {
            FluidState fluid = level.getFluidState(pos);
            return !fluid.isEmpty() && test.test(fluid);
        });
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public @Nullable RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        this.removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    // ---- saving ---------------------------------------------------------------------------

    /** Writes position, rotation, air and UUID, then the subclass's data (no type id). */
    public void saveWithoutId(ValueOutput output) {
        // Fewer fields than Minecraft, which also saves motion, fall distance, fire and other
        // flags.
        output.store("Pos", Codec.DOUBLE.listOf(), List.of(position.x, position.y, position.z));
        output.store("Rotation", Codec.FLOAT.listOf(), List.of(yRot, xRot));
        output.store("Air", Codec.INT, airSupply);
        output.store("OnGround", Codec.BOOL, onGround);
        output.store("UUID", UUIDUtil.CODEC, uuid);
        addAdditionalSaveData(output);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getType() + " at " + position + "]";
    }

    public enum RemovalReason {
        KILLED,
        DISCARDED
    }
}
