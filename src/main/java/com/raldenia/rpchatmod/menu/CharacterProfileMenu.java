/*
 * Shows a 45-slot, read-only profile of one character, looked up by name in CharacterData, with
 * buttons that lead to related screens. buildContainer first fills every slot with panes. If no
 * card is found, it places a single barrier; otherwise it adds a named head, field items whose
 * lore holds the values, and a row of buttons. Only the head and the buttons carry the action and
 * target tags that clicked reads and handle dispatches. Field items and panes have no ACTION_TAG,
 * so clicking them does nothing, and shift-click moves nothing.
 */
package com.raldenia.rpchatmod.menu;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.util.ItemDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CharacterProfileMenu extends ChestMenu {
    private static final int ROWS = 5;
    private static final int SIZE = ROWS * 9;
    private static final String ACTION_TAG = "RaldeniaProfileAction";
    private static final String TARGET_TAG = "RaldeniaProfileTarget";

    private final String characterName;

    private CharacterProfileMenu(int containerId, Inventory playerInventory, ServerPlayer player, String characterName) {
        // buildContainer runs inside the super call, before characterName is assigned, so it gets
        // the name as a parameter.
        super(MenuType.GENERIC_9x5, containerId, playerInventory, buildContainer(player, characterName), ROWS);
        this.characterName = characterName;
    }

    public static void open(ServerPlayer player, String characterName) {
        player.openMenu(new SimpleMenuProvider((containerId, inventory, ignored) ->
                new CharacterProfileMenu(containerId, inventory, player, characterName),
                Component.literal("Character Profile").withStyle(style -> style.withColor(TextColor.fromRgb(0xAA00AA)))));
    }

    private static Container buildContainer(ServerPlayer player, String characterName) {
        SimpleContainer inventory = new SimpleContainer(SIZE);
        ItemStack filler = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(filler, Component.literal(" "));
        for (int i = 0; i < SIZE; i++) {
            inventory.setItem(i, filler.copy());
        }

        CharacterData data = CharacterData.get(player.server);
        // getByName may return null, and that is handled on the next line.
        CharacterData.CharacterCard card = data.getByName(characterName);
        if (card == null) {
            // The barrier's action "none" matches no case in handle, so clicking it does nothing.
            inventory.setItem(22, button(Items.BARRIER, "Character not found", "none", characterName, "No character data exists."));
            return inventory;
        }

        ItemStack head = new ItemStack(Items.PLAYER_HEAD);
        // A head profile is applied only when it is non-null and non-empty; otherwise the plain
        // player head is shown.
        if (card.headProfile != null && !card.headProfile.isEmpty()) {
            ItemDataHelper.setHeadProfile(head, card.headProfile);
        }
        // The display name is formatted for the viewing player's UUID, not only from the card.
        ItemDataHelper.setCustomName(head, data.formatCharacterNameFor(player.getUUID(), card.name));
        ItemDataHelper.putString(head, ACTION_TAG, "view");
        ItemDataHelper.putString(head, TARGET_TAG, characterName);
        inventory.setItem(4, head);

        // Field items fill row 2 (slots 19 to 25) and row 3 (slots 28 to 33), 9 slots per row.
        inventory.setItem(19, info(Items.NAME_TAG, "Age", card.age));
        inventory.setItem(20, info(Items.LEATHER, "Race", card.race));
        inventory.setItem(21, info(Items.PAPER, "Gender", card.gender));
        inventory.setItem(22, info(Items.BOOK, "Pronouns", card.pronouns));
        // Slot 32 is in row 3, between Artlink (31) and Profile Completion (33), although it is
        // written among the row-2 fields.
        inventory.setItem(32, info(Items.NOTE_BLOCK, "Pronunciation", card.pronunciation));
        inventory.setItem(23, info(Items.ARMOR_STAND, "Height", card.height));
        inventory.setItem(24, info(Items.OAK_DOOR, "Residence", card.residence));
        inventory.setItem(25, info(Items.CLOCK, "Last Seen", formatLastSeen(card.lastSeen)));
        // The scale is clamped and then printed with three decimals under Locale.ROOT, so the
        // separator is always a dot; for example, 1.5 becomes "1.500".
        inventory.setItem(28, info(Items.SPYGLASS, "Scale", String.format(Locale.ROOT, "%.3f", CharacterData.clampScale(card.scale))));
        inventory.setItem(29, info(Items.EMERALD, "Status", card.status));
        inventory.setItem(30, info(Items.FEATHER, "Appearance", shorten(card.appearance, 80)));
        inventory.setItem(31, info(Items.MAP, "Artlink", card.artlink));
        inventory.setItem(33, info(Items.EXPERIENCE_BOTTLE, "Profile Completion", CharacterData.profileCompletionPercent(card) + "%"));

        inventory.setItem(37, button(Items.WRITABLE_BOOK, "Relations", "relations", characterName, "Open your relations menu."));
        inventory.setItem(38, button(Items.BOOK, "Notes", "notes", characterName, "Show notes for this character."));
        inventory.setItem(40, button(Items.ITEM_FRAME, "Inspect Held Item", "inspectitem", characterName, "Inspect your held item."));
        inventory.setItem(42, button(Items.WRITTEN_BOOK, "Documents", "documents", characterName, "Open documents."));
        inventory.setItem(43, button(Items.ARROW, "Back", "back", characterName, "Back to main RP menu."));
        return inventory;
    }

    private static ItemStack info(Item material, String label, String value) {
        ItemStack item = new ItemStack(material);
        ItemDataHelper.setCustomName(item, Component.literal(label).withStyle(style -> style.withColor(TextColor.fromRgb(0x9CAF88))));
        // A null or blank value is shown as "Unset", so every field item has lore.
        ItemDataHelper.setLore(item, Component.literal(value == null || value.isBlank() ? "Unset" : value)
                .withStyle(style -> style.withColor(Feedback.WHITE).withItalic(false)));
        return item;
    }

    private static ItemStack button(Item material, String name, String action, String target, String lore) {
        ItemStack item = new ItemStack(material);
        ItemDataHelper.setCustomName(item, Component.literal(name).withStyle(style -> style.withColor(TextColor.fromRgb(0x9CAF88))));
        ItemDataHelper.putString(item, ACTION_TAG, action);
        ItemDataHelper.putString(item, TARGET_TAG, target);
        ItemDataHelper.setLore(item, Component.literal(lore).withStyle(style -> style.withColor(TextColor.fromRgb(0xAAAAAA)).withItalic(false)));
        return item;
    }

    private static String formatLastSeen(long timestamp) {
        // A timestamp of zero or less is shown as "Never".
        if (timestamp <= 0L) {
            return "Never";
        }
        // Math.max keeps a future timestamp from going negative. Anything under one minute, future
        // times included, shows as "Now".
        long minutes = Math.max(0L, (System.currentTimeMillis() - timestamp) / 60_000L);
        if (minutes <= 0L) {
            return "Now";
        }
        // Example: 90,060,000 ms is 1501 minutes, which gives 1 day, 61 minutes, then 1 hour and 1
        // minute: "1 Day, 1 Hour, 1 Minute ago".
        long days = minutes / 1440L;
        minutes %= 1440L;
        long hours = minutes / 60L;
        minutes %= 60L;

        List<String> parts = new ArrayList<>();
        if (days > 0L) {
            parts.add(days + " Day" + (days == 1L ? "" : "s"));
        }
        if (hours > 0L) {
            parts.add(hours + " Hour" + (hours == 1L ? "" : "s"));
        }
        // Zero units are left out, so exactly two days reads "2 Days ago".
        if (minutes > 0L || parts.isEmpty()) {
            parts.add(minutes + " Minute" + (minutes == 1L ? "" : "s"));
        }
        return String.join(", ", parts) + " ago";
    }

    private static String shorten(String value, int max) {
        if (value == null) {
            return "";
        }
        String clean = value.trim();
        if (clean.length() <= max) {
            return clean;
        }
        // A trimmed value longer than max keeps max minus 3 characters plus "...", so the result
        // is exactly max long; for example, 100 characters with max 80 gives 77 characters plus
        // "...".
        return clean.substring(0, Math.max(0, max - 3)) + "...";
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clicker) {
        // As in the action menu, only the chest's own slots are handled here; other ids keep the
        // normal ChestMenu behaviour.
        if (slotId < 0 || slotId >= SIZE) {
            super.clicked(slotId, button, clickType, clicker);
            return;
        }

        ItemStack item = getSlot(slotId).getItem();
        if (item.isEmpty() || !ItemDataHelper.hasCustomData(item)) {
            return;
        }
        if (!(clicker instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = ItemDataHelper.getCustomData(item);
        if (!data.contains(ACTION_TAG)) {
            return;
        }
        handle(player, data.getString(ACTION_TAG), data.getString(TARGET_TAG));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        return ItemStack.EMPTY;
    }

    private static void handle(ServerPlayer player, String action, String characterName) {
        switch (action) {
            case "view" -> {
                player.closeContainer();
                player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/character view " + characterName);
            }
            // This runs /relations as the player and, unlike view, does not call closeContainer.
            case "relations" -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/relations");
            case "notes" -> {
                player.closeContainer();
                // Notes are looked up by the viewing player's UUID together with the character
                // name, and each note is sent on its own line starting with "- ".
                var notes = CharacterData.get(player.server).getNotesFor(player.getUUID(), characterName);
                if (notes.isEmpty()) {
                    player.sendSystemMessage(Feedback.sage("No notes for ").append(Feedback.white(characterName)));
                } else {
                    player.sendSystemMessage(Feedback.sage("Notes for ").append(Feedback.white(characterName)).append(Feedback.sage(":")));
                    for (String note : notes) {
                        player.sendSystemMessage(Feedback.white("- " + note));
                    }
                }
                Feedback.playCommandSound(player);
            }
            // The inspect, documents and back buttons open other menus directly, with no
            // closeContainer call.
            case "inspectitem" -> ItemInspectMenu.open(player);
            case "documents" -> {
                DocumentsMenu.open(player);
                Feedback.playCommandSound(player);
            }
            case "back" -> {
                RPMainMenu.open(player);
                Feedback.playCommandSound(player);
            }
            default -> {
            }
        }
    }
}
