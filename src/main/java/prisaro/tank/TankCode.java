package prisaro.tank;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;

/**
 * The shared-tank identity: three colour positions. Tanks that agree on the three colours (and
 * {@link TankKind kind}) read and write the same chambers.
 *
 * <p>An optional {@linkplain #owner owner} partitions further: tanks with the same colours but
 * different owners are separate channels, so two players can each use the same code for their own
 * private tanks. Ownerless channels stay shared by everyone.
 */
public record TankCode(DyeColor first, DyeColor second, DyeColor third,
                       Optional<UUID> owner, Optional<String> ownerName) {

    public static final int POSITIONS = 3;

    public static final TankCode DEFAULT =
            new TankCode(DyeColor.WHITE, DyeColor.WHITE, DyeColor.WHITE);

    public static final Codec<TankCode> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            DyeColor.CODEC.fieldOf("first").forGetter(TankCode::first),
            DyeColor.CODEC.fieldOf("second").forGetter(TankCode::second),
            DyeColor.CODEC.fieldOf("third").forGetter(TankCode::third),
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(TankCode::owner),
            Codec.STRING.optionalFieldOf("owner_name").forGetter(TankCode::ownerName))
            .apply(instance, TankCode::new));

    public static final StreamCodec<ByteBuf, TankCode> STREAM_CODEC = StreamCodec.composite(
            DyeColor.STREAM_CODEC, TankCode::first,
            DyeColor.STREAM_CODEC, TankCode::second,
            DyeColor.STREAM_CODEC, TankCode::third,
            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC), TankCode::owner,
            ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), TankCode::ownerName,
            TankCode::new);

    public TankCode(DyeColor first, DyeColor second, DyeColor third) {
        this(first, second, third, Optional.empty(), Optional.empty());
    }

    /**
     * Any position other than 0 or 1 reads the third colour; get(5) returns third rather than
     * throwing.
     */
    public DyeColor get(int position) {
        return switch (position) {
            case 0 -> first;
            case 1 -> second;
            default -> third;
        };
    }

    /**
     * Out-of-range positions replace the third colour, as in get. The owner and owner name are
     * kept.
     */
    public TankCode with(int position, DyeColor color) {
        return switch (position) {
            case 0 -> new TankCode(color, second, third, owner, ownerName);
            case 1 -> new TankCode(first, color, third, owner, ownerName);
            default -> new TankCode(first, second, color, owner, ownerName);
        };
    }

    /** True for a personal channel (one stamped with an owner). */
    public boolean personal() {
        return owner.isPresent();
    }

    /** This code claimed by a player: the same colours, channel now private to them. */
    public TankCode withOwner(Player player) {
        // This replaces any existing owner. The name is stored for display, but the UUID alone
        // decides the channel.
        return new TankCode(first, second, third,
                Optional.of(player.getUUID()), Optional.of(player.getGameProfile().name()));
    }

    /** The same colours with the owner cleared (making the channel shared). */
    public TankCode withoutOwner() {
        return new TankCode(first, second, third);
    }

    /** The channel-map key: kind plus the three colours plus owner, if any. */
    public String key(TankKind kind) {
        // For example, SINGLE with all-white colours and no owner gives
        // "single/white/white/white", and an owner appends "/" plus the UUID. ownerName is not
        // part of the key, so a player who changes name keeps the channel.
        String colors = kind.id()
                + "/" + first.getSerializedName()
                + "/" + second.getSerializedName()
                + "/" + third.getSerializedName();
        return owner.map(uuid -> colors + "/" + uuid).orElse(colors);
    }

    /** Whether two codes address the same channel (colours and owner all match). */
    public boolean sameChannel(TankCode other) {
        // Unlike the record's equals, this ignores ownerName.
        return first == other.first && second == other.second
                && third == other.third && owner.equals(other.owner);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("first", first.getSerializedName());
        tag.putString("second", second.getSerializedName());
        tag.putString("third", third.getSerializedName());
        owner.ifPresent(uuid -> tag.store("owner", UUIDUtil.CODEC, uuid));
        ownerName.ifPresent(name -> tag.putString("owner_name", name));
        return tag;
    }

    public static TankCode load(CompoundTag tag) {
        Optional<UUID> owner = tag.read("owner", UUIDUtil.CODEC);
        // The name is read only when an owner is present; a stored name without an owner is
        // discarded.
        Optional<String> ownerName = owner.isPresent() && tag.contains("owner_name")
                ? Optional.of(tag.getStringOr("owner_name", "")) : Optional.empty();
        return new TankCode(
                color(tag.getStringOr("first", "")),
                color(tag.getStringOr("second", "")),
                color(tag.getStringOr("third", "")),
                owner, ownerName);
    }

    private static DyeColor color(String name) {
        // Names are lower-cased first. Missing or unknown names fall back to WHITE, so a damaged
        // tag loads with the colours of DEFAULT.
        return DyeColor.byName(name.toLowerCase(Locale.ROOT), DyeColor.WHITE);
    }
}
