/*
 * Accumulates play time in ticks per player and character name within one overworld saved-data
 * object, using the combined string key built by key. addTicks adds to the running count for one
 * character, getTicks reads it back, and getTotalTicks sums every character of a player by
 * matching the key prefix. format turns a tick count into readable years, months, days, hours and
 * minutes.
 */
package com.raldenia.rpchatmod.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class PlaytimeData extends SavedData {
    private static final String DATA_NAME = "rpchatmod_playtime_data";

    /**
     * Keys have the form "<uuid>:<normalized character name>", as built by key.
     */
    private final Map<String, Long> playtimeTicks = new HashMap<>();

    public static PlaytimeData get(MinecraftServer server) {
        return server.overworld().getDataStorage()
                .computeIfAbsent(new SavedData.Factory<>(PlaytimeData::new, PlaytimeData::load, null), DATA_NAME);
    }

    public static PlaytimeData load(CompoundTag tag, HolderLookup.Provider registries) {
        PlaytimeData data = new PlaytimeData();
        CompoundTag times = tag.getCompound("PlaytimeTicks");
        for (String key : times.getAllKeys()) {
            data.playtimeTicks.put(key, times.getLong(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag times = new CompoundTag();
        playtimeTicks.forEach(times::putLong);
        tag.put("PlaytimeTicks", times);
        return tag;
    }

    public void addTicks(UUID owner, String characterName, long ticks) {
        // Null owners, blank names and non-positive amounts are ignored, so totals never decrease
        // here.
        if (owner == null || characterName == null || characterName.isBlank() || ticks <= 0) {
            return;
        }
        String key = key(owner, characterName);
        // Reading through getTicks applies the same key normalization, so the new amount adds to
        // the existing total.
        playtimeTicks.put(key, getTicks(owner, characterName) + ticks);
        setDirty();
    }

    public long getTicks(UUID owner, String characterName) {
        if (owner == null || characterName == null || characterName.isBlank()) {
            return 0L;
        }
        return playtimeTicks.getOrDefault(key(owner, characterName), 0L);
    }

    public long getTotalTicks(UUID owner) {
        if (owner == null) {
            return 0L;
        }
        // Sums entries whose key begins with this UUID followed by the colon, which covers all of
        // that player's characters.
        String prefix = owner + ":";
        long total = 0L;
        for (Map.Entry<String, Long> entry : playtimeTicks.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                total += entry.getValue();
            }
        }
        return total;
    }

    public static String key(UUID owner, String characterName) {
        return owner + ":" + CharacterData.normalize(characterName);
    }

    /**
     * Divides by 1200 ticks per minute (20 ticks per second), then breaks minutes down with
     * 365-day years and 30-day months. For example 90000 ticks is 75 minutes, giving "1 Hour, 15
     * Minutes"; anything under one minute gives "0 Minutes".
     */
    public static String format(long ticks) {
        long totalMinutes = Math.max(0L, ticks / 1200L);
        long years = totalMinutes / (60L * 24L * 365L);
        totalMinutes %= 60L * 24L * 365L;
        long months = totalMinutes / (60L * 24L * 30L);
        totalMinutes %= 60L * 24L * 30L;
        long days = totalMinutes / (60L * 24L);
        totalMinutes %= 60L * 24L;
        long hours = totalMinutes / 60L;
        totalMinutes %= 60L;
        List<String> parts = new ArrayList<>();
        add(parts, years, "Year");
        add(parts, months, "Month");
        add(parts, days, "Day");
        add(parts, hours, "Hour");
        add(parts, totalMinutes, "Minute");
        return parts.isEmpty() ? "0 Minutes" : String.join(", ", parts);
    }

    /**
     * Zero units are omitted, and the unit is pluralized for any value other than 1.
     */
    private static void add(List<String> parts, long value, String unit) {
        if (value <= 0L) {
            return;
        }
        parts.add(value + " " + unit + (value == 1L ? "" : "s"));
    }
}
