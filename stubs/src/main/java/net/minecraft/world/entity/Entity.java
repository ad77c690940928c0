// Stand-in for Minecraft's Entity (the real game is not available here): position, rotation,
// motion, synced data and saving as Pos/Rotation/UUID plus the subclass's own data.
package net.minecraft.world.entity;

import java.util.UUID;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.Optional;

public abstract class Entity {
    private static final MapCodec<Vec3> POS = MapCodec.of(
            (pos, tag) -> {
                ListTag list = new ListTag();
                list.add(DoubleTag.valueOf(pos.x));
                list.add(DoubleTag.valueOf(pos.y));
                list.add(DoubleTag.valueOf(pos.z));
                tag.put("Pos", list);
            },
            tag -> {
                ListTag list = tag.getListOrEmpty("Pos");
                return list.size() == 3
                        ? Optional.of(new Vec3(list.getDoubleOr(0, 0.0D), list.getDoubleOr(1, 0.0D), list.getDoubleOr(2, 0.0D)))
                        : Optional.empty();
            });
    private static final MapCodec<float[]> ROTATION = MapCodec.of(
            (rotation, tag) -> {
                ListTag list = new ListTag();
                list.add(FloatTag.valueOf(rotation[0]));
                list.add(FloatTag.valueOf(rotation[1]));
                tag.put("Rotation", list);
            },
            tag -> {
                ListTag list = tag.getListOrEmpty("Rotation");
                return list.size() == 2
                        ? Optional.of(new float[]{list.getFloatOr(0, 0.0F), list.getFloatOr(1, 0.0F)})
                        : Optional.empty();
            });

    private final EntityType<?> type;
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private UUID uuid = UUID.randomUUID();
    private boolean removed;
    private boolean noGravity;
    public boolean noPhysics;
    public int tickCount;
    protected final SynchedEntityData entityData;

    /**
     * The builder receives only the subclass's entries, whereas Minecraft's Entity defines its own
     * shared entries, such as the flags and air supply, before calling defineSynchedData.
     */
    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public float getYRot() {
        return yRot;
    }

    /**
     * Stores any value, NaN and infinity included; Minecraft's setYRot discards a non-finite
     * rotation.
     */
    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public float getEyeHeight() {
        return type.height() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /**
     * Ignores partialTick and uses the current position, unlike Minecraft, which interpolates from
     * the previous tick's position.
     */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    /**
     * partialTick is ignored here too; Minecraft interpolates the rotation unless partialTick is
     * 1.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public AABB getBoundingBox() {
        double half = type.width() / 2.0D;
        return new AABB(x - half, y, z - half, x + half, y + type.height(), z + half);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    /**
     * True for every entity, unlike Minecraft's Entity, which returns false and leaves pickable
     * types to override it.
     */
    public boolean isPickable() {
        return true;
    }

    public boolean isSpectator() {
        return false;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public void tick() {
        tickCount++;
    }

    /**
     * Only sets a flag; Minecraft's discard also records a removal reason and notifies the level.
     */
    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void saveWithoutId(ValueOutput output) {
        output.store(POS, position());
        output.store(ROTATION, new float[]{yRot, xRot});
        // Written as a string, whereas Minecraft writes the UUID as an array of four ints; motion
        // is not saved here either, unlike Minecraft's Motion entry.
        output.putString("UUID", uuid.toString());
        output.putBoolean("NoGravity", noGravity);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.read(POS).ifPresent(this::setPos);
        input.read(ROTATION).ifPresent(rotation -> {
            yRot = rotation[0];
            xRot = rotation[1];
        });
        input.getString("UUID").ifPresent(id -> uuid = UUID.fromString(id));
        noGravity = input.getBooleanOr("NoGravity", false);
        readAdditionalSaveData(input);
    }
}
