// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerPlayer;

/** Online players and operators; operators are kept by UUID, one a line in the world folder. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<UUID> ops = new LinkedHashSet<>();
    private final Path opsFile;

    public PlayerList(Path opsFile) {
        this.opsFile = opsFile;
        try {
            if (Files.exists(opsFile)) {
                Files.readAllLines(opsFile).stream().filter(line -> !line.isBlank()).map(UUID::fromString).forEach(ops::add);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUUID().equals(id)).findFirst().orElse(null);
    }

    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(p -> p.getGameProfile().getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }

    public void op(GameProfile profile) {
        // The game also sends the new permission level to the player if online; nothing is sent
        // here.
        ops.add(profile.getId());
        saveOps();
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
        saveOps();
    }

    private void saveOps() {
        try {
            Files.createDirectories(opsFile.toAbsolutePath().getParent());
            // Only UUIDs are written, and a failed write throws; the game's operator list also
            // stores level and name and only logs a failed save.
            Files.write(opsFile, ops.stream().map(UUID::toString).toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
