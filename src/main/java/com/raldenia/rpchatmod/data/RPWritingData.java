/*
 * Stores journal and mail item stacks, plus how much mail each character has already seen, as
 * saved data kept in the overworld's data storage. Callers first obtain the shared instance
 * through get, then read or change it through the journal and mail methods. Each change made
 * through those methods calls setDirty, so the game writes the data with the world. On disk, save
 * and load use three compounds named Journals, Mail and SeenMailCounts, with one entry per owner
 * key.
 */
package com.raldenia.rpchatmod.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

public class RPWritingData extends SavedData {
    private static final String DATA_NAME = "anikorpmod_writing_data";
    /**
     * Journal lists keyed by journalKey, which gives one list per player and character pair.
     */
    private final Map<String, List<ItemStack>> journals = new HashMap<>();
    /**
     * Mail lists keyed only by the normalized character name, so mail is not split by player UUID.
     */
    private final Map<String, List<ItemStack>> mail = new HashMap<>();
    /**
     * Mail count each normalized name had when it was last marked read; the unread count is the
     * list size minus this value.
     */
    private final Map<String, Integer> seenMailCounts = new HashMap<>();

    /**
     * Returns the one shared instance for the server. It is loaded from the save on first use, or
     * created empty when nothing was saved.
     */
    public static RPWritingData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(RPWritingData::new, RPWritingData::load, null),
                DATA_NAME);
    }

    /**
     * A missing compound reads as empty, so a tag without SeenMailCounts loads with no seen counts
     * and all stored mail counts as unread.
     */
    public static RPWritingData load(CompoundTag tag, HolderLookup.Provider provider) {
        RPWritingData data = new RPWritingData();
        loadMap(tag.getCompound("Journals"), data.journals, provider);
        loadMap(tag.getCompound("Mail"), data.mail, provider);
        CompoundTag seenTag = tag.getCompound("SeenMailCounts");
        for (String key : seenTag.getAllKeys()) {
            data.seenMailCounts.put(key, seenTag.getInt(key));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        tag.put("Journals", saveMap(journals, provider));
        tag.put("Mail", saveMap(mail, provider));

        CompoundTag seenTag = new CompoundTag();
        seenMailCounts.forEach(seenTag::putInt);
        tag.put("SeenMailCounts", seenTag);

        return tag;
    }

    /**
     * Entries that parse to an empty stack are dropped, so an owner's list can come back shorter
     * than it was written.
     */
    private static void loadMap(CompoundTag root, Map<String, List<ItemStack>> target, HolderLookup.Provider provider) {
        for (String ownerKey : root.getAllKeys()) {
            ListTag listTag = root.getList(ownerKey, Tag.TAG_COMPOUND);
            List<ItemStack> list = new ArrayList<>();
            for (int i = 0; i < listTag.size(); i++) {
                ItemStack stack = ItemStack.parseOptional(provider, listTag.getCompound(i));
                if (!stack.isEmpty()) {
                    list.add(stack);
                }
            }
            target.put(ownerKey, list);
        }
    }

    /**
     * Empty stacks are skipped. Owners with empty lists are still written as empty list tags, so
     * their keys survive a reload.
     */
    private static CompoundTag saveMap(Map<String, List<ItemStack>> source, HolderLookup.Provider provider) {
        CompoundTag root = new CompoundTag();
        source.forEach((ownerKey, list) -> {
            ListTag listTag = new ListTag();
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    listTag.add(stack.save(provider, new CompoundTag()));
                }
            }
            root.put(ownerKey, listTag);
        });
        return root;
    }

    public static String normalizeKey(String value) {
        return CharacterData.normalize(value);
    }

    /**
     * Produces "<uuid>::<normalized name>", so two players' characters with the same name keep
     * separate journals.
     */
    public static String journalKey(UUID playerId, String characterName) {
        return playerId + "::" + normalizeKey(characterName);
    }

    /**
     * An unknown key gets an empty list stored for it. The returned list is the stored one, so
     * edits made directly through it are saved only once something calls setDirty.
     */
    public List<ItemStack> getJournals(String journalKey) {
        return journals.computeIfAbsent(journalKey, key -> new ArrayList<>());
    }

    /**
     * Stores a copy, so later changes to the caller's stack do not alter the saved journal.
     */
    public void addJournal(String journalKey, ItemStack stack) {
        getJournals(journalKey).add(stack.copy());
        setDirty();
    }

    /**
     * An out-of-range index returns ItemStack.EMPTY and leaves the data unchanged and not dirtied.
     */
    public ItemStack removeJournal(String journalKey, int index) {
        List<ItemStack> list = getJournals(journalKey);
        if (index < 0 || index >= list.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = list.remove(index);
        setDirty();
        return removed;
    }

    public List<ItemStack> getMail(String characterName) {
        return mail.computeIfAbsent(normalizeKey(characterName), key -> new ArrayList<>());
    }

    /**
     * Example: 5 mail items with 3 seen gives 2 unread. If mail is removed after marking, such as
     * 3 items with 5 seen, the result is clamped to 0 rather than -2.
     */
    public int getUnreadMailCount(String characterName) {
        String key = normalizeKey(characterName);
        int total = getMail(characterName).size();
        int seen = seenMailCounts.getOrDefault(key, 0);
        return Math.max(0, total - seen);
    }

    /**
     * Records the current mailbox size, so only mail added after this call counts as unread.
     */
    public void markMailRead(String characterName) {
        String key = normalizeKey(characterName);
        int total = getMail(characterName).size();
        seenMailCounts.put(key, total);
        setDirty();
    }

    public void addMail(String characterName, ItemStack stack) {
        getMail(characterName).add(stack.copy());
        setDirty();
    }

    /**
     * Uses the same bounds rule as removeJournal.
     */
    public ItemStack removeMail(String characterName, int index) {
        List<ItemStack> list = getMail(characterName);
        if (index < 0 || index >= list.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack removed = list.remove(index);
        setDirty();
        return removed;
    }
}
