// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer (host API, with NeoForge's openMenu variants), written from the mod's callers.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

/** A player on the server: its level, its advancement progress and the menus it opens. */
public class ServerPlayer extends Player {
    /** Called when a menu opens, with the extra data the server wrote; the launcher opens the client side with it. */
    public static MenuOpenListener menuOpenListener = (player, menu, provider, extraData) -> {
    };

    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private final PlayerAdvancements advancements;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, profile);
        this.advancements = new PlayerAdvancements(this, server.getAdvancements());
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** NeoForge: opens the menu and writes the position as its extra data. */
    public OptionalInt openMenu(MenuProvider provider, BlockPos pos) {
        return openMenu(provider, buffer -> buffer.writeBlockPos(pos));
    }

    /** NeoForge: opens the menu the provider makes; extraData writes what the client's menu factory reads. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(buffer);
        containerMenu = menu;
        menuOpenListener.opened(this, menu, provider, buffer);
        return OptionalInt.of(containerCounter);
    }

    @FunctionalInterface
    public interface MenuOpenListener {
        void opened(ServerPlayer player, AbstractContainerMenu menu, MenuProvider provider, RegistryFriendlyByteBuf extraData);
    }
}
