/*
 * Shows a read-only five-row chest view of the item in the player's main hand: a count-one copy at
 * the top, its roleplay data tags as labelled icons, and three buttons. open builds the whole
 * container once, from the player's hand at that moment, so later changes to the hand do not show
 * until the view is reopened. Clicks inside the view never reach the default handling. They only
 * read the action string stamped on a button and switch to chat output, the documents menu or the
 * main menu. Shift-clicks move nothing, and double-click gathering skips the view's slots.
 */
package com.raldenia.rpchatmod.menu;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.util.ItemDataHelper;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.minecraft.nbt.CompoundTag;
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
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ItemInspectMenu extends ChestMenu {
    /**
     * Five rows of nine give 45 container slots; clicked treats slot ids 0 to 44 as this view and
     * larger ids as the player's inventory.
     */
    private static final int ROWS = 5;
    private static final int SIZE = 9 * ROWS;
    /**
     * Custom-data key under which button() stores an action string and clicked() reads it back.
     */
    private static final String ACTION_TAG = "RaldeniaInspectAction";

    private ItemInspectMenu(int containerId, Inventory playerInventory, ServerPlayer player) {
        // The container is built by a static helper in the super call's arguments, the only place
        // it can be made before the super constructor runs.
        super(MenuType.GENERIC_9x5, containerId, playerInventory, buildContainer(player), ROWS);
    }

    public static void open(ServerPlayer player) {
        // The lambda builds the contents from the captured player, not from the player it is
        // handed.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new ItemInspectMenu(containerId, inventory, player),
                Component.literal("Item Inspection").withStyle(style -> style.withColor(0xAA00AA))
        ));
        Feedback.playCommandSound(player);
    }

    private static String formatTimestamp(long millis) {
        // Zero or negative times show "Unknown", unlike an absent key, which timeMeta shows as
        // "Unset"; other values are formatted in the server's default time zone.
        if (millis <= 0L) {
            return "Unknown";
        }
        return Instant.ofEpochMilli(millis)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm z"));
    }

    /**
     * The mail rows appear when any of these four keys is present; a returned-at or copied-from
     * key on its own does not show them.
     */
    private static boolean isWritingOrMailItem(CompoundTag tag) {
        return tag != null && (
                tag.contains("RaldeniaRPDocument")
                        || tag.contains("RaldeniaRPMailSentBy")
                        || tag.contains("RaldeniaRPMailRecipient")
                        || tag.contains("RaldeniaRPMailSentAt")
        );
    }

    private static Container buildContainer(ServerPlayer player) {
        SimpleContainer container = new SimpleContainer(SIZE);
        // Every slot starts as a blank-named pane, so any slot not overwritten below stays as
        // filler.
        ItemStack border = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(border, Component.literal(" "));
        for (int i = 0; i < SIZE; i++) {
            container.setItem(i, border.copy());
        }

        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            // With an empty hand only this barrier is shown, and its action is "back", so clicking
            // it returns to the main menu.
            container.setItem(22, button(Items.BARRIER, "Hold an item first", "back", "No item to inspect."));
            return container;
        }

        ItemStack display = held.copy();
        // The count-one copy is only for display; nothing in this view changes the held stack
        // itself.
        display.setCount(1);
        container.setItem(4, display);

        // An item without custom data gives an empty tag, so meta and timeMeta show "Unset" for
        // every row.
        CompoundTag tag = ItemDataHelper.getCustomData(held);
        container.setItem(19, meta(Items.NAME_TAG, "Owner", tag, "RaldeniaRPItemOwner"));
        container.setItem(20, meta(Items.MAP, "Origin", tag, "RaldeniaRPItemOrigin"));
        container.setItem(21, meta(Items.NETHER_STAR, "Rarity", tag, "RaldeniaRPItemRarity"));
        container.setItem(22, meta(Items.PLAYER_HEAD, "Creator", tag, "RaldeniaRPItemCreator"));
        container.setItem(23, meta(Items.BOOK, "History", tag, "RaldeniaRPItemHistory"));
        container.setItem(24, meta(Items.PAPER, "Inspect Text", tag, "RaldeniaRPItemInspectText"));
        container.setItem(25, meta(Items.ENDER_EYE, "Hidden Note", tag, "RaldeniaRPItemHiddenNote"));

        if (isWritingOrMailItem(tag)) {
            container.setItem(28, meta(Items.FEATHER, "Sent By", tag, "RaldeniaRPMailSentBy"));
            container.setItem(29, meta(Items.CHEST, "Recipient", tag, "RaldeniaRPMailRecipient"));
            container.setItem(30, timeMeta(Items.CLOCK, "Sent At", tag, "RaldeniaRPMailSentAt"));
            container.setItem(31, timeMeta(Items.CLOCK, "Returned At", tag, "RaldeniaRPMailReturnedAt"));
            container.setItem(34, meta(Items.PAPER, "Copied From", tag, "RaldeniaRPHiddenCopyOf"));
        }
        // Created and modified times are shown for every held item, while the five rows above
        // appear only for writing or mail items.
        container.setItem(32, timeMeta(Items.CLOCK, "Created At", tag, "RaldeniaRPHiddenCreatedAt"));
        container.setItem(33, timeMeta(Items.CLOCK, "Last Modified", tag, "RaldeniaRPHiddenLastModified"));
        container.setItem(37, button(Items.WRITABLE_BOOK, "Chat Inspection", "chat", "Print full /inspectitem output."));
        container.setItem(40, button(Items.BOOK, "Documents", "documents", "Open documents."));
        container.setItem(43, button(Items.ARROW, "Back", "back", "Back to main RP menu."));
        return container;
    }

    private static ItemStack meta(Item item, String label, CompoundTag tag, String key) {
        String value = tag != null && tag.contains(key) ? tag.getString(key) : "Unset";
        ItemStack stack = new ItemStack(item);
        ItemDataHelper.setCustomName(stack, Component.literal(label).withStyle(style -> style.withColor(0x9CAF88)));
        ItemDataHelper.setLore(stack, Component.literal(value).withStyle(style -> style.withColor(0xFFFFFF).withItalic(false)));
        return stack;
    }

    private static ItemStack timeMeta(Item item, String label, CompoundTag tag, String key) {
        String value = tag != null && tag.contains(key) ? formatTimestamp(tag.getLong(key)) : "Unset";
        ItemStack stack = new ItemStack(item);
        ItemDataHelper.setCustomName(stack, Component.literal(label).withStyle(style -> style.withColor(0x9CAF88)));
        ItemDataHelper.setLore(stack, Component.literal(value).withStyle(style -> style.withColor(0xFFFFFF).withItalic(false)));
        return stack;
    }

    private static ItemStack button(Item item, String name, String action, String description) {
        ItemStack stack = new ItemStack(item);
        ItemDataHelper.setCustomName(stack, Component.literal(name).withStyle(style -> style.withColor(0x9CAF88)));
        ItemDataHelper.putString(stack, ACTION_TAG, action);
        ItemDataHelper.setLore(stack, Component.literal(description).withStyle(style -> style.withColor(0xAAAAAA).withItalic(false)));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Negative ids (clicks outside the window) and the player's inventory slots keep the
        // default behaviour.
        if (slotId < 0 || slotId >= SIZE) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        ItemStack clicked = this.getSlot(slotId).getItem();
        // Returning without calling super is what keeps display copies and panes in place; for a
        // non-server player the click is dropped the same way.
        if (clicked.isEmpty() || !ItemDataHelper.hasCustomData(clicked) || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        // Any other action value, including none at all, matches no branch, and the click does
        // nothing.
        String action = ItemDataHelper.getCustomData(clicked).getString(ACTION_TAG);
        if ("chat".equals(action)) {
            // Closes the menu, then runs /inspectitem chat as the player, with that player's own
            // permission level.
            serverPlayer.closeContainer();
            serverPlayer.server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), "/inspectitem chat");
        } else if ("documents".equals(action)) {
            // Opening the next menu takes the place of this one, so unlike the chat branch no
            // close call comes first.
            DocumentsMenu.open(serverPlayer);
            Feedback.playCommandSound(serverPlayer);
        } else if ("back".equals(action)) {
            RPMainMenu.open(serverPlayer);
            Feedback.playCommandSound(serverPlayer);
        }
    }

    /** A double click in the player's inventory gathers nothing from the view's display copies. */
    @Override
    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return slot.container != this.getContainer() && super.canTakeItemForPickAll(stack, slot);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY makes shift-clicks move nothing in either direction, so items cannot be
        // shift-moved into or out of the view.
        return ItemStack.EMPTY;
    }
}
