/*
 * Keeps every player's chat preferences, keyed by UUID, in one saved-data object attached to the
 * overworld's data storage, so all callers on a server share the same maps. Each setting has its
 * own map, and getters fill in a default when a player has no entry. Every mutator calls setDirty
 * so the next world save writes the data through save, and load rebuilds the maps from the same
 * tag names. The status tag map is the source of truth for OOC/AFK, with the two boolean maps kept
 * in step by setStatusTag. exportState and importState move a subset of settings as one compound
 * tag.
 */
package com.raldenia.rpchatmod.data;

import com.mojang.authlib.GameProfile;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class PlayerChatSettings extends SavedData {
    /**
     * Key the data storage files this object under; renaming it leaves previously saved settings
     * unloaded.
     */
    private static final String DATA_NAME = "rpchatmod_player_settings";

    private final Map<UUID, ChatMode> modes = new HashMap<>();
    private final Map<UUID, String> colors = new HashMap<>();
    private final Map<UUID, String> gradientStarts = new HashMap<>();
    private final Map<UUID, String> gradientEnds = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    private final Map<UUID, String> masks = new HashMap<>();
    private final Map<UUID, Boolean> globalLocalColors = new HashMap<>();
    private final Map<UUID, Boolean> punctuationEnabled = new HashMap<>();
    /**
     * OOC and AFK flags only mirror statusTags; setStatusTag writes them and load reads them, but
     * the is/toggle methods read statusTags instead.
     */
    private final Map<UUID, Boolean> oocTags = new HashMap<>();
    private final Map<UUID, Boolean> afkTags = new HashMap<>();
    private final Map<UUID, String> statusTags = new HashMap<>();
    /**
     * These sets are mutated in place by toggleFormat, so getFormats hands out copies rather than
     * the stored set.
     */
    private final Map<UUID, EnumSet<ChatFormat>> formats = new HashMap<>();
    private final Map<UUID, FontVariant> fontVariants = new HashMap<>();

    public static PlayerChatSettings get(MinecraftServer server) {
        ServerLevel overworld = server.overworld();
        // computeIfAbsent loads the saved data on first use, or builds an empty instance, then
        // returns that same cached instance on later calls; no data fixer type is passed.
        return overworld.getDataStorage().computeIfAbsent(new SavedData.Factory<>(PlayerChatSettings::new, PlayerChatSettings::load, null), DATA_NAME);
    }

    /**
     * Each section is read with getCompound, so a missing section yields an empty tag and loads
     * nothing, while any key that is not a valid UUID string makes UUID.fromString throw.
     */
    public static PlayerChatSettings load(CompoundTag tag, HolderLookup.Provider registries) {
        PlayerChatSettings settings = new PlayerChatSettings();
        CompoundTag modes = tag.getCompound("Modes");
        for (String key : modes.getAllKeys()) {
            settings.modes.put(UUID.fromString(key), ChatMode.fromString(modes.getString(key)));
        }
        CompoundTag colors = tag.getCompound("Colors");
        for (String key : colors.getAllKeys()) {
            settings.colors.put(UUID.fromString(key), colors.getString(key));
        }
        CompoundTag gradientStarts = tag.getCompound("GradientStarts");
        for (String key : gradientStarts.getAllKeys()) {
            settings.gradientStarts.put(UUID.fromString(key), gradientStarts.getString(key));
        }
        CompoundTag gradientEnds = tag.getCompound("GradientEnds");
        for (String key : gradientEnds.getAllKeys()) {
            settings.gradientEnds.put(UUID.fromString(key), gradientEnds.getString(key));
        }
        CompoundTag names = tag.getCompound("Names");
        for (String key : names.getAllKeys()) {
            settings.names.put(UUID.fromString(key), names.getString(key));
        }
        CompoundTag masks = tag.getCompound("Masks");
        for (String key : masks.getAllKeys()) {
            settings.masks.put(UUID.fromString(key), masks.getString(key));
        }
        CompoundTag globalLocalColors = tag.getCompound("GlobalLocalColors");
        for (String key : globalLocalColors.getAllKeys()) {
            settings.globalLocalColors.put(UUID.fromString(key), globalLocalColors.getBoolean(key));
        }
        CompoundTag punctuationEnabled = tag.getCompound("PunctuationEnabled");
        for (String key : punctuationEnabled.getAllKeys()) {
            settings.punctuationEnabled.put(UUID.fromString(key), punctuationEnabled.getBoolean(key));
        }
        CompoundTag oocTags = tag.getCompound("OOCTags");
        for (String key : oocTags.getAllKeys()) {
            settings.oocTags.put(UUID.fromString(key), oocTags.getBoolean(key));
        }
        CompoundTag afkTags = tag.getCompound("AFKTags");
        for (String key : afkTags.getAllKeys()) {
            settings.afkTags.put(UUID.fromString(key), afkTags.getBoolean(key));
        }
        CompoundTag statusTags = tag.getCompound("StatusTags");
        for (String key : statusTags.getAllKeys()) {
            settings.statusTags.put(UUID.fromString(key), normalizeStatusTag(statusTags.getString(key)));
        }
        // Fill in a status only for UUIDs lacking a StatusTags entry; AFK is applied before OOC,
        // so a UUID with both flags true ends up as "AFK" because the OOC pass then sees an
        // existing entry.
        for (String key : afkTags.getAllKeys()) {
            UUID id = UUID.fromString(key);
            if (!settings.statusTags.containsKey(id) && afkTags.getBoolean(key)) {
                settings.statusTags.put(id, "AFK");
            }
        }
        for (String key : oocTags.getAllKeys()) {
            UUID id = UUID.fromString(key);
            if (!settings.statusTags.containsKey(id) && oocTags.getBoolean(key)) {
                settings.statusTags.put(id, "OOC");
            }
        }
        // Formats are stored as one comma-joined string of ids per player; names that
        // ChatFormat.fromString maps to null are skipped, so a player can load with an empty set.
        CompoundTag formatsTag = tag.getCompound("Formats");
        for (String key : formatsTag.getAllKeys()) {
            EnumSet<ChatFormat> playerFormats = EnumSet.noneOf(ChatFormat.class);
            String[] raw = formatsTag.getString(key).split(",");
            for (String name : raw) {
                ChatFormat format = ChatFormat.fromString(name.trim());
                if (format != null) {
                    playerFormats.add(format);
                }
            }
            settings.formats.put(UUID.fromString(key), playerFormats);
        }
        CompoundTag fonts = tag.getCompound("Fonts");
        for (String key : fonts.getAllKeys()) {
            settings.fontVariants.put(UUID.fromString(key), FontVariant.fromString(fonts.getString(key)));
        }
        return settings;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag modes = new CompoundTag();
        this.modes.forEach((uuid, mode) -> modes.putString(uuid.toString(), mode.id));
        tag.put("Modes", modes);

        CompoundTag colors = new CompoundTag();
        this.colors.forEach((uuid, color) -> colors.putString(uuid.toString(), color));
        tag.put("Colors", colors);

        CompoundTag gradientStarts = new CompoundTag();
        this.gradientStarts.forEach((uuid, color) -> gradientStarts.putString(uuid.toString(), color));
        tag.put("GradientStarts", gradientStarts);

        CompoundTag gradientEnds = new CompoundTag();
        this.gradientEnds.forEach((uuid, color) -> gradientEnds.putString(uuid.toString(), color));
        tag.put("GradientEnds", gradientEnds);

        CompoundTag names = new CompoundTag();
        this.names.forEach((uuid, name) -> names.putString(uuid.toString(), name));
        tag.put("Names", names);

        CompoundTag masks = new CompoundTag();
        this.masks.forEach((uuid, mask) -> masks.putString(uuid.toString(), mask));
        tag.put("Masks", masks);

        CompoundTag globalLocalColors = new CompoundTag();
        this.globalLocalColors.forEach((uuid, enabled) -> globalLocalColors.putBoolean(uuid.toString(), enabled));
        tag.put("GlobalLocalColors", globalLocalColors);

        CompoundTag punctuationEnabled = new CompoundTag();
        this.punctuationEnabled.forEach((uuid, enabled) -> punctuationEnabled.putBoolean(uuid.toString(), enabled));
        tag.put("PunctuationEnabled", punctuationEnabled);

        CompoundTag oocTags = new CompoundTag();
        this.oocTags.forEach((uuid, enabled) -> oocTags.putBoolean(uuid.toString(), enabled));
        tag.put("OOCTags", oocTags);

        CompoundTag afkTags = new CompoundTag();
        this.afkTags.forEach((uuid, enabled) -> afkTags.putBoolean(uuid.toString(), enabled));
        tag.put("AFKTags", afkTags);

        CompoundTag statusTags = new CompoundTag();
        this.statusTags.forEach((uuid, status) -> statusTags.putString(uuid.toString(), normalizeStatusTag(status)));
        tag.put("StatusTags", statusTags);

        CompoundTag formats = new CompoundTag();
        // EnumSet iterates in enum declaration order, so the joined id string has a stable order
        // regardless of toggle order.
        this.formats.forEach((uuid, set) -> {
            StringBuilder raw = new StringBuilder();
            for (ChatFormat format : set) {
                if (!raw.isEmpty()) {
                    raw.append(",");
                }
                raw.append(format.id);
            }
            formats.putString(uuid.toString(), raw.toString());
        });
        tag.put("Formats", formats);

        CompoundTag fonts = new CompoundTag();
        this.fontVariants.forEach((uuid, variant) -> fonts.putString(uuid.toString(), variant.id));
        tag.put("Fonts", fonts);
        return tag;
    }

    public ChatMode getMode(UUID player) {
        // Unset players fall back to global mode, white colour, white gradient ends and the given
        // fallback name in the getters below.
        return modes.getOrDefault(player, ChatMode.GLOBAL);
    }

    public String getColor(UUID player) {
        return colors.getOrDefault(player, "#FFFFFF");
    }

    public boolean hasGradient(UUID player) {
        // A gradient counts only when both ends are stored; setColor and resetColor clear both
        // together.
        return gradientStarts.containsKey(player) && gradientEnds.containsKey(player);
    }

    public String getGradientStart(UUID player) {
        return gradientStarts.getOrDefault(player, "#FFFFFF");
    }

    public String getGradientEnd(UUID player) {
        return gradientEnds.getOrDefault(player, "#FFFFFF");
    }

    public String getName(UUID player, String fallback) {
        return names.getOrDefault(player, fallback);
    }

    public String getStatusTag(UUID player) {
        return statusTags.getOrDefault(player, "CIC");
    }

    /**
     * Normalizes before storing and resets both mirror flags, so for example "afk " becomes "AFK"
     * with afkTags true and oocTags false.
     */
    public void setStatusTag(UUID player, String status) {
        String normalized = normalizeStatusTag(status);
        statusTags.put(player, normalized);
        oocTags.put(player, "OOC".equals(normalized));
        afkTags.put(player, "AFK".equals(normalized));
        setDirty();
    }

    public boolean isOocTagEnabled(UUID player) {
        return "OOC".equals(getStatusTag(player));
    }

    /**
     * Turning the tag off returns to "CIC" rather than any earlier status, and turning OOC on
     * replaces an active AFK status.
     */
    public boolean toggleOocTag(UUID player) {
        boolean enabled = !isOocTagEnabled(player);
        setStatusTag(player, enabled ? "OOC" : "CIC");
        return enabled;
    }

    public void setOocTag(UUID player, boolean enabled) {
        setStatusTag(player, enabled ? "OOC" : "CIC");
    }

    public boolean isAfkTagEnabled(UUID player) {
        return "AFK".equals(getStatusTag(player));
    }

    public boolean toggleAfkTag(UUID player) {
        boolean enabled = !isAfkTagEnabled(player);
        setStatusTag(player, enabled ? "AFK" : "CIC");
        return enabled;
    }

    public void setAfkTag(UUID player, boolean enabled) {
        setStatusTag(player, enabled ? "AFK" : "CIC");
    }

    /**
     * Matching is trimmed and case-insensitive, so " ic" gives "IC"; null and any unknown value
     * give "CIC".
     */
    private static String normalizeStatusTag(String status) {
        if (status == null) return "CIC";
        return switch (status.trim().toUpperCase(Locale.ROOT)) {
            case "OOC" -> "OOC";
            case "AFK" -> "AFK";
            case "IC" -> "IC";
            default -> "CIC";
        };
    }

    public String getMask(UUID player) {
        // Returns null when the player has no mask.
        return masks.get(player);
    }

    public boolean hasMask(UUID player) {
        return masks.containsKey(player);
    }

    public String getDisplayName(UUID player, String fallback) {
        // The mask wins over the chat name, which wins over the fallback; getName is evaluated
        // even when a mask exists.
        return masks.getOrDefault(player, getName(player, fallback));
    }

    public void setMask(UUID player, String mask) {
        masks.put(player, mask);
        setDirty();
    }

    public void clearMask(UUID player) {
        masks.remove(player);
        setDirty();
    }

    public boolean isGlobalLocalColorEnabled(UUID player) {
        return globalLocalColors.getOrDefault(player, false);
    }

    public boolean isPunctuationEnabled(UUID player) {
        return punctuationEnabled.getOrDefault(player, true);
    }

    /**
     * Starting from the default of true, the first toggle stores false explicitly.
     */
    public boolean togglePunctuation(UUID player) {
        boolean enabled = !isPunctuationEnabled(player);
        punctuationEnabled.put(player, enabled);
        setDirty();
        return enabled;
    }

    public boolean toggleGlobalLocalColor(UUID player) {
        boolean enabled = !isGlobalLocalColorEnabled(player);
        globalLocalColors.put(player, enabled);
        setDirty();
        return enabled;
    }

    public Collection<String> getAllChatNames() {
        // Returns the map's live values view, which may contain the same name for several players.
        return names.values();
    }

    public FontVariant getFont(UUID player) {
        return fontVariants.getOrDefault(player, FontVariant.NORMAL);
    }

    public void setFont(UUID player, FontVariant font) {
        fontVariants.put(player, font);
        setDirty();
    }

    public EnumSet<ChatFormat> getFormats(UUID player) {
        // A copy is returned so callers cannot change the stored set without going through
        // toggleFormat or importState.
        return formats.containsKey(player) ? EnumSet.copyOf(formats.get(player)) : EnumSet.noneOf(ChatFormat.class);
    }

    /**
     * Scans all names case-insensitively and stops at the first match in HashMap order, so if two
     * players share a chat name which one is returned is unspecified. The name comes from the
     * online player, else the server's profile cache, else the UUID string; the result is empty
     * only when no chat name matches.
     */
    public Optional<String> findMinecraftUsername(MinecraftServer server, String chatName) {
        for (Map.Entry<UUID, String> entry : names.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(chatName)) {
                UUID playerUuid = entry.getKey();
                ServerPlayer onlinePlayer = server.getPlayerList().getPlayer(playerUuid);
                if (onlinePlayer != null) {
                    return Optional.of(onlinePlayer.getGameProfile().getName());
                }
                return server.getProfileCache().get(playerUuid).map(GameProfile::getName).or(() -> Optional.of(playerUuid.toString()));
            }
        }
        return Optional.empty();
    }

    public void setMode(UUID player, ChatMode mode) {
        modes.put(player, mode);
        setDirty();
    }

    /**
     * A solid colour clears any gradient so hasGradient becomes false, whereas setGradient leaves
     * the colour entry in place.
     */
    public void setColor(UUID player, String color) {
        colors.put(player, color);
        gradientStarts.remove(player);
        gradientEnds.remove(player);
        setDirty();
    }

    public void setGradient(UUID player, String startColor, String endColor) {
        gradientStarts.put(player, startColor);
        gradientEnds.put(player, endColor);
        setDirty();
    }

    public void resetColor(UUID player) {
        colors.remove(player);
        gradientStarts.remove(player);
        gradientEnds.remove(player);
        setDirty();
    }

    public void setName(UUID player, String name) {
        names.put(player, name);
        setDirty();
    }

    public void resetName(UUID player) {
        names.remove(player);
        setDirty();
    }

    /**
     * Writes the resolved values, defaults included, so the tag does not record which settings
     * were explicitly set; name, mask and status are not exported.
     */
    public CompoundTag exportState(UUID player) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Mode", getMode(player).id);
        tag.putString("Color", getColor(player));
        tag.putBoolean("HasGradient", hasGradient(player));
        tag.putString("GradientStart", getGradientStart(player));
        tag.putString("GradientEnd", getGradientEnd(player));
        tag.putBoolean("GlobalLocalColors", isGlobalLocalColorEnabled(player));
        tag.putBoolean("PunctuationEnabled", isPunctuationEnabled(player));
        tag.putString("Font", getFont(player).id);
        StringBuilder raw = new StringBuilder();
        for (ChatFormat format : getFormats(player)) {
            if (!raw.isEmpty()) {
                raw.append(",");
            }
            raw.append(format.id);
        }
        tag.putString("Formats", raw.toString());
        return tag;
    }

    /**
     * A null or empty tag changes nothing. Otherwise mode, font, colour flags and formats are
     * overwritten; when HasGradient is true the stored solid colour is kept, and a missing
     * PunctuationEnabled key falls back to true like the getter.
     */
    public void importState(UUID player, CompoundTag tag) {
        if (tag == null || tag.isEmpty()) {
            return;
        }
        setMode(player, ChatMode.fromString(tag.getString("Mode")));
        if (tag.getBoolean("HasGradient")) {
            setGradient(player, tag.getString("GradientStart"), tag.getString("GradientEnd"));
        } else if (tag.contains("Color")) {
            setColor(player, tag.getString("Color"));
        }
        globalLocalColors.put(player, tag.getBoolean("GlobalLocalColors"));
        punctuationEnabled.put(player, tag.contains("PunctuationEnabled") ? tag.getBoolean("PunctuationEnabled") : true);
        fontVariants.put(player, FontVariant.fromString(tag.getString("Font")));
        EnumSet<ChatFormat> set = EnumSet.noneOf(ChatFormat.class);
        for (String raw : tag.getString("Formats").split(",")) {
            ChatFormat format = ChatFormat.fromString(raw.trim());
            if (format != null) {
                set.add(format);
            }
        }
        // An empty result removes the entry so the player reads as having no formats.
        if (set.isEmpty()) {
            formats.remove(player);
        } else {
            formats.put(player, set);
        }
        // Needed because the direct map writes above bypass the setters that mark the data dirty.
        setDirty();
    }

    public void toggleFormat(UUID player, ChatFormat format) {
        // The set is created on demand, and removing the last format leaves an empty set stored,
        // which saves as an empty string.
        EnumSet<ChatFormat> set = formats.computeIfAbsent(player, ignored -> EnumSet.noneOf(ChatFormat.class));
        if (set.contains(format)) {
            set.remove(format);
        } else {
            // SMALLTEXT and BIGTEXT are mutually exclusive
            if (format == ChatFormat.SMALLTEXT) {
                set.remove(ChatFormat.BIGTEXT);
            }
            if (format == ChatFormat.BIGTEXT) {
                set.remove(ChatFormat.SMALLTEXT);
            }
            set.add(format);
        }
        setDirty();
    }

    public void resetFormats(UUID player) {
        formats.remove(player);
        setDirty();
    }

    public boolean hasFormat(UUID player, ChatFormat format) {
        return formats.containsKey(player) && formats.get(player).contains(format);
    }
}
