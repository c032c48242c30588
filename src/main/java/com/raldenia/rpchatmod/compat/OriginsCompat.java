/*
 * Captures the Origins-related capability data of a player as NBT and writes it back later, then
 * tries to push the result to the client. saveOrigins serializes the whole player and keeps only
 * the ForgeCaps entries whose key looks Origins-related. restoreOrigins hands that compound to the
 * player's deserializeCaps method, found by reflection, and then trySyncOrigins probes a few
 * Origins network classes for a static sync or send method that takes the player. Two static flags
 * make the save and restore key logs print once while the class is loaded, shared by all players.
 */
package com.raldenia.rpchatmod.compat;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public class OriginsCompat {
    private OriginsCompat() {}

    private static boolean loggedSaveKeys = false;
    private static boolean loggedRestore = false;

    /**
     * Asks the mod list for the "origins" id; if ModList is unavailable or throws, it reports
     * false.
     */
    public static boolean isLoaded() {
        try {
            return ModList.get().isLoaded("origins");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns an empty compound when the player is null, Origins is absent, the serialized player
     * has no ForgeCaps, or anything throws. Otherwise it holds ForgeCaps with the matching keys,
     * each deep-copied so later changes to the player do not alter the save. Key case is kept as
     * found; only the match ignores case.
     */
    public static CompoundTag saveOrigins(ServerPlayer player) {
        CompoundTag saved = new CompoundTag();

        if (player == null || !isLoaded()) {
            return saved;
        }

        try {
            // The full player is serialized only to read its capability compound; the rest is
            // discarded.
            CompoundTag full = player.serializeNBT(player.registryAccess());

            if (!full.contains("ForgeCaps")) {
                return saved;
            }

            CompoundTag caps = full.getCompound("ForgeCaps");
            CompoundTag originsCaps = new CompoundTag();

            for (String key : caps.getAllKeys()) {
                String lower = key.toLowerCase(Locale.ROOT);

                if (isOriginsKey(lower)) {
                    originsCaps.put(key, caps.get(key).copy());
                }
            }

            // Fallback : si aucune clé Origins n'est trouvée mais qu'il y a des caps,
            // on sauvegarde quand même les caps entiers.
            if (originsCaps.isEmpty() && !caps.isEmpty()) {
                originsCaps = caps.copy();
                // restoreOrigins skips a save carrying this flag, so other mods' capabilities are
                // not overwritten with stale copies.
                saved.putBoolean("CapturedAllForgeCapsFallback", true);
            }

            if (!originsCaps.isEmpty()) {
                saved.put("ForgeCaps", originsCaps);
            }

            if (!loggedSaveKeys) {
                loggedSaveKeys = true;
                System.out.println("[RaldeniaRPMod] Origins save captured ForgeCaps keys: " + originsCaps.getAllKeys());
            }
        } catch (Throwable throwable) {
            System.out.println("[RaldeniaRPMod] Origins save failed: "
                    + throwable.getClass().getSimpleName() + " - " + throwable.getMessage());
        }

        return saved;
    }

    /**
     * An empty save returns before the sync attempt, unlike a save that only lacks ForgeCaps.
     */
    public static void restoreOrigins(ServerPlayer player, CompoundTag saved) {
        if (player == null || saved == null || saved.isEmpty() || !isLoaded()) {
            return;
        }

        try {
            // Without ForgeCaps, or for a fallback save, nothing is deserialized, but the sync
            // attempt below still runs.
            if (saved.contains("ForgeCaps") && !saved.getBoolean("CapturedAllForgeCapsFallback")) {
                CompoundTag capsToRestore = saved.getCompound("ForgeCaps");

                Method deserializeCaps = findMethod(player.getClass(),
                        "deserializeCaps",
                        CompoundTag.class);

                if (deserializeCaps != null) {
                    // findMethod can return a non-public declared method, so access is forced
                    // before the call.
                    deserializeCaps.setAccessible(true);
                    deserializeCaps.invoke(player, capsToRestore);

                    if (!loggedRestore) {
                        loggedRestore = true;
                        System.out.println("[RaldeniaRPMod] Origins restore applied ForgeCaps keys: " + capsToRestore.getAllKeys());
                    }
                } else {
                    System.out.println("[RaldeniaRPMod] Origins restore failed: deserializeCaps method not found.");
                }
            }

            // Petit sync best-effort après restauration server-side.
            trySyncOrigins(player);

        } catch (Throwable throwable) {
            System.out.println("[RaldeniaRPMod] Origins restore failed: "
                    + throwable.getClass().getSimpleName() + " - " + throwable.getMessage());
        }
    }

    /**
     * Tests substrings of the lower-cased key, so a key that contains one of these fragments
     * anywhere is kept, whatever its namespace.
     */
    private static boolean isOriginsKey(String lower) {
        return lower.contains("origin")
                || lower.contains("origins")
                || lower.contains("apoli")
                || lower.contains("edwinmindcraft")
                || lower.contains("apace100");
    }

    /**
     * Walks from the given class up through its superclasses and returns the first declared method
     * with exactly this name and parameter list, or null once Object has been searched. Interfaces
     * are not searched.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... params) {
        Class<?> cursor = type;

        while (cursor != null) {
            try {
                return cursor.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException ignored) {
                cursor = cursor.getSuperclass();
            }
        }

        return null;
    }

    /**
     * Each class is probed on its own, so a missing class does not stop the next one, and more
     * than one class may send.
     */
    private static void trySyncOrigins(ServerPlayer player) {
        // Ces essais sont best-effort : une classe ou méthode absente est ignorée.
        tryInvokeAnyStatic("io.github.edwinmindcraft.origins.common.network.OriginNetwork", player);
        tryInvokeAnyStatic("io.github.edwinmindcraft.origins.common.network.OriginNetworkHandler", player);
        tryInvokeAnyStatic("io.github.edwinmindcraft.origins.common.network.ModPackets", player);
        tryInvokeAnyStatic("io.github.apace100.origins.networking.ModPacketsS2C", player);
    }

    /**
     * Scans the declared methods, in the unspecified order reflection returns them, for one whose
     * name contains "sync" or "send" and whose single parameter accepts this player. Only the
     * first such method is tried: a successful call returns, and any exception ends the scan for
     * that class quietly. That includes a missing class or invoking a non-static match with a null
     * target.
     */
    private static void tryInvokeAnyStatic(String className, ServerPlayer player) {
        try {
            Class<?> clazz = Class.forName(className);

            for (Method method : clazz.getDeclaredMethods()) {
                String lower = method.getName().toLowerCase(Locale.ROOT);

                if ((lower.contains("sync") || lower.contains("send")) && method.getParameterCount() == 1) {
                    Class<?> param = method.getParameterTypes()[0];
                    if (param.isAssignableFrom(player.getClass())) {
                        method.setAccessible(true);
                        method.invoke(null, player);
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
