// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.minecraft.world.InteractionHand;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * The server on one world folder: levels, players, commands and saved data. start() builds a fresh
 * game event bus, constructs the loaded mods and registers their commands; stop() logs everyone
 * out and writes all data to the folder.
 */
public class MinecraftServer {
    static {
        // The event bus logs through log4j-api; its simple logger writes to the console without a config.
        if (System.getProperty("log4j2.loggerContextFactory") == null) {
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        }
    }

    private final Path directory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();

    /** What the console shows: a message a player received, a menu a player opened, a console line, a drop. */
    public BiConsumer<ServerPlayer, Component> onMessage = (player, message) -> {};
    public BiConsumer<ServerPlayer, Component> onMenu = (player, title) -> {};
    public Consumer<Component> onConsole = message -> {};
    public BiConsumer<Player, ItemStack> onDrop = (player, stack) -> {};

    public MinecraftServer(Path directory) {
        this.directory = directory;
        for (ResourceKey<Level> key : new ResourceKey[]{Level.OVERWORLD, Level.NETHER, Level.END}) {
            // Nether and End data go under dimensions/<path>/data here; the game keeps them under
            // DIM-1 and DIM1.
            String folder = key == Level.OVERWORLD ? "data" : "dimensions/" + key.location().getPath() + "/data";
            levels.put(key, new ServerLevel(this, key, new DimensionDataStorage(directory.resolve(folder))));
        }
        this.playerList = new PlayerList(directory.resolve("ops.txt"));
        this.profileCache = new GameProfileCache(directory.resolve("usercache.txt"));
    }

    public void start() {
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        ModLoader.loadMods();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), new CommandBuildContext() {
        }));
    }

    public void stop() {
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            logout(player);
        }
        levels.values().forEach(level -> level.getDataStorage().save());
    }

    public Path getServerDirectory() {
        return directory;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    /** The level named like "minecraft:the_nether" or "the_nether", or null. */
    public ServerLevel getLevel(String name) {
        ResourceLocation location = ResourceLocation.tryParse(name);
        return levels.values().stream().filter(level -> level.dimension().location().equals(location)).findFirst().orElse(null);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public GameProfileCache getProfileCache() {
        return profileCache;
    }

    public Commands getCommands() {
        return commands;
    }

    public void sendSystemMessage(Component message) {
        // Hands the message only to onConsole, while the game's server writes it to its log.
        onConsole.accept(message);
    }

    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** Logs a player in where their saved data left them, or at the given place when it is set. */
    public ServerPlayer login(String name, double[] position) {
        GameProfile profile = offlineProfile(name);
        ServerPlayer player = new ServerPlayer(this, overworld(), profile);
        player.moveTo(0, 64, 0, 0, 0);
        Path file = playerFile(profile.getId());
        if (Files.exists(file)) {
            try {
                CompoundTag tag = NbtIo.read(file);
                ServerLevel level = getLevel(tag.getString("Dimension"));
                player.teleportTo(level == null ? overworld() : level, tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"),
                        tag.getFloat("Yaw"), tag.getFloat("Pitch"));
                player.getInventory().load(tag.getList("Inventory", Tag.TAG_COMPOUND));
                player.getInventory().selected = tag.getInt("SelectedItemSlot");
                CuriosApi.getCuriosInventory(player).orElseThrow().load(player.registryAccess(), tag.getList("Curios", Tag.TAG_COMPOUND));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (position != null) {
            player.moveTo(position[0], position[1], position[2], 0, 0);
        }
        profileCache.add(profile);
        playerList.getPlayers().add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        player.closeContainer();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        CompoundTag tag = player.serializeNBT(player.registryAccess());
        tag.put("Inventory", player.getInventory().save(new ListTag()));
        tag.putInt("SelectedItemSlot", player.getInventory().selected);
        tag.put("Curios", CuriosApi.getCuriosInventory(player).orElseThrow().save(player.registryAccess()));
        try {
            NbtIo.write(tag, playerFile(player.getUUID()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        playerList.getPlayers().remove(player);
    }

    private Path playerFile(UUID id) {
        return directory.resolve("playerdata").resolve(id + ".dat");
    }

    /** One game tick: each player's clock moves on, then PlayerTickEvent.Post is posted for them. */
    public void tick() {
        // Only PlayerTickEvent.Post is posted here; the game also posts PlayerTickEvent.Pre for
        // each player's tick.
        for (ServerPlayer player : new ArrayList<>(playerList.getPlayers())) {
            player.tickCount++;
            player.getCooldowns().tick();
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
        }
    }

    /** A line the player typed: a command when it begins with a slash, else chat to everyone. */
    public void handleChat(ServerPlayer player, String raw) {
        if (raw.startsWith("/")) {
            commands.performPrefixedCommand(player.createCommandSourceStack(), raw);
            return;
        }
        ServerChatEvent event = NeoForge.EVENT_BUS.post(new ServerChatEvent(player, raw, Component.literal(raw)));
        if (event.isCanceled()) {
            return;
        }
        Component line = Component.literal("<" + player.getGameProfile().getName() + "> ").append(event.getMessage());
        for (ServerPlayer target : new ArrayList<>(playerList.getPlayers())) {
            target.sendSystemMessage(line);
        }
    }

    /** Sends the player back to the world spawn, as after a death. */
    public void respawn(ServerPlayer player) {
        // The same player object is moved here; the game builds a new ServerPlayer on respawn.
        player.teleportTo(overworld(), overworld().getSharedSpawnPos().getX(), overworld().getSharedSpawnPos().getY(),
                overworld().getSharedSpawnPos().getZ(), overworld().getSharedSpawnAngle(), 0);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, false));
    }

    /** A right click with the main-hand item. */
    public void useItem(ServerPlayer player) {
        if (!player.getCooldowns().isOnCooldown(player.getMainHandItem().getItem())) {
            NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND));
        }
    }
}
