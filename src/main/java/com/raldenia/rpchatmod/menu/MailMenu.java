/*
 * Lists the letters in the active character's mailbox in the top five rows of a six-row chest
 * view, optionally filtered by text. A left click takes a letter, and a right click sends
 * returnable mail back. Building the view stamps each shown copy with its stored position and
 * marks the mailbox read. A click removes the stamped entry from storage, then either hands it to
 * the player or adds it to the return mailbox, and reopens the view with the same filter so the
 * slots match storage again. The bottom row holds panes, a search hint and a usage label.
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

public class MailMenu extends ChestMenu {
    /**
     * Slots 0 to 44 show letters; 45 to 53 are the control row.
     */
    private static final int ROWS = 6;
    private static final int SIZE = 9 * ROWS;

    /**
     * Kept so that reopening after a take or return shows the same narrowed list; null is stored
     * as empty.
     */
    private final String filter;

    private MailMenu(int containerId, Inventory playerInventory, ServerPlayer player) {
        this(containerId, playerInventory, player, "");
    }

    private MailMenu(int containerId, Inventory playerInventory, ServerPlayer player, String filter) {
        super(MenuType.GENERIC_9x6, containerId, playerInventory, buildContainer(player, filter), ROWS);
        this.filter = filter == null ? "" : filter;
    }

    public static void open(ServerPlayer player) {
        open(player, "");
    }

    public static void open(ServerPlayer player, String filter) {
        String title = filter == null || filter.isBlank() ? "Mail" : "Mail: " + filter;
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new MailMenu(containerId, inventory, player, filter),
                Component.literal(title).withStyle(style -> style.withColor(0xAA00AA))
        ));
    }

    private static Container buildContainer(ServerPlayer player, String filter) {
        SimpleContainer container = new SimpleContainer(SIZE);
        ItemStack border = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(border, Component.literal(" "));
        for (int i = 45; i < SIZE; i++) {
            container.setItem(i, border.copy());
        }

        String active = CharacterData.get(player.server).getActiveCharacterName(player.getUUID());
        if (active == null || active.isBlank()) {
            container.setItem(22, message(Items.BARRIER, "No active character"));
            return container;
        }

        // Unlike journals, mail is looked up by character name alone, the same kind of key addMail
        // receives when a letter is returned.
        List<ItemStack> mail = RPWritingData.get(player.server).getMail(active);
        // Example: " Sealed " becomes "sealed", and a blank filter lists every letter.
        String cleanFilter = filter == null ? "" : filter.toLowerCase(Locale.ROOT).trim();
        int visibleSlot = 0;
        // At most 45 letters are shown; later matches stay in storage but get no slot.
        for (int i = 0; i < mail.size() && visibleSlot < 45; i++) {
            ItemStack stack = mail.get(i).copy();
            if (!cleanFilter.isBlank() && !matches(stack, cleanFilter)) {
                continue;
            }
            stack.setCount(1);
            // Remember the stored position so filtered views remove the right letter
            ItemDataHelper.putInt(stack, "RaldeniaRPMailIndex", i);
            container.setItem(visibleSlot, stack);
            visibleSlot++;
        }
        // Runs on every build, including each reopen after a click and filtered views, so the
        // mailbox is marked read whether or not every letter fit or matched.
        RPWritingData.get(player.server).markMailRead(active);
        container.setItem(48, searchButton());
        container.setItem(49, message(Items.PAPER, "Left click take, right click return"));
        return container;
    }

    private static boolean matches(ItemStack stack, String filter) {
        // Searches the hover name plus the text form of the custom data, so values in a letter's
        // data tags can match as well as its visible name.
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
        // For a server player, every list-area click ends in this branch; the barrier shown
        // without an active character is never acted on because of the check below.
        if (slotId < 45 && player instanceof ServerPlayer serverPlayer) {
            String active = CharacterData.get(serverPlayer.server).getActiveCharacterName(serverPlayer.getUUID());
            if (active == null || active.isBlank()) {
                return;
            }
            ItemStack clicked = this.getSlot(slotId).getItem();
            // Uses the stored position stamped at build time; an empty slot has none and takes
            // nothing.
            int mailIndex = ItemDataHelper.hasCustomData(clicked)
                    ? ItemDataHelper.getCustomData(clicked).getInt("RaldeniaRPMailIndex")
                    : -1;
            // Removal happens before the button is checked, so left and right clicks both take the
            // letter out of this mailbox first.
            ItemStack removed = RPWritingData.get(serverPlayer.server).removeMail(active, mailIndex);
            if (!removed.isEmpty()) {
                // Right click sends returnable mail back to its sender
                if (button == 1 && ItemDataHelper.hasCustomData(removed)
                        && ItemDataHelper.getCustomData(removed).contains("RaldeniaRPMailReturnTo")) {
                    // Button 1 is the right mouse button for ordinary clicks, and the click type
                    // is not checked; mail without a return-to key falls to the else branch and is
                    // taken even on a right click.
                    String returnTo = ItemDataHelper.getCustomData(removed).getString("RaldeniaRPMailReturnTo");
                    // The returner's character name and the current epoch-millisecond time are
                    // stamped; the inspection view formats that time as Returned At.
                    ItemDataHelper.putString(removed, "RaldeniaRPMailReturnedBy", active);
                    ItemDataHelper.putLong(removed, "RaldeniaRPMailReturnedAt", System.currentTimeMillis());
                    // The letter goes into the mailbox named by its return-to value and is not
                    // given to the player.
                    RPWritingData.get(serverPlayer.server).addMail(returnTo, removed);
                    serverPlayer.sendSystemMessage(Feedback.sage("Returned mail to ").append(Feedback.white(returnTo)));
                } else if (!serverPlayer.getInventory().add(removed)) {
                    serverPlayer.drop(removed, false);
                }
                Feedback.playCommandSound(serverPlayer);
                // Reopening rebuilds from storage so the stamped indices match the list after
                // removal, and marks the mailbox read again.
                open(serverPlayer, filter);
            }
            return;
        }
        // Bottom-row clicks: only the search-flagged compass reacts, closing the view and pointing
        // to the search command.
        if (slotId >= 0 && slotId < SIZE && player instanceof ServerPlayer serverPlayer) {
            ItemStack clicked = this.getSlot(slotId).getItem();
            if (!clicked.isEmpty() && ItemDataHelper.hasCustomData(clicked)
                    && ItemDataHelper.getCustomData(clicked).getBoolean("RaldeniaSearchButton")) {
                serverPlayer.closeContainer();
                serverPlayer.sendSystemMessage(Feedback.sage("Use ").append(Feedback.white("/mail search <text>")).append(Feedback.sage(" to search this menu.")));
                Feedback.playCommandSound(serverPlayer);
            }
            return;
        }
        // Only non-server players reach here, and they get the default click handling.
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicks move nothing in or out; letters leave only through clicked.
        return ItemStack.EMPTY;
    }
}
