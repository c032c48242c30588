/*
 * Shows a 27-slot chest menu of action buttons for one named character and carries out whichever
 * button the player clicks. open builds the chest through buildContainer, which fills every slot
 * with a blank-named purple pane and then places six buttons; each button's custom data holds an
 * action string and the character name. The clicked override handles every click on the 27 chest
 * slots itself, reads those two tags back and passes them to handleAction. Clicks outside the
 * chest go to the normal ChestMenu handling, and quickMoveStack moves nothing.
 */
package com.raldenia.rpchatmod.menu;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.util.ItemDataHelper;

import net.minecraft.nbt.CompoundTag;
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

public class CharacterActionMenu extends ChestMenu {
    private static final int ROWS = 3;
    private static final int SIZE = ROWS * 9;
    /**
     * Key names written into each button's custom data by button and read back by clicked; both
     * methods must use the same keys.
     */
    private static final String ACTION_TAG = "RaldeniaCharacterAction";
    private static final String TARGET_TAG = "RaldeniaCharacterActionTarget";

    private CharacterActionMenu(int containerId, Inventory playerInventory, ServerPlayer bukkitPlayer, String characterName) {
        // buildContainer runs as an argument to the super constructor, before the object exists,
        // so it has to be static and cannot use instance fields.
        super(MenuType.GENERIC_9x3, containerId, playerInventory, buildContainer(bukkitPlayer, characterName), ROWS);
    }

    public static void open(ServerPlayer player, String characterName) {
        // The third lambda argument is ignored because the captured player and characterName
        // already identify whose menu this is.
        player.openMenu(new SimpleMenuProvider((containerId, inventory, ignored) ->
                new CharacterActionMenu(containerId, inventory, player, characterName),
                Component.literal("Character Actions").withStyle(style -> style.withColor(TextColor.fromRgb(0xAA00AA)))));
    }

    private static Container buildContainer(ServerPlayer player, String characterName) {
        SimpleContainer inventory = new SimpleContainer(SIZE);
        ItemStack filler = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(filler, Component.literal(" "));
        // Each slot gets its own copy of the filler, so no two slots share one stack instance.
        for (int i = 0; i < SIZE; i++) {
            inventory.setItem(i, filler.copy());
        }

        // Slots 10 to 15 are columns 1 to 6 of the middle row, because each row holds 9 slots; for
        // example, 10 is row 1, column 1.
        inventory.setItem(10, button(Items.PLAYER_HEAD, "Switch Character", "switch", characterName, "Switch to this character."));
        inventory.setItem(11, button(Items.PAPER, "View Character", "view", characterName, "Show this character's profile card."));
        inventory.setItem(12, button(Items.NAME_TAG, "Rename / Edit Fields", "edit", characterName, "Shows clickable edit commands."));
        inventory.setItem(13, button(Items.WRITABLE_BOOK, "Edit Appearance", "appearance", characterName, "Starts the appearance prompt."));
        inventory.setItem(14, button(Items.PLAYER_HEAD, "Set Menu Head", "headset", characterName, "Use your current skin head for this character."));
        inventory.setItem(15, button(Items.BARRIER, "Delete Character", "delete", characterName, "Shows the delete command as a safety prompt."));
        return inventory;
    }

