/*
 * Keeps every roleplay character card on the server in one SavedData object, together with which
 * card each player is using, per-viewer name colors, per-player notes and pinned relations, and
 * short-lived prompt state. Cards are keyed by a trimmed, lower-cased name, so any casing of a
 * name reaches the same card. Most mutators follow one pattern: fetch the active card, give it a
 * free name if it has none, put it back under its key, record it as active and call setDirty so
 * the next world save writes it. Creating or switching characters through a ServerPlayer also
 * swaps the player's live state: the outgoing card captures inventory, Curios items, position,
 * chat settings and Origins data, and the incoming card's copies are pushed onto the player before
 * its scale is reapplied through PehkuiCompat.
 */
package com.raldenia.rpchatmod.data;

import com.raldenia.rpchatmod.compat.CuriosCompat;
import com.raldenia.rpchatmod.compat.OriginsCompat;
import com.raldenia.rpchatmod.compat.PehkuiCompat;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Extends SavedData, so the overworld data storage writes it only after setDirty has been called;
 * a mutation that skips setDirty is not saved unless another change marks the object dirty.
 */
public class CharacterData extends SavedData {

    /**
     * File name under the overworld data storage; a different value makes get start from an empty
     * store instead of reading the existing one.
     */
    private static final String DATA_NAME = "rpchatmod_character_data";

    /**
     * Cards keyed by normalize(card.name). The key has to be rebuilt whenever a card's name
     * changes, which is why setField removes the old key before putting the card back.
     */
    private final Map<String, CharacterCard> characters = new HashMap<>();
    /**
     * Player id to the active card's display name rather than its key, so every read goes through
     * normalize or getByName before touching characters.
     */
    private final Map<UUID, String> activeCharacterByPlayer = new HashMap<>();
    /**
     * Relation text prompt in progress per player; this map and the other pending maps are neither
     * written by save nor read by load.
     */
    private final Map<UUID, PendingRelation> pendingRelations = new HashMap<>();
    /**
     * Viewer id, then normalized character name, to the colors that viewer picked, so two viewers
     * can see the same name in different colors.
     */
    private final Map<UUID, Map<String, CharacterNameColor>> characterNameColors = new HashMap<>();
    /**
     * Player id to note key to notes in insertion order; noteKey builds keys as "active->target",
     * and keys without an arrow are the single-target form that getNotes still shows.
     */
    private final Map<UUID, Map<String, List<String>>> playerNotes = new HashMap<>();
    /**
     * Player id to normalized target names; the LinkedHashSet keeps pin order through save and
     * load.
     */
    private final Map<UUID, Set<String>> pinnedRelations = new HashMap<>();
    /**
     * Note prompt in progress per player, holding the target and a builder that grows as text
     * arrives.
     */
    private final Map<UUID, PendingNote> pendingNotes = new HashMap<>();
    /**
     * Appearance text collected so far per player; appendPendingAppearance adds a space after each
     * piece.
     */
    private final Map<UUID, StringBuilder> pendingAppearances = new HashMap<>();
    /**
     * Relation-color prompt in progress per player, holding only the target character.
     */
    private final Map<UUID, PendingRelationColor> pendingRelationColors = new HashMap<>();

