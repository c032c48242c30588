/*
 * Builds a 9x3 chest menu of writing-related buttons. Every slot first gets a border pane, and
 * then eleven buttons overwrite slots 9 to 16 and 21 to 23. Each button stores an action string in
 * custom data, which clicked() reads and passes to handle(). handle() closes the menu, then sends
 * a clickable chat suggestion, runs a command as the player, or returns to RPMainMenu. It plays
 * the command sound afterwards.
 */
package com.raldenia.rpchatmod.menu;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.command.RPDocumentCommands;
import com.raldenia.rpchatmod.util.ItemDataHelper;

import net.minecraft.network.chat.ClickEvent;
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

public class DocumentsMenu extends ChestMenu {
    private static final int ROWS = 3;
    private static final int SIZE = 9 * ROWS;
    private static final String ACTION_TAG = "RaldeniaDocumentAction";

    /**
     * Private, so the menu is only reached through open().
     */
    private DocumentsMenu(int containerId, Inventory inventory, ServerPlayer player) {
        super(MenuType.GENERIC_9x3, containerId, inventory, buildContainer(player), ROWS);
    }

    public static void open(ServerPlayer player) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new DocumentsMenu(containerId, inventory, player),
                Component.literal("Documents").withStyle(style -> style.withColor(TextColor.fromRgb(0xAA00AA)))
        ));
    }

    private static Container buildContainer(ServerPlayer player) {
        SimpleContainer container = new SimpleContainer(SIZE);
        ItemStack border = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(border, Component.literal(" "));
        // Every slot gets its own pane copy, so any slot without a button stays border, for
        // example slot 17 and the whole top row.
        for (int i = 0; i < SIZE; i++) container.setItem(i, border.copy());

        // The held item is checked once, at open time. The inspect button's icon and lore do not
        // update if the player changes hands while the menu is open.
        ItemStack held = player.getMainHandItem();
        boolean isDoc = RPDocumentCommands.isDocument(held);

        // Slots 9 to 16 are the middle row, columns 0 to 7.
        container.setItem(9, button(Items.PAPER, "Create Document", "create", "Gives a clickable /document create command."));
        container.setItem(10, button(Items.WRITABLE_BOOK, "Create Journal", "journal", "Gives a clickable /journal create command."));
        container.setItem(11, button(Items.FEATHER, "Create Letter", "letter", "Gives a clickable /letter create command."));
        container.setItem(12, button(Items.WRITABLE_BOOK, "Set Body", "body", "Gives a clickable body command."));
        container.setItem(13, button(Items.NAME_TAG, "Set Title", "title", "Gives a clickable /document title command."));
        container.setItem(14, button(isDoc ? held.getItem() : Items.WRITTEN_BOOK, "Inspect Held Writing", "inspect", isDoc ? "Inspect the held writing." : "Hold a document/journal/letter first."));
        container.setItem(15, button(Items.HONEYCOMB, "Seal Writing", "seal", "Seal the held writing."));
        container.setItem(16, button(Items.ARROW, "Back", "back", "Back to main RP menu."));

        // Slots 21 to 23 are the three centre columns of the bottom row.
        container.setItem(21, button(Items.INK_SAC, "Save Journal", "savejournal", "Save held Book & Quill journal."));
        container.setItem(22, button(Items.BOOKSHELF, "My Journals", "journals", "Open your journal library."));
        container.setItem(23, button(Items.CHEST, "Mail", "mail", "Open your mail."));
        return container;
    }

    private static ItemStack button(Item item, String name, String action, String description) {
        ItemStack stack = new ItemStack(item);
        // 0x9CAF88 is the same sage green that CharacterSwitchMenu uses for head names.
        ItemDataHelper.setCustomName(stack, Component.literal(name).withStyle(style -> style.withColor(TextColor.fromRgb(0x9CAF88))));
        ItemDataHelper.putString(stack, ACTION_TAG, action);
        ItemDataHelper.setLore(stack, Component.literal(description).withStyle(style -> style.withColor(TextColor.fromRgb(0xAAAAAA)).withItalic(false)));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Same split as in CharacterSwitchMenu: inventory slots and outside clicks get vanilla
        // handling, and menu slots never do.
        if (slotId < 0 || slotId >= SIZE) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        ItemStack clicked = getSlot(slotId).getItem();
        if (!clicked.isEmpty() && ItemDataHelper.hasCustomData(clicked) && player instanceof ServerPlayer serverPlayer) {
            // An action string that matches no case reaches the empty default branch in handle().
            handle(serverPlayer, ItemDataHelper.getCustomData(clicked).getString(ACTION_TAG));
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    private static void handle(ServerPlayer player, String action) {
        // The menu closes before any action, including "back", which then opens RPMainMenu in its
        // place.
        player.closeContainer();
        switch (action) {
            case "create" -> suggest(player, "Click to create: ", "/document create <title>", "/document create ");
            case "journal" -> suggest(player, "Click to create journal: ", "/journal create <title>", "/journal create ");
            case "letter" -> suggest(player, "Click to create letter: ", "/letter create <recipient> <title>", "/letter create ");
            // performPrefixedCommand accepts the leading slash and runs the command from the
            // player's own command source, with that player's permissions.
            case "savejournal" -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/journal save");
            case "journals" -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/journals");
            case "mail" -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/mail");
            case "body" -> suggest(player, "Click to edit body: ", "/document body or /letter body", "/document body ");
            case "title" -> suggest(player, "Click to rename: ", "/document title <title>", "/document title ");
            case "inspect" -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/document inspect");
            case "sign" -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/document sign");
            case "seal" -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/document seal");
            case "back" -> RPMainMenu.open(player);
            default -> {}
        }
        // The sound plays after every action, including one that matches no case.
        Feedback.playCommandSound(player);
    }

    /**
     * Shows the command after the label. Clicking puts the command in the chat box, ready for
     * its arguments.
     */
    private static void suggest(ServerPlayer player, String label, String shown, String command) {
        // The shown text can differ from what gets inserted. The body button shows both command
        // forms but inserts only "/document body " with its trailing space, ready for typing.
        player.sendSystemMessage(Feedback.sage(label).append(Feedback.white(shown)
                .withStyle(style -> style.withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, command)))));
    }
}
