/*
 * Lists the stored journals of the player's active character in the top five rows of a six-row
 * chest view, optionally narrowed by a text filter, with a search hint and a label on the bottom
 * row. Each shown journal is a count-one copy stamped with its position in the stored list.
 * Clicking it removes that entry from storage, gives it to the player and reopens the view with
 * the same filter. The filter is kept on the instance so reopening can reuse it. Without an active
 * character the view shows a barrier, and clicks in the list area do nothing.
 */
package com.raldenia.rpchatmod.menu;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.RPWritingData;
import com.raldenia.rpchatmod.util.ItemDataHelper;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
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

public class JournalsMenu extends ChestMenu {
    /**
     * Slots 0 to 44 hold journals; 45 to 53 are the bottom row of panes and controls.
     */
    private static final int ROWS = 6;
    private static final int SIZE = 9 * ROWS;

    /**
     * Never null, because a null filter is stored as empty.
     */
    private final String filter;

    private JournalsMenu(int containerId, Inventory playerInventory, ServerPlayer player) {
        this(containerId, playerInventory, player, "");
    }

    private JournalsMenu(int containerId, Inventory playerInventory, ServerPlayer player, String filter) {
        super(MenuType.GENERIC_9x6, containerId, playerInventory, buildContainer(player, filter), ROWS);
        this.filter = filter == null ? "" : filter;
    }

    public static void open(ServerPlayer player) {
        open(player, "");
    }

    public static void open(ServerPlayer player, String filter) {
        // The title shows the filter as typed; only buildContainer lowercases and trims it.
        String title = filter == null || filter.isBlank() ? "Journals" : "Journals: " + filter;
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new JournalsMenu(containerId, inventory, player, filter),
                Component.literal(title).withStyle(style -> style.withColor(0xAA00AA))
        ));
    }

    private static Container buildContainer(ServerPlayer player, String filter) {
        SimpleContainer container = new SimpleContainer(SIZE);
        ItemStack border = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(border, Component.literal(" "));
        // Only the bottom row gets panes; unused journal slots stay empty, so clicks there take
        // nothing.
        for (int i = 45; i < SIZE; i++) {
            container.setItem(i, border.copy());
        }

        String active = CharacterData.get(player.server).getActiveCharacterName(player.getUUID());
        if (active == null || active.isBlank()) {
            container.setItem(22, message(Items.BARRIER, "No active character"));
            return container;
        }

        // Journals are stored per player and character, so switching characters shows a different
        // list.
        String key = RPWritingData.journalKey(player.getUUID(), active);
        List<ItemStack> journals = RPWritingData.get(player.server).getJournals(key);
        // Example: "  Letter " becomes "letter", and an all-blank filter shows every journal.
        String cleanFilter = filter == null ? "" : filter.toLowerCase(Locale.ROOT).trim();
        int visibleSlot = 0;
        // Stops after 45 shown journals, so further matches are left out of the view.
        for (int i = 0; i < journals.size() && visibleSlot < 45; i++) {
            ItemStack stack = journals.get(i).copy();
            if (!cleanFilter.isBlank() && !matches(stack, cleanFilter)) {
                continue;
            }
            stack.setCount(1);
            // Remember the stored position so filtered views remove the right journal
            ItemDataHelper.putInt(stack, "RaldeniaRPJournalIndex", i);
            // Example: with stored [A, B, C] and only C matching, C lands in slot 0 stamped with
            // index 2.
            container.setItem(visibleSlot, stack);
            visibleSlot++;
        }
        container.setItem(48, searchButton());
        container.setItem(49, message(Items.BOOK, "Click a journal to take it out"));
        return container;
    }

    private static boolean matches(ItemStack stack, String filter) {
        // Matches against the hover name plus the text form of the custom data, so the filter can
        // also hit tag key names and values, not just what the player sees.
        String haystack = stack.getHoverName().getString().toLowerCase(Locale.ROOT);
        if (ItemDataHelper.hasCustomData(stack)) {
            haystack += " " + ItemDataHelper.getCustomData(stack).toString().toLowerCase(Locale.ROOT);
        }
        return haystack.contains(filter);
    }

    private static ItemStack searchButton() {
        ItemStack stack = new ItemStack(Items.COMPASS);
        ItemDataHelper.setCustomName(stack, Component.literal("Search").withStyle(style -> style.withColor(0x55FFFF)));
        ItemDataHelper.putBoolean(stack, "RaldeniaSearchButton", true);
        return stack;
    }

    private static ItemStack message(Item item, String text) {
        ItemStack stack = new ItemStack(item);
        ItemDataHelper.setCustomName(stack, Component.literal(text).withStyle(style -> style.withColor(0x9CAF88)));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= SIZE) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        // For a server player, every click in the journal area ends in this branch, whether or not
        // it takes something.
        if (slotId < 45 && player instanceof ServerPlayer serverPlayer) {
            // The active character is looked up again at click time to form the storage key.
            String active = CharacterData.get(serverPlayer.server).getActiveCharacterName(serverPlayer.getUUID());
            if (active == null || active.isBlank()) {
                return;
            }
            String key = RPWritingData.journalKey(serverPlayer.getUUID(), active);
            ItemStack clicked = this.getSlot(slotId).getItem();
            // Uses the index stamped at build time; an empty slot has none and takes nothing.
            int journalIndex = ItemDataHelper.hasCustomData(clicked)
                    ? ItemDataHelper.getCustomData(clicked).getInt("RaldeniaRPJournalIndex")
                    : -1;
            ItemStack removed = RPWritingData.get(serverPlayer.server).removeJournal(key, journalIndex);
            if (!removed.isEmpty()) {
                // If the inventory is full, the journal is dropped at the player rather than lost.
                if (!serverPlayer.getInventory().add(removed)) {
                    serverPlayer.drop(removed, false);
                }
                Feedback.playCommandSound(serverPlayer);
                // Reopening rebuilds the view from storage, so the remaining slots and their
                // stamped indices follow the list after the removal.
                open(serverPlayer, filter);
            }
            return;
        }
        // Reached for the bottom row, where only the stack flagged as the search button reacts;
        // panes and the label do nothing.
        if (slotId >= 0 && slotId < SIZE && player instanceof ServerPlayer serverPlayer) {
            ItemStack clicked = this.getSlot(slotId).getItem();
            if (!clicked.isEmpty() && ItemDataHelper.hasCustomData(clicked)
                    && ItemDataHelper.getCustomData(clicked).getBoolean("RaldeniaSearchButton")) {
                serverPlayer.closeContainer();
                serverPlayer.sendSystemMessage(Feedback.sage("Use ").append(Feedback.white("/journals search <text>")).append(Feedback.sage(" to search this menu.")));
                Feedback.playCommandSound(serverPlayer);
            }
            return;
        }
        // Only reached when the player is not a server player, and then the default click handling
        // runs.
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks move nothing; taking a journal goes only through clicked.
        return ItemStack.EMPTY;
    }
}
