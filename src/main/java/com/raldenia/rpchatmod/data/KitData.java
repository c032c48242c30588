/*
 * Keeps named item kits and the set of players who have claimed, saved with the world in the
 * overworld's data storage. Kit names are normalized at every entry point, so lookups ignore case
 * and surrounding spaces. Stored lists are copied on the way in and on the way out, so callers
 * never share a list with the map. Each mutator calls setDirty so the change is written on the
 * next save.
 */
package com.raldenia.rpchatmod.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class KitData extends SavedData {

    private static final String DATA_NAME = "rpchatmod_kit_data";

    /**
     * Keyed by normalized name; each value is the item list passed to createKit.
     */
    private final Map<String, ListTag> kits = new HashMap<>();

    /**
     * One set covers all kits, so a claim is recorded per player, not per kit.
     */
    private final Set<UUID> claimedPlayers = new HashSet<>();

    /**
     * computeIfAbsent returns the cached instance, or loads it from disk through load, or creates
     * an empty one; every caller on this server gets the same object.
     */
    public static KitData get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        DimensionDataStorage storage = overworld.getDataStorage();

        return storage.computeIfAbsent(
                new SavedData.Factory<>(
                        KitData::new,
                        KitData::load,
                        null
                ),
                DATA_NAME
        );
    }

    /**
     * Keys are normalized again on load, so two stored names that differ only in case or spacing
     * collapse into one entry. ClaimedPlayers entries without a Player UUID are skipped.
     */
    public static KitData load(CompoundTag tag, HolderLookup.Provider provider) {
        KitData data = new KitData();

        CompoundTag kitsTag = tag.getCompound("Kits");
        for (String key : kitsTag.getAllKeys()) {
            // A list stored with another element type reads as empty.
            data.kits.put(
                    normalize(key),
                    kitsTag.getList(key, Tag.TAG_COMPOUND).copy()
            );
        }

        ListTag claimedTag = tag.getList("ClaimedPlayers", Tag.TAG_COMPOUND);
        for (int i = 0; i < claimedTag.size(); i++) {
            CompoundTag playerTag = claimedTag.getCompound(i);

            if (playerTag.hasUUID("Player")) {
                data.claimedPlayers.add(playerTag.getUUID("Player"));
            }
        }

        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag kitsTag = new CompoundTag();

        kits.forEach((name, items) -> kitsTag.put(name, items.copy()));

        tag.put("Kits", kitsTag);

        ListTag claimedTag = new ListTag();

        for (UUID playerId : claimedPlayers) {
            CompoundTag playerTag = new CompoundTag();
            playerTag.putUUID("Player", playerId);
            claimedTag.add(playerTag);
        }

        tag.put("ClaimedPlayers", claimedTag);

        return tag;
    }

    public void createKit(String name, ListTag inventoryItems) {
        kits.put(normalize(name), inventoryItems == null ? new ListTag() : inventoryItems.copy());
        setDirty();
    }

    public boolean hasKit(String name) {
        return kits.containsKey(normalize(name));
    }

    public Collection<String> getKitNames() {
        List<String> names = new ArrayList<>(kits.keySet());
        Collections.sort(names);
        return names;
    }

    public ListTag getKit(String name) {
        ListTag kit = kits.get(normalize(name));
        return kit == null ? null : kit.copy();
    }

    public boolean hasClaimed(UUID playerId) {
        return claimedPlayers.contains(playerId);
    }

    public void markClaimed(UUID playerId) {
        claimedPlayers.add(playerId);
        setDirty();
    }

    /**
     * Marks the data dirty even when the player had no claim.
     */
    public void resetClaim(UUID playerId) {
        claimedPlayers.remove(playerId);
        setDirty();
    }

    /**
     * Null becomes the empty string; other names are trimmed and lower-cased, so "  Starter "
     * becomes "starter".
     */
    public static String normalize(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }
}