    /**
     * Returns the instance cached by the overworld's data storage, building an empty one or
     * reading the saved one through load on first use, so callers anywhere on the server share the
     * same maps.
     */
    public static CharacterData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(CharacterData::new, CharacterData::load, null),
                DATA_NAME
        );
    }

    /**
     * Rebuilds every persisted map from the tag. A missing section reads as an empty compound, so
     * older saves load with that section empty, while a player key that is not a valid UUID makes
     * UUID.fromString throw and stops the load.
     */
    public static CharacterData load(CompoundTag tag, HolderLookup.Provider provider) {
        CharacterData data = new CharacterData();
        CompoundTag charactersTag = tag.getCompound("Characters");
        // The stored key is ignored and rebuilt from the card's name; a card whose name is blank
        // is dropped here.
        for (String key : charactersTag.getAllKeys()) {
            CharacterCard card = CharacterCard.fromTag(charactersTag.getCompound(key));
            if (!card.name.isBlank()) {
                data.characters.put(normalize(card.name), card);
            }
        }

        CompoundTag activeTag = tag.getCompound("ActiveCharacters");
        for (String key : activeTag.getAllKeys()) {
            // The name is kept exactly as stored; lookups normalize it later.
            data.activeCharacterByPlayer.put(UUID.fromString(key), activeTag.getString(key));
        }

        CompoundTag colorPrefsTag = tag.getCompound("CharacterNameColors");
        for (String viewerKey : colorPrefsTag.getAllKeys()) {
            UUID viewerId = UUID.fromString(viewerKey);
            CompoundTag viewerTag = colorPrefsTag.getCompound(viewerKey);
            Map<String, CharacterNameColor> colors = new HashMap<>();
            for (String characterKey : viewerTag.getAllKeys()) {
                colors.put(characterKey, CharacterNameColor.fromTag(viewerTag.getCompound(characterKey)));
            }
            data.characterNameColors.put(viewerId, colors);
        }

        CompoundTag notesTag = tag.getCompound("PlayerNotes");
        for (String playerKey : notesTag.getAllKeys()) {
            UUID playerId = UUID.fromString(playerKey);
            CompoundTag playerNotesTag = notesTag.getCompound(playerKey);
            Map<String, List<String>> notes = new LinkedHashMap<>();
            for (String character : playerNotesTag.getAllKeys()) {
                List<String> noteList = new ArrayList<>();
                // A note entry may be a list or a single string; a single string becomes a
                // one-element list so both shapes load into the same structure.
                if (playerNotesTag.get(character) instanceof ListTag listTag) {
                    for (int i = 0; i < listTag.size(); i++) {
                        noteList.add(listTag.getString(i));
                    }
                } else {
                    noteList.add(playerNotesTag.getString(character));
                }
                notes.put(character, noteList);
            }
            data.playerNotes.put(playerId, notes);
        }


        CompoundTag pinnedTag = tag.getCompound("PinnedRelations");
        for (String playerKey : pinnedTag.getAllKeys()) {
            UUID playerId = UUID.fromString(playerKey);
            Set<String> pins = new LinkedHashSet<>();
            // An entry that is not a list still creates a pin set for the player, but an empty
            // one.
            if (pinnedTag.get(playerKey) instanceof ListTag listTag) {
                for (int i = 0; i < listTag.size(); i++) {
                    pins.add(listTag.getString(i));
                }
            }
            data.pinnedRelations.put(playerId, pins);
        }

        return data;
    }

    /**
     * Writes the persisted maps in the same layout load reads; prompt maps are left out.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        CompoundTag charactersTag = new CompoundTag();
        for (CharacterCard card : characters.values()) {
            // Keys are recomputed from each card's name, matching the keys load rebuilds.
            charactersTag.put(normalize(card.name), card.toTag());
        }
        tag.put("Characters", charactersTag);

        CompoundTag activeTag = new CompoundTag();
        activeCharacterByPlayer.forEach((uuid, name) -> activeTag.putString(uuid.toString(), name));
        tag.put("ActiveCharacters", activeTag);

        CompoundTag colorPrefsTag = new CompoundTag();
        characterNameColors.forEach((viewer, colors) -> {
            CompoundTag viewerTag = new CompoundTag();
            colors.forEach((character, color) -> viewerTag.put(character, color.toTag()));
            colorPrefsTag.put(viewer.toString(), viewerTag);
        });
        tag.put("CharacterNameColors", colorPrefsTag);

        CompoundTag notesTag = new CompoundTag();
        playerNotes.forEach((uuid, notes) -> {
            CompoundTag playerNotesTag = new CompoundTag();
            notes.forEach((character, noteList) -> {
                ListTag listTag = new ListTag();
                for (String note : noteList) {
                    listTag.add(StringTag.valueOf(note));
                }
                playerNotesTag.put(character, listTag);
            });
            notesTag.put(uuid.toString(), playerNotesTag);
        });
        tag.put("PlayerNotes", notesTag);

        CompoundTag pinnedTag = new CompoundTag();
        pinnedRelations.forEach((uuid, pins) -> {
            ListTag listTag = new ListTag();
            for (String pin : pins) {
                listTag.add(StringTag.valueOf(pin));
            }
            pinnedTag.put(uuid.toString(), listTag);
        });
        tag.put("PinnedRelations", pinnedTag);

        return tag;
    }

    /**
     * Null becomes an empty string; "  Mira Vale " becomes "mira vale". Locale.ROOT keeps
     * lower-casing independent of the server's locale.
     */
    public static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the registered active card when the stored name still resolves; otherwise a new card
     * owned by the player that is not yet in characters and has an empty name, so callers must
     * name it and put it themselves.
     */
    public CharacterCard getOrCreateForPlayer(UUID playerId) {
        String active = activeCharacterByPlayer.get(playerId);
        if (active != null && characters.containsKey(normalize(active))) {
            return characters.get(normalize(active));
        }
        CharacterCard card = new CharacterCard();
        card.owner = playerId;
        return card;
    }

    /**
     * Null when no card has this name in any casing.
     */
    public CharacterCard getByName(String name) {
        return characters.get(normalize(name));
    }

    /**
     * Ignores a null viewer or a blank name. A blank second color becomes the first one, which
     * renders as a single solid color.
     */
    public void setCharacterNameColor(UUID viewerId, String characterName, String firstHex, String secondHex) {
        if (viewerId == null || characterName == null || characterName.isBlank()) {
            return;
        }

        CharacterNameColor color = new CharacterNameColor(
                firstHex,
                secondHex == null || secondHex.isBlank() ? firstHex : secondHex
        );

        characterNameColors
                .computeIfAbsent(viewerId, id -> new HashMap<>())
                .put(normalize(characterName), color);
        setDirty();
    }

    /**
     * Null when the viewer has set no colors at all or none for this name.
     */
    public CharacterNameColor getCharacterNameColor(UUID viewerId, String characterName) {
        Map<String, CharacterNameColor> colors = characterNameColors.get(viewerId);
        if (colors == null) {
            return null;
        }
        return colors.get(normalize(characterName));
    }

    /**
     * Without a saved color the name is white; otherwise each character gets its own shade from
     * CharacterNameColor.apply.
     */
    public MutableComponent formatCharacterNameFor(UUID viewerId, String characterName) {
        CharacterNameColor color = getCharacterNameColor(viewerId, characterName);
        if (color == null) {
            return Component.literal(characterName == null ? "" : characterName)
                    .withStyle(style -> style.withColor(TextColor.fromRgb(0xFFFFFF)));
        }
        return color.apply(characterName == null ? "" : characterName);
    }

    public boolean hasCharacter(String name) {
        return characters.containsKey(normalize(name));
    }

    /**
     * Builds a fresh list of display names sorted case-insensitively, so "alma" sorts before
     * "Bram".
     */
    public Collection<String> getCharacterNames() {
        List<String> names = new ArrayList<>();
        for (CharacterCard card : characters.values()) {
            names.add(card.name);
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Case-insensitive substring search over one field chosen by option. A blank query returns no
     * matches rather than every card, and an option getSearchValue does not know also yields none;
     * with option "race" and query "elf", a card whose race is "High Elf" matches.
     */
    public List<CharacterCard> searchCharacters(String option, String query) {
        String normalizedOption = option == null ? "" : option.trim().toLowerCase(Locale.ROOT);
        String normalizedQuery = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<CharacterCard> matches = new ArrayList<>();

        if (normalizedQuery.isBlank()) {
            return matches;
        }

        for (CharacterCard card : characters.values()) {
            String value = getSearchValue(card, normalizedOption);
            if (value == null) {
                continue;
            }
            if (value.toLowerCase(Locale.ROOT).contains(normalizedQuery)) {
                matches.add(card);
            }
        }

        matches.sort(Comparator.comparing(card -> card.name, String.CASE_INSENSITIVE_ORDER));
        return matches;
    }

    /**
     * Maps an option word to the card field it reads, accepting "pronouncation" as another
     * spelling of pronunciation; status is searchable here although profileCompletionPercent does
     * not count it. Unknown options give null.
     */
    public static String getSearchValue(CharacterCard card, String option) {
        if (card == null || option == null) {
            return null;
        }

        return switch (option.trim().toLowerCase(Locale.ROOT)) {
            case "name" -> card.name;
            case "age" -> card.age;
            case "race" -> card.race;
            case "gender" -> card.gender;
            case "pronouns" -> card.pronouns;
            case "pronunciation", "pronouncation" -> card.pronunciation;
            case "height" -> card.height;
            case "residence" -> card.residence;
            case "appearance" -> card.appearance;
            case "artlink" -> card.artlink;
            case "status" -> card.status;
            default -> null;
        };
    }

    /**
     * Counts ten fields as filled when not blank, leaving status out.
     */
    public static int profileCompletionPercent(CharacterCard card) {
        if (card == null) {
            return 0;
        }

        int filled = 0;
        int total = 10;

        if (!blank(card.name)) filled++;
        if (!blank(card.age)) filled++;
        if (!blank(card.race)) filled++;
        if (!blank(card.gender)) filled++;
        if (!blank(card.pronouns)) filled++;
        if (!blank(card.height)) filled++;
        if (!blank(card.residence)) filled++;
        if (!blank(card.appearance)) filled++;
        if (!blank(card.artlink)) filled++;
        if (!blank(card.pronunciation)) filled++;

        // Seven filled fields give 7 * 100 / 10 = 70; one gives 10.
        return Math.round((filled * 100.0f) / total);
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }

    /**
     * Updates one field of the active card, registering it under a free "Unnamed" name, numbered
     * as createNewCharacter does, if none is active.
     * option must not be null, and value must not be null when option names a field.
     */
    public void setField(UUID playerId, String option, String value) {
        // On a player with no registered active card this returns a new nameless card, which the
        // blank-name check below names before it is stored.
        CharacterCard card = getOrCreateForPlayer(playerId);
        card.owner = playerId;

        // Captured before the switch so the old key can be removed if the name changes.
        String previousName = card.name == null ? "" : card.name;
        switch (option.toLowerCase(Locale.ROOT)) {
            case "name" -> {
                String requestedName = value.trim();
                // A rename is applied only if no other card holds the name in any casing;
                // otherwise the name stays as it was and no error is reported.
                CharacterCard existing = characters.get(normalize(requestedName));
                if (existing == null || existing == card) {
                    card.name = requestedName;
                }
            }
            case "age" -> card.age = value.trim();
            case "race" -> card.race = value.trim();
            case "gender" -> card.gender = value.trim();
            case "pronouns" -> card.pronouns = value.trim();
            case "pronunciation", "pronouncation" -> card.pronunciation = value.trim();
            case "height" -> {
                card.height = value.trim();
                // Height also sets scale, so "5'11" gives 1.0 through scaleFromHeight.
                card.scale = scaleFromHeight(value.trim());
            }
            case "residence" -> card.residence = value.trim();
            case "appearance" -> card.appearance = value.trim();
            case "artlink" -> card.artlink = value.trim();
            // An unknown option changes no field, but the card is still named, stored and made
            // active below.
            default -> {
            }
        }

        // createNewCharacter registers its own card under a free name; this card then takes that
        // name, and the put below replaces that entry with this card.
        if (card.name == null || card.name.isBlank()) {
            card.name = createNewCharacter(playerId, "Unnamed").name;
        }

        // Drops the old key only after a real rename, so the card never sits under two keys.
        if (!previousName.isBlank() && !normalize(previousName).equals(normalize(card.name))) {
            characters.remove(normalize(previousName));
        }

        characters.put(normalize(card.name), card);
        activeCharacterByPlayer.put(playerId, card.name);
        setDirty();
    }


    /**
     * Accepts 0.75 to 1.25 inclusive and returns false without changing anything outside that
     * range. The new scale is stored but not applied to the player here.
     */
    public boolean setScale(UUID playerId, float scale) {
        if (scale < 0.75f || scale > 1.25f) {
            return false;
        }

        CharacterCard card = getOrCreateForPlayer(playerId);
        card.owner = playerId;
        card.scale = scale;
        // Same naming step as in setField for a player without a registered card.
        if (card.name == null || card.name.isBlank()) {
            card.name = createNewCharacter(playerId, "Unnamed").name;
        }
        characters.put(normalize(card.name), card);
        activeCharacterByPlayer.put(playerId, card.name);
        setDirty();
        return true;
    }

    /**
     * Returns 1.0 with no active card and clamps stored values, since a loaded scale may lie
     * outside the range.
     */
    public float getActiveScale(UUID playerId) {
        String active = activeCharacterByPlayer.get(playerId);
        CharacterCard card = active == null ? null : getByName(active);
        return card == null ? 1.0f : clampScale(card.scale);
    }

    /**
     * Returns false without calling PehkuiCompat when the player has no active registered card;
     * otherwise returns what PehkuiCompat reports.
     */
    public boolean applyActiveScale(ServerPlayer player) {
        String active = activeCharacterByPlayer.get(player.getUUID());
        CharacterCard card = active == null ? null : getByName(active);
        if (card == null) {
            return false;
        }
        return PehkuiCompat.applyBaseScale(player, clampScale(card.scale));
    }

    /**
     * Limits a scale to 0.75 to 1.25; 1.4 becomes 1.25 and 0.5 becomes 0.75.
     */
    public static float clampScale(float scale) {
        if (scale < 0.75f) {
            return 0.75f;
        }
        if (scale > 1.25f) {
            return 1.25f;
        }
        return scale;
    }

    /**
     * Reads a height as feet and inches or as centimeters and converts it to a scale; any other
     * text, or a blank height, gives 1.0.
     */
    public static float scaleFromHeight(String height) {
        if (height == null || height.isBlank()) {
            return 1.0f;
        }

        // All spaces are removed, so "6' 2\"" and "180 cm" match the patterns below.
        String cleaned = height.trim().toLowerCase(Locale.ROOT).replace(" ", "");
        // Feet, an apostrophe, one or two inch digits and an optional double quote; "6'" alone
        // does not match, and inches up to 99 are accepted, so "5'99" counts as 159 inches and
        // clamps to 1.25.
        Matcher feetMatcher = Pattern.compile("^(\\d+)'(\\d{1,2})(?:\\\")?$").matcher(cleaned);
        if (feetMatcher.matches()) {
            int feet = Integer.parseInt(feetMatcher.group(1));
            int inches = Integer.parseInt(feetMatcher.group(2));
            int totalInches = feet * 12 + inches;
            return scaleFromReferenceInches(totalInches);
        }

        // Two or three digits with an optional "cm"; "180cm" gives 180.
        Matcher cmMatcher = Pattern.compile("^(\\d{2,3})(?:cm)?$").matcher(cleaned);
        if (cmMatcher.matches()) {
            int cm = Integer.parseInt(cmMatcher.group(1));
            return scaleFromReferenceCentimeters(cm);
        }

        return 1.0f;
    }

    private static float scaleFromReferenceInches(int totalInches) {
        // 4'5" maps to the minimum scale, 7'5" to the maximum scale.
        double scale = 0.75 + ((totalInches - 53.0) / 72.0);
        // Rounds to three decimals before clamping: 72 inches gives 0.75 + 19/72 = 1.01389, stored
        // as 1.014.
        return clampScale((float) (Math.round(scale * 1000.0) / 1000.0));
    }

    private static float scaleFromReferenceCentimeters(int centimeters) {
        // 150cm maps to the minimum scale, 250cm to the maximum scale.
        double scale = centimeters / 200.0;
        // 180cm gives 0.9; 120cm gives 0.6, which clamps to 0.75.
        return clampScale((float) (Math.round(scale * 1000.0) / 1000.0));
    }

    /**
     * The display name as stored, or null when no card is active.
     */
    public String getActiveCharacterName(UUID playerId) {
        return activeCharacterByPlayer.get(playerId);
    }

    /**
     * Stamps the current epoch milliseconds only when the active card belongs to this player;
     * otherwise nothing is marked dirty.
     */
    public void updateActiveLastSeen(UUID playerId) {
        String active = activeCharacterByPlayer.get(playerId);
        CharacterCard card = active == null ? null : getByName(active);
        if (card != null && card.owner != null && card.owner.equals(playerId)) {
            card.lastSeen = System.currentTimeMillis();
            characters.put(normalize(card.name), card);
            setDirty();
        }
    }

    /**
     * Replaces any relation-color prompt already open for the player.
     */
    public void startPendingRelationColor(UUID playerId, String targetCharacter) {
        pendingRelationColors.put(playerId, new PendingRelationColor(targetCharacter));
    }

    public PendingRelationColor getPendingRelationColor(UUID playerId) {
        return pendingRelationColors.get(playerId);
    }

    public PendingRelationColor removePendingRelationColor(UUID playerId) {
        return pendingRelationColors.remove(playerId);
    }

    /**
     * Starts an empty buffer, discarding any appearance text collected so far.
     */
    public void startPendingAppearance(UUID playerId) {
        pendingAppearances.put(playerId, new StringBuilder());
    }

    public boolean hasPendingAppearance(UUID playerId) {
        return pendingAppearances.containsKey(playerId);
    }

    /**
     * Creates the buffer if none is open; each piece is followed by a space, so "tall" then "dark
     * hair" becomes "tall dark hair ".
     */
    public void appendPendingAppearance(UUID playerId, String text) {
        pendingAppearances.computeIfAbsent(playerId, id -> new StringBuilder())
                .append(text)
                .append(" ");
    }

    /**
     * Removes the buffer and returns it joined with the last piece, so the example above plus "and
     * green eyes" gives "tall dark hair and green eyes"; without a buffer only finalText is
     * returned.
     */
    public String finishPendingAppearance(UUID playerId, String finalText) {
        StringBuilder builder = pendingAppearances.remove(playerId);
        return builder == null ? finalText : builder + finalText;
    }

    public void clearPendingAppearance(UUID playerId) {
        pendingAppearances.remove(playerId);
    }

    /**
     * changing is stored for the caller and not read in this class.
     */
    public void startPendingRelation(UUID playerId, String targetCharacter, boolean changing) {
        pendingRelations.put(playerId, new PendingRelation(targetCharacter, changing));
    }

    public PendingRelation getPendingRelation(UUID playerId) {
        return pendingRelations.get(playerId);
    }

    public PendingRelation removePendingRelation(UUID playerId) {
        return pendingRelations.remove(playerId);
    }

    /**
     * Relation keys use targetCharacter exactly as given, unlike pins, which are normalized.
     */
    public void setRelation(UUID playerId, String targetCharacter, String message) {
        CharacterCard own = getOrCreateForPlayer(playerId);
        if (own.name == null || own.name.isBlank()) {
            own.name = createNewCharacter(playerId, "Unnamed").name;
        }
        own.owner = playerId;
        own.relations.put(targetCharacter, message);

        characters.put(normalize(own.name), own);
        activeCharacterByPlayer.put(playerId, own.name);
        setDirty();
    }

    /**
     * Returns false when the active card has no relation to this target, which also covers a
     * player with no registered card, so no nameless card is stored.
     */
    public boolean setRelationColor(UUID playerId, String targetCharacter, String firstHex, String secondHex) {
        CharacterCard own = getOrCreateForPlayer(playerId);
        if (!own.relations.containsKey(targetCharacter)) {
            return false;
        }

        if (secondHex == null || secondHex.isBlank()) {
            own.relationColors.put(targetCharacter, firstHex);
        } else {
            // Two colors are stored as one string joined by a pipe, such as "#FF0000|#0000FF"; one
            // color is stored alone.
            own.relationColors.put(targetCharacter, firstHex + "|" + secondHex);
        }

        characters.put(normalize(own.name), own);
        setDirty();
        return true;
    }

    /**
     * Removes the relation by its exact key and, only if it existed, its color and the pin under
     * the normalized name.
     */
    public boolean removeRelation(UUID playerId, String targetCharacter) {
        CharacterCard own = getOrCreateForPlayer(playerId);
        boolean removed = own.relations.remove(targetCharacter) != null;
        if (removed) {
            own.relationColors.remove(targetCharacter);
            Set<String> pins = pinnedRelations.get(playerId);
            if (pins != null) {
                pins.remove(normalize(targetCharacter));
            }
            characters.put(normalize(own.name), own);
            setDirty();
        }
        return removed;
    }

    /**
     * Checks the normalized name, so "Tom" and "tom" share one pin.
     */
    public boolean isRelationPinned(UUID playerId, String targetCharacter) {
        return pinnedRelations.getOrDefault(playerId, Set.of()).contains(normalize(targetCharacter));
    }

    /**
     * Flips the pin and returns the new state; any name can be pinned whether or not a relation to
     * it exists.
     */
    public boolean togglePinnedRelation(UUID playerId, String targetCharacter) {
        Set<String> pins = pinnedRelations.computeIfAbsent(playerId, id -> new LinkedHashSet<>());
        String key = normalize(targetCharacter);
        boolean nowPinned;
        if (pins.contains(key)) {
            pins.remove(key);
            nowPinned = false;
        } else {
            pins.add(key);
            nowPinned = true;
        }
        setDirty();
        return nowPinned;
    }

    /**
     * Target of an open relation prompt, plus the changing flag supplied by the caller.
     */
    public static class PendingRelation {
        public final String targetCharacter;
        public final boolean changing;

        public PendingRelation(String targetCharacter, boolean changing) {
            this.targetCharacter = targetCharacter;
            this.changing = changing;
        }
    }

    /**
     * Target of an open relation-color prompt.
     */
    public static class PendingRelationColor {
        public final String targetCharacter;

        public PendingRelationColor(String targetCharacter) {
            this.targetCharacter = targetCharacter;
        }
    }

    /**
     * Creates, registers and activates a card through the UUID overload, then records the player's
     * head profile; the player's inventory and position are left alone.
     */
    public CharacterCard createNewCharacter(ServerPlayer player, String name) {
        CharacterCard card = createNewCharacter(player.getUUID(), name);
        card.setHeadProfile(player.getGameProfile());
        characters.put(normalize(card.name), card);
        setDirty();
        return card;
    }

    /**
     * Creates a card and makes it active while swapping the player's live state. A player with no
     * cards yet keeps their current state on the new card; a player who already owns cards gets a
     * fresh start at spawn.
     */
    public CharacterCard createNewCharacterWithRuntimeState(ServerPlayer player, String name, PlayerChatSettings settings) {
        boolean hadExistingCharacter = !getOwnedCharacters(player.getUUID()).isEmpty();

        if (hadExistingCharacter) {
            // Save the current character's in-world state before switching to the new one.
            saveCurrentRuntimeState(player, settings);
        }

        // Must run after saveCurrentRuntimeState, because this call changes the active mapping;
        // saving afterwards would write the outgoing character's state into the new card.
        CharacterCard card = createNewCharacter(player.getUUID(), name);
        card.setHeadProfile(player.getGameProfile());
        // The new card takes the current chat settings in both branches, so the same chat state is
        // imported again when it is restored.
        card.chatState = settings.exportState(player.getUUID());
        card.originsState = OriginsCompat.saveOrigins(player);

        if (hadExistingCharacter) {
            // A new character starts with an empty inventory, no Origins state and the server spawn.
            card.inventory = new ListTag();
            card.curiosInventory = new ListTag();
            card.originsState = new CompoundTag();
            card.location = spawnLocation(player);
            characters.put(normalize(card.name), card);
            activeCharacterByPlayer.put(player.getUUID(), card.name);
            // Pushes the empty inventory and Curios list onto the player, teleports to spawn,
            // clears Origins data and sets the chat name.
            restoreRuntimeState(player, card, settings);
            applyActiveScale(player);
        } else {
            // The very first character keeps the player's current state.
            card.inventory = savePlayerInventory(player);
            card.curiosInventory = CuriosCompat.saveCurios(player);
            card.location = currentLocation(player);
            characters.put(normalize(card.name), card);
            activeCharacterByPlayer.put(player.getUUID(), card.name);
            // Only the chat name is set; inventory and position stay as they are, since the card
            // was just filled from them.
            settings.setName(player.getUUID(), card.name);
        }

        setDirty();
        return card;
    }

    /**
     * Uses the same keys restoreRuntimeState reads back.
     */
    private CompoundTag currentLocation(ServerPlayer player) {
        CompoundTag location = new CompoundTag();
        location.putString("Dimension", player.level().dimension().location().toString());
        location.putDouble("X", player.getX());
        location.putDouble("Y", player.getY());
        location.putDouble("Z", player.getZ());
        location.putFloat("Yaw", player.getYRot());
        location.putFloat("Pitch", player.getXRot());
        return location;
    }

    /**
     * Overworld shared spawn, centered on the block by adding 0.5 to X and Z, facing the spawn
     * angle with level pitch.
     */
    private CompoundTag spawnLocation(ServerPlayer player) {
        CompoundTag location = new CompoundTag();
        ServerLevel level = player.server.overworld();
        BlockPos spawn = level.getSharedSpawnPos();
        location.putString("Dimension", level.dimension().location().toString());
        location.putDouble("X", spawn.getX() + 0.5D);
        location.putDouble("Y", spawn.getY());
        location.putDouble("Z", spawn.getZ() + 0.5D);
        location.putFloat("Yaw", level.getSharedSpawnAngle());
        location.putFloat("Pitch", 0.0f);
        return location;
    }

    /**
     * Trims the name, falling back to "Unnamed", then appends a number from 2 until the normalized
     * name is free: with "Unnamed" and "unnamed 2" taken this gives "Unnamed 3". The card is
     * registered and made active without touching the player's live state.
     */
    public CharacterCard createNewCharacter(UUID playerId, String name) {
        String finalName = name == null || name.isBlank() ? "Unnamed" : name.trim();
        String baseName = finalName;
        int copy = 2;
        while (characters.containsKey(normalize(finalName))) {
            finalName = baseName + " " + copy;
            copy++;
        }

        CharacterCard card = new CharacterCard();
        card.owner = playerId;
        card.name = finalName;

        characters.put(normalize(finalName), card);
        activeCharacterByPlayer.put(playerId, finalName);
        setDirty();
        return card;
    }

    /**
     * Changes only the active mapping, and only for a card this player owns; inventory and
     * position are not swapped.
     */
    public boolean switchCharacter(UUID playerId, String name) {
        CharacterCard card = getByName(name);
        if (card == null || card.owner == null || !card.owner.equals(playerId)) {
            return false;
        }
        activeCharacterByPlayer.put(playerId, card.name);
        setDirty();
        return true;
    }

    public boolean switchCharacter(ServerPlayer player, String name) {
        return switchCharacter(player, name, PlayerChatSettings.get(player.server));
    }

    /**
     * Returns false for a missing card or one owned by someone else, before any state is touched.
     */
    public boolean switchCharacter(ServerPlayer player, String name, PlayerChatSettings settings) {
        UUID playerId = player.getUUID();
        CharacterCard target = getByName(name);
        if (target == null || target.owner == null || !target.owner.equals(playerId)) {
            return false;
        }

        // Saving must come before the mapping changes, since saveCurrentRuntimeState writes into
        // whichever card is active.
        saveCurrentRuntimeState(player, settings);
        activeCharacterByPlayer.put(playerId, target.name);
        restoreRuntimeState(player, target, settings);
        applyActiveScale(player);
        setDirty();
        return true;
    }

    /**
     * Copies the player's live state into the active card, or does nothing when no owned active
     * card exists.
     */
    public void saveCurrentRuntimeState(ServerPlayer player, PlayerChatSettings settings) {
        // Closes any open container before the inventory snapshot is taken.
        player.closeContainer();

        String active = activeCharacterByPlayer.get(player.getUUID());
        CharacterCard card = active == null || active.isBlank() ? null : getByName(active);
        if (card == null || card.owner == null || !card.owner.equals(player.getUUID())) {
            return;
        }

        card.inventory = savePlayerInventory(player);
        card.curiosInventory = CuriosCompat.saveCurios(player);
        card.location = currentLocation(player);
        card.chatState = settings.exportState(player.getUUID());
        card.originsState = OriginsCompat.saveOrigins(player);
        characters.put(normalize(card.name), card);
        setDirty();
    }

    /**
     * Writes the inventory into a fresh list; Inventory.save also covers armor and offhand slots.
     */
    private ListTag savePlayerInventory(ServerPlayer player) {
        ListTag saved = new ListTag();
        // Inventory#save also covers the armor and offhand slots.
        player.getInventory().save(saved);
        return saved;
    }

    /**
     * Replaces the player's inventory with the saved list and resends it to the client.
     */
    private void loadPlayerInventory(ServerPlayer player, ListTag saved) {
        // Clearing first leaves every slot not in the saved list empty; an empty or null list
        // leaves the whole inventory empty.
        player.getInventory().clearContent();
        if (saved != null && !saved.isEmpty()) {
            player.getInventory().load(saved);
        }

        // Force a server-authoritative inventory resync after replacing the whole inventory.
        player.getInventory().setChanged();
        player.inventoryMenu.broadcastChanges();
        player.containerMenu.broadcastChanges();
        // Sends the full menu contents with a new state id so the client replaces its own copy.
        player.connection.send(new ClientboundContainerSetContentPacket(
                player.inventoryMenu.containerId,
                player.inventoryMenu.incrementStateId(),
                player.inventoryMenu.getItems(),
                player.inventoryMenu.getCarried()
        ));
    }

    /**
     * Pushes a card's stored state onto the player; each part is skipped or tolerated when the
     * card lacks it.
     */
    private void restoreRuntimeState(ServerPlayer player, CharacterCard card, PlayerChatSettings settings) {
        player.closeContainer();

        // A null inventory leaves the player's current items in place rather than clearing them.
        if (card.inventory != null) {
            loadPlayerInventory(player, card.inventory);
        }

        CuriosCompat.restoreCurios(player, card.curiosInventory);

        // No teleport happens without a Dimension entry, when the dimension id does not parse, or
        // when the server has no such level.
        if (card.location != null && !card.location.isEmpty() && card.location.contains("Dimension")) {
            ResourceLocation dimensionId = ResourceLocation.tryParse(card.location.getString("Dimension"));
            if (dimensionId != null) {
                ResourceKey<Level> dimensionKey = ResourceKey.create(Registries.DIMENSION, dimensionId);
                ServerLevel level = player.server.getLevel(dimensionKey);
                if (level != null) {
                    player.teleportTo(
                            level,
                            card.location.getDouble("X"),
                            card.location.getDouble("Y"),
                            card.location.getDouble("Z"),
                            card.location.getFloat("Yaw"),
                            card.location.getFloat("Pitch")
                    );
                }
            }
        }

        // An empty chat state leaves the player's current chat settings untouched; Origins data
        // and the chat name are applied regardless.
        if (card.chatState != null && !card.chatState.isEmpty()) {
            settings.importState(player.getUUID(), card.chatState);
        }
        OriginsCompat.restoreOrigins(player, card.originsState);
        settings.setName(player.getUUID(), card.name);
    }

    /**
     * Refreshes the active card's head profile from the player's current profile; false when there
     * is no owned active card.
     */
    public boolean updateActiveCharacterHead(ServerPlayer player) {
        String active = activeCharacterByPlayer.get(player.getUUID());
        if (active == null || active.isBlank()) {
            return false;
        }
        CharacterCard card = getByName(active);
        if (card == null || card.owner == null || !card.owner.equals(player.getUUID())) {
            return false;
        }
        card.setHeadProfile(player.getGameProfile());
        characters.put(normalize(card.name), card);
        setDirty();
        return true;
    }

    /**
     * Only the owner can delete. The active mapping is cleared only if the deleted card was
     * active; notes and pins about it remain.
     */
    public boolean deleteCharacter(UUID playerId, String name) {
        CharacterCard card = getByName(name);
        if (card == null || card.owner == null || !card.owner.equals(playerId)) {
            return false;
        }

        characters.remove(normalize(name));
        String active = activeCharacterByPlayer.get(playerId);
        if (active != null && normalize(active).equals(normalize(name))) {
            activeCharacterByPlayer.remove(playerId);
        }
        setDirty();
        return true;
    }

    /**
     * Display names of the player's cards, sorted case-insensitively.
     */
    public Collection<String> getOwnedCharacterNames(UUID playerId) {
        List<String> names = new ArrayList<>();
        for (CharacterCard card : characters.values()) {
            if (card.owner != null && card.owner.equals(playerId)) {
                names.add(card.name);
            }
        }
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Builds a summary tag for one card. Exists is false both for a missing card and for one owned
     * by another player, so the result does not reveal who owns a name.
     */
    public CompoundTag diagnosticCardSnapshot(UUID playerId, String characterName) {
        CompoundTag out = new CompoundTag();
        CharacterCard card = getByName(characterName);
        if (card == null || card.owner == null || !card.owner.equals(playerId)) {
            out.putBoolean("Exists", false);
            return out;
        }
        out.putBoolean("Exists", true);
        out.putString("Name", card.name);
        out.putString("Owner", card.owner.toString());
        // normalize turns a missing active name into an empty string, so IsActive is false rather
        // than throwing.
        out.putBoolean("IsActive", normalize(card.name).equals(normalize(activeCharacterByPlayer.get(playerId))));
        out.putInt("SavedInventoryEntries", card.inventory == null ? 0 : card.inventory.size());
        out.putInt("SavedCuriosEntries", card.curiosInventory == null ? 0 : card.curiosInventory.size());
        out.putBoolean("HasLocation", card.location != null && !card.location.isEmpty());
        if (card.location != null && !card.location.isEmpty()) {
            out.putString("LocationDimension", card.location.getString("Dimension"));
            out.putDouble("LocationX", card.location.getDouble("X"));
            out.putDouble("LocationY", card.location.getDouble("Y"));
            out.putDouble("LocationZ", card.location.getDouble("Z"));
        }
        out.putBoolean("HasChatState", card.chatState != null && !card.chatState.isEmpty());
        out.putInt("Relations", card.relations == null ? 0 : card.relations.size());
        out.putInt("RelationColors", card.relationColors == null ? 0 : card.relationColors.size());
        out.putBoolean("HasHeadProfile", card.headProfile != null && !card.headProfile.isEmpty());
        return out;
    }

    /**
     * Same result as getOwnedCharacterNames.
     */
    public Collection<String> diagnosticOwnedNames(UUID playerId) {
        return getOwnedCharacterNames(playerId);
    }

    /**
     * The player's cards sorted by name; createNewCharacterWithRuntimeState uses emptiness here to
     * tell a first character from a later one.
     */
    public List<CharacterCard> getOwnedCharacters(UUID playerId) {
        List<CharacterCard> owned = new ArrayList<>();
        for (CharacterCard card : characters.values()) {
            if (card.owner != null && card.owner.equals(playerId)) {
                owned.add(card);
            }
        }
        owned.sort(Comparator.comparing(card -> card.name, String.CASE_INSENSITIVE_ORDER));
        return owned;
    }

    /**
     * Trims and stores the status on the active card, naming and registering the card first when
     * the player has none.
     */
    public void setStatus(UUID playerId, String status) {
        CharacterCard card = getOrCreateForPlayer(playerId);
        if (card.name == null || card.name.isBlank()) {
            card.name = createNewCharacter(playerId, "Unnamed").name;
        }
        card.owner = playerId;
        card.status = status == null ? "" : status.trim();
        characters.put(normalize(card.name), card);
        activeCharacterByPlayer.put(playerId, card.name);
        setDirty();
    }

    /**
     * Stores an empty status through the same path, which can also create an "Unnamed" card.
     */
    public void clearStatus(UUID playerId) {
        setStatus(playerId, "");
    }

    /**
     * Replaces any note prompt already open, starting with an empty builder.
     */
    public void startPendingNote(UUID playerId, String targetCharacter) {
        pendingNotes.put(playerId, new PendingNote(targetCharacter, new StringBuilder()));
    }

    public PendingNote getPendingNote(UUID playerId) {
        return pendingNotes.get(playerId);
    }

    public PendingNote removePendingNote(UUID playerId) {
        return pendingNotes.remove(playerId);
    }

    /**
     * Scopes notes to the note-taker's current character: active "Mira" and target "Tom Vale" give
     * "mira->tom vale". Without an active card a fixed placeholder stands in for the active part.
     */
    private String noteKey(UUID playerId, String targetCharacter) {
        String active = getActiveCharacterName(playerId);
        if (active == null || active.isBlank()) {
            active = "__no_active_character__";
        }
        return normalize(active) + "->" + normalize(targetCharacter);
    }

    /**
     * Key form without the active part, used only as a read fallback.
     */
    private String oldNoteKey(String targetCharacter) {
        return targetCharacter;
    }

    /**
     * Appends to the list under the scoped key, creating the map and list as needed.
     */
    public void addNote(UUID playerId, String targetCharacter, String note) {
        playerNotes.computeIfAbsent(playerId, id -> new LinkedHashMap<>())
                .computeIfAbsent(noteKey(playerId, targetCharacter), id -> new ArrayList<>())
                .add(note);
        setDirty();
    }

    /**
     * Returns the stored list itself for the scoped key; otherwise the list under the unscoped
     * key, or an empty immutable list.
     */
    public List<String> getNotesFor(UUID playerId, String targetCharacter) {
        Map<String, List<String>> notes = playerNotes.getOrDefault(playerId, Map.of());
        List<String> characterNotes = notes.get(noteKey(playerId, targetCharacter));
        if (characterNotes != null) {
            return characterNotes;
        }
        return notes.getOrDefault(oldNoteKey(targetCharacter), List.of());
    }

    /**
     * Removes only the scoped key for the current character; notes under the unscoped key stay.
     */
    public boolean removeNotes(UUID playerId, String targetCharacter) {
        Map<String, List<String>> notes = playerNotes.get(playerId);
        if (notes == null) {
            return false;
        }
        boolean removed = notes.remove(noteKey(playerId, targetCharacter)) != null;
        if (removed) {
            setDirty();
        }
        return removed;
    }

    /**
     * Returns the notes visible to the current character, keyed by target name with the "active->"
     * prefix removed; other characters' notes are left out.
     */
    public Map<String, List<String>> getNotes(UUID playerId) {
        Map<String, List<String>> notes = playerNotes.getOrDefault(playerId, Map.of());
        String active = getActiveCharacterName(playerId);
        String prefix = normalize(active == null ? "__no_active_character__" : active) + "->";

        Map<String, List<String>> visible = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : notes.entrySet()) {
            String key = entry.getKey();
            // With active "Mira", "mira->tom" is shown as "tom", while "bram->tom" is skipped.
            if (key.startsWith(prefix)) {
                visible.put(key.substring(prefix.length()), entry.getValue());
            } else if (!key.contains("->")) {
                // Keep old notes visible after upgrading.
                visible.put(key, entry.getValue());
            }
        }
        return visible;
    }

    public static class PendingNote {
        public final String targetCharacter;
        public final StringBuilder builder;

        public PendingNote(String targetCharacter, StringBuilder builder) {
            this.targetCharacter = targetCharacter;
            this.builder = builder;
        }
    }

    /**
     * True when any of the four prompt kinds is open for the player.
     */
    public boolean hasAnyPendingPrompt(UUID playerId) {
        return pendingRelations.containsKey(playerId)
                || pendingNotes.containsKey(playerId)
                || pendingAppearances.containsKey(playerId)
                || pendingRelationColors.containsKey(playerId);
    }

    public void clearAllPendingPrompts(UUID playerId) {
        pendingRelations.remove(playerId);
        pendingNotes.remove(playerId);
        pendingAppearances.remove(playerId);
        pendingRelationColors.remove(playerId);
    }

    /**
     * Checks the prompt kinds in a fixed order, appearance, note, relation, relation color, and
     * describes the first open one; null when none is open.
     */
    public String getPendingPromptPreview(UUID playerId) {
        if (pendingAppearances.containsKey(playerId)) {
            return pendingAppearances.get(playerId).toString().trim();
        }
        PendingNote note = pendingNotes.get(playerId);
        if (note != null) {
            return note.builder.toString().trim();
        }
        PendingRelation relation = pendingRelations.get(playerId);
        if (relation != null) {
            return "Editing relation for " + relation.targetCharacter;
        }
        PendingRelationColor color = pendingRelationColors.get(playerId);
        if (color != null) {
            return "Editing relation color for " + color.targetCharacter;
        }
        return null;
    }

    /**
     * A pair of colors stored as "#RRGGBB" strings and drawn as a left-to-right gradient over a
     * name.
     */
    public static class CharacterNameColor {
        public final String firstHex;
        public final String secondHex;

        /**
         * Both colors are normalized; a blank second color copies the first, giving a solid color.
         */
        public CharacterNameColor(String firstHex, String secondHex) {
            this.firstHex = normalizeHex(firstHex);
            this.secondHex = normalizeHex(secondHex == null || secondHex.isBlank() ? this.firstHex : secondHex);
        }

        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            tag.putString("First", firstHex);
            tag.putString("Second", secondHex);
            return tag;
        }

        public static CharacterNameColor fromTag(CompoundTag tag) {
            return new CharacterNameColor(
                    tag.getString("First"),
                    tag.getString("Second")
            );
        }

        /**
         * Parses both stored colors and blends them across the text.
         */
        public MutableComponent apply(String text) {
            return gradient(text, parse(firstHex), parse(secondHex));
        }

        /**
         * Strips every leading "#" and falls back to white when six characters do not remain:
         * "##abc" becomes "#FFFFFF", "#1a2b3c" stays as it is. Hex digits are not checked here.
         */
        private static String normalizeHex(String input) {
            String hex = input == null ? "FFFFFF" : input.trim();
            while (hex.startsWith("#")) {
                hex = hex.substring(1);
            }
            if (hex.length() != 6) {
                hex = "FFFFFF";
            }
            return "#" + hex;
        }

        /**
         * A value that is not valid hex, such as "#GGGGGG", falls back to white.
         */
        private static TextColor parse(String input) {
            try {
                return TextColor.fromRgb(Integer.parseInt(input.replace("#", ""), 16));
            } catch (Exception ignored) {
                return TextColor.fromRgb(0xFFFFFF);
            }
        }

        /**
         * Colors each character separately by linear interpolation between the two colors.
         */
        private static MutableComponent gradient(String text, TextColor start, TextColor end) {
            MutableComponent out = Component.empty();
            if (text == null || text.isEmpty()) {
                return out;
            }

            // Divides by one less than the length so the last character gets exactly the end
            // color; a single character gets only the start color.
            int len = Math.max(1, text.length() - 1);
            int sr = (start.getValue() >> 16) & 0xFF;
            int sg = (start.getValue() >> 8) & 0xFF;
            int sb = start.getValue() & 0xFF;
            int er = (end.getValue() >> 16) & 0xFF;
            int eg = (end.getValue() >> 8) & 0xFF;
            int eb = end.getValue() & 0xFF;

            for (int i = 0; i < text.length(); i++) {
                double ratio = len == 0 ? 0.0D : (double) i / len;
                // For "Abc" from #FF0000 to #0000FF: ratios 0, 0.5 and 1 give #FF0000, #800080 and
                // #0000FF, since 127.5 rounds to 128.
                int r = (int) Math.round(sr + (er - sr) * ratio);
                int g = (int) Math.round(sg + (eg - sg) * ratio);
                int b = (int) Math.round(sb + (eb - sb) * ratio);
                out.append(Component.literal(String.valueOf(text.charAt(i)))
                        .withStyle(style -> style.withColor(TextColor.fromRgb((r << 16) | (g << 8) | b))));
            }
            return out;
        }
    }

    /**
     * One character's profile and saved live state. Text fields default to empty strings and tag
     * fields to empty tags, so freshly built cards have no null fields.
     */
    public static class CharacterCard {
        public UUID owner;
        public String name = "";
        public String age = "";
        public String race = "";
        public String gender = "";
        public String pronouns = "";
        public String pronunciation = "";
        public String height = "";
        public String residence = "";
        public long lastSeen = 0L;
        public float scale = 1.0f;
        public String appearance = "";
        public String status = "";
        public String artlink = "";
        /**
         * Target name, exactly as given to setRelation, to relation text.
         */
        public Map<String, String> relations = new LinkedHashMap<>();
        /**
         * Target name to one color or two joined by a pipe.
         */
        public Map<String, String> relationColors = new LinkedHashMap<>();
        /**
         * Holds only the id and name taken from a game profile.
         */
        public CompoundTag headProfile = new CompoundTag();
        public ListTag inventory = new ListTag();
        public ListTag curiosInventory = new ListTag();
        public CompoundTag location = new CompoundTag();
        public CompoundTag chatState = new CompoundTag();
        public CompoundTag originsState = new CompoundTag();

        /**
         * Records the profile id and name when present; a null profile leaves an empty tag.
         */
        public void setHeadProfile(GameProfile profile) {
            CompoundTag tag = new CompoundTag();
            if (profile != null) {
                if (profile.getId() != null) {
                    tag.putUUID("Id", profile.getId());
                }
                if (profile.getName() != null) {
                    tag.putString("Name", profile.getName());
                }
            }
            this.headProfile = tag;
        }

        /**
         * Empty tag fields are left out, and tag fields are copied so later changes to the card do
         * not alter the written tag.
         */
        public CompoundTag toTag() {
            CompoundTag tag = new CompoundTag();
            if (owner != null) {
                tag.putUUID("Owner", owner);
            }
            tag.putString("Name", name);
            tag.putString("Age", age);
            tag.putString("Race", race);
            tag.putString("Gender", gender);
            tag.putString("Pronouns", pronouns);
            tag.putString("Pronunciation", pronunciation);
            tag.putString("Height", height);
            tag.putString("Residence", residence);
            tag.putLong("LastSeen", lastSeen);
            tag.putFloat("Scale", scale);
            tag.putString("Appearance", appearance);
            tag.putString("Status", status);
            tag.putString("Artlink", artlink);
            if (headProfile != null && !headProfile.isEmpty()) {
                tag.put("HeadProfile", headProfile.copy());
            }
            if (inventory != null && !inventory.isEmpty()) {
                tag.put("Inventory", inventory.copy());
            }
            if (curiosInventory != null && !curiosInventory.isEmpty()) {
                tag.put("CuriosInventory", curiosInventory.copy());
            }
            if (location != null && !location.isEmpty()) {
                tag.put("Location", location.copy());
            }
            if (chatState != null && !chatState.isEmpty()) {
                tag.put("ChatState", chatState.copy());
            }
            if (originsState != null && !originsState.isEmpty()) {
                tag.put("OriginsState", originsState.copy());
            }

            CompoundTag relationsTag = new CompoundTag();
            relations.forEach(relationsTag::putString);
            tag.put("Relations", relationsTag);

            CompoundTag relationColorsTag = new CompoundTag();
            relationColors.forEach(relationColorsTag::putString);
            tag.put("RelationColors", relationColorsTag);

            return tag;
        }

        /**
         * Missing string fields read as empty strings; tag fields are copied so the card does not
         * share them with the source tag.
         */
        public static CharacterCard fromTag(CompoundTag tag) {
            CharacterCard card = new CharacterCard();
            if (tag.hasUUID("Owner")) {
                card.owner = tag.getUUID("Owner");
            }
            card.name = tag.getString("Name");
            card.age = tag.getString("Age");
            card.race = tag.getString("Race");
            card.gender = tag.getString("Gender");
            card.pronouns = tag.getString("Pronouns");
            card.pronunciation = tag.getString("Pronunciation");
            card.height = tag.getString("Height");
            card.residence = tag.getString("Residence");
            card.lastSeen = tag.getLong("LastSeen");
            // A missing scale defaults to 1.0 here.
            card.scale = tag.contains("Scale") ? tag.getFloat("Scale") : 1.0f;
            card.appearance = tag.getString("Appearance");
            card.status = tag.getString("Status");
            card.artlink = tag.getString("Artlink");
            if (tag.contains("HeadProfile")) {
                card.headProfile = tag.getCompound("HeadProfile").copy();
            }
            if (tag.contains("Inventory")) {
                card.inventory = tag.getList("Inventory", Tag.TAG_COMPOUND).copy();
            }
            if (tag.contains("CuriosInventory")) {
                card.curiosInventory = tag.getList("CuriosInventory", Tag.TAG_COMPOUND).copy();
            }
            if (tag.contains("Location")) {
                card.location = tag.getCompound("Location").copy();
            }
            if (tag.contains("ChatState")) {
                card.chatState = tag.getCompound("ChatState").copy();
            }
            if (tag.contains("OriginsState")) {
                card.originsState = tag.getCompound("OriginsState").copy();
            }

            // Missing relation sections read as empty compounds, giving empty maps.
            CompoundTag relationsTag = tag.getCompound("Relations");
            for (String key : relationsTag.getAllKeys()) {
                card.relations.put(key, relationsTag.getString(key));
            }

            CompoundTag relationColorsTag = tag.getCompound("RelationColors");
            for (String key : relationColorsTag.getAllKeys()) {
                card.relationColors.put(key, relationColorsTag.getString(key));
            }

            return card;
        }
    }
}
