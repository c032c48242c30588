// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final List<Component> messages = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    /** Every message this player has received, oldest first. */
    public List<Component> getMessages() {
        return messages;
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Kept in a list and passed to server.onMessage; the game's player sends it to the client
        // instead.
        messages.add(message);
        server.onMessage.accept(this, message);
    }

    /** Heard by this player only; the stand-in has no sound. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public CommandSourceStack createCommandSourceStack() {
        // Every operator gets level 4 here, while the game uses the level stored for that
        // operator.
        return new CommandSourceStack(server, this, server.getPlayerList().isOp(getGameProfile()) ? 4 : 0);
    }

    /** Moves the player; a change of dimension posts PlayerChangedDimensionEvent. */
    public void teleportTo(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        ResourceKey<Level> from = level.dimension();
        level = target;
        moveTo(x, y, z, yaw, pitch);
        if (!from.equals(target.dimension())) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from, target.dimension()));
        }
    }

    /** Closes the open menu, then opens the new one with the next container id. */
    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        // No screen-opening packet is sent, unlike the game; the title goes to server.onMenu
        // instead.
        server.onMenu.accept(this, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }
}