    private static ItemStack button(Item material, String name, String action, String target, String lore) {
        ItemStack item = new ItemStack(material);
        ItemDataHelper.setCustomName(item, Component.literal(name).withStyle(style -> style.withColor(TextColor.fromRgb(0x9CAF88))));
        // The tag is read, given both keys, and then written back with setCustomData, so the
        // stored item carries the action and the target together.
        CompoundTag data = ItemDataHelper.getCustomData(item);
        data.putString(ACTION_TAG, action);
        data.putString(TARGET_TAG, target);
        ItemDataHelper.setCustomData(item, data);
        ItemDataHelper.setLore(item, Component.literal(lore).withStyle(style -> style.withColor(TextColor.fromRgb(0xAAAAAA)).withItalic(false)));
        return item;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player clicker) {
        // Negative ids and the player-inventory slots, which are numbered from SIZE upward, keep
        // the normal behaviour, so the player can still move their own items.
        if (slotId < 0 || slotId >= SIZE) {
            super.clicked(slotId, button, clickType, clicker);
            return;
        }

        // Chest-slot clicks never reach super.clicked, so nothing can be taken from or put into
        // the chest. The filler panes have no ACTION_TAG, so they stop at the check below.
        ItemStack item = getSlot(slotId).getItem();
        if (item.isEmpty() || !ItemDataHelper.hasCustomData(item)) {
            return;
        }
        // Actions run only for a ServerPlayer, which is the server side of the click.
        if (!(clicker instanceof ServerPlayer player)) {
            return;
        }

        CompoundTag data = ItemDataHelper.getCustomData(item);
        if (!data.contains(ACTION_TAG)) {
            return;
        }

        handleAction(player, data.getString(ACTION_TAG), data.getString(TARGET_TAG));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slot) {
        // Returning EMPTY makes shift-clicks move nothing in either direction.
        return ItemStack.EMPTY;
    }

    private static void handleAction(ServerPlayer player, String action, String characterName) {
        switch (action) {
            case "switch" -> {
                CharacterSwitchMenu.switchTo(player, characterName);
                player.closeContainer();
            }
            case "view" -> {
                player.closeContainer();
                // Runs the view command as this player. performPrefixedCommand removes the leading
                // slash.
                player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/character view " + characterName);
            }
            case "appearance" -> {
                CharacterData data = CharacterData.get(player.server);
                // startPendingAppearance and updateActiveCharacterHead get only the player, not a
                // name. Switching first is what makes them act on this character.
                data.switchCharacter(player.getUUID(), characterName);
                data.startPendingAppearance(player.getUUID());
                player.closeContainer();
                player.sendSystemMessage(Feedback.sage("Type appearance in chat! End a message with -- to append more."));
                Feedback.playCommandSound(player);
            }
            case "headset" -> {
                CharacterData data = CharacterData.get(player.server);
                data.switchCharacter(player.getUUID(), characterName);
                boolean updated = data.updateActiveCharacterHead(player);
                player.closeContainer();
                // A false result from updateActiveCharacterHead gives the failure message instead
                // of naming the character.
                player.sendSystemMessage(updated
                        ? Feedback.sage("Updated menu head for ").append(Feedback.white(characterName))
                        : Feedback.sage("Could not update your character head."));
                Feedback.playCommandSound(player);
            }
            case "edit" -> {
                player.closeContainer();
                sendEditCommands(player, characterName);
                Feedback.playCommandSound(player);
            }
            case "delete" -> {
                player.closeContainer();
                // Nothing is deleted here. SUGGEST_COMMAND only puts the delete command into the
                // chat box, and the player must send it.
                player.sendSystemMessage(Feedback.sage("To delete this character, click: ")
                        .append(Component.literal("/character delete " + characterName)
                                .withStyle(style -> style
                                        .withColor(TextColor.fromRgb(0xFF5555))
                                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/character delete " + characterName)))));
                Feedback.playCommandSound(player);
            }
            // An unknown action does nothing, and the menu stays open.
            default -> {
            }
        }
    }

    private static void sendEditCommands(ServerPlayer player, String characterName) {
        CharacterData data = CharacterData.get(player.server);
        // The suggested set commands name no character, so this character is made active first;
        // the commands then apply to it.
        data.switchCharacter(player.getUUID(), characterName);
        player.sendSystemMessage(Feedback.sage("Editing ").append(Feedback.white(characterName)).append(Feedback.sage(". Click a command to fill it:")));
        suggest(player, "/character set Name ");
        suggest(player, "/character set Age ");
        suggest(player, "/character set Race ");
        suggest(player, "/character set Gender ");
        suggest(player, "/character set Pronouns ");
        suggest(player, "/character set Artlink ");
    }

    private static void suggest(ServerPlayer player, String text) {
        // Each suggestion is sent as its own clickable line. Clicking it puts the text, including
        // its trailing space, into the chat input so the player can type the value.
        player.sendSystemMessage(Component.literal(text).withStyle(style -> style
                .withColor(TextColor.fromRgb(0x9CAF88))
                .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, text))));
    }
}
