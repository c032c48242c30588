/*
 * Builds a three-row chest menu of actions for one relation target: purple panes fill every slot,
 * and seven buttons in slots 10 to 16 each store an action string and the target name in custom
 * data. The pin button's icon and label come from the pinned state in CharacterData, read when the
 * container is built. A click on a container slot reads both tags back and passes them to
 * handleAction. Depending on the action, handleAction prints the relation or the notes to chat,
 * runs a character or relation command as the player, toggles the pin or removes the relation.
 * After a pin toggle it reopens the menu so the button shows the new state.
 */
package com.raldenia.rpchatmod.menu;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.util.ItemDataHelper;

import java.util.List;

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

public class RelationsActionMenu extends ChestMenu {
    private static final int ROWS = 3;
    private static final int SIZE = ROWS * 9;
    /**
     * Both keys are written onto every button; the action key decides whether a click is handled,
     * and the target key supplies the name that handleAction works on.
     */
    private static final String ACTION_TAG = "RaldeniaRelationAction";
    private static final String TARGET_TAG = "RaldeniaRelationActionTarget";

    private final String targetName;

    /**
     * Private, so menus are only created through open, which supplies the target name.
     */
    private RelationsActionMenu(int containerId, Inventory playerInventory, ServerPlayer player, String targetName) {
        super(MenuType.GENERIC_9x3, containerId, playerInventory, buildContainer(player, targetName), ROWS);
        this.targetName = targetName;
    }

    public static void open(ServerPlayer player, String targetName) {
        player.openMenu(new SimpleMenuProvider((containerId, inventory, menuPlayer) ->
                new RelationsActionMenu(containerId, inventory, player, targetName),
                Component.literal("Relation Actions")
                        .withStyle(style -> style.withColor(TextColor.fromRgb(0xAA00AA)))));
    }

    /**
     * The player is needed here, not just the name, because the pin state is looked up per player
     * UUID and target.
     */
    private static Container buildContainer(ServerPlayer player, String targetName) {
        SimpleContainer container = new SimpleContainer(SIZE);
        ItemStack border = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(border, Component.literal(" "));
        for (int i = 0; i < SIZE; i++) {
            container.setItem(i, border.copy());
        }

        CharacterData data = CharacterData.get(player.server);
        // Read once at build time; the menu never refreshes itself, which is why the pin action
        // reopens it.
        boolean pinned = data.isRelationPinned(player.getUUID(), targetName);
        container.setItem(10, button(Items.PAPER, "View Relation", "view", targetName,
                "Print this relation in chat."));
        container.setItem(11, button(Items.WRITABLE_BOOK, "View Notes", "notes", targetName,
                "Print your private notes for this character."));
        container.setItem(12, button(Items.PLAYER_HEAD, "View Character", "character", targetName,
                "Open this character's profile card."));
        // For example, a pinned relation shows a nether star labelled "Unpin Relation", an
        // unpinned one a firework star labelled "Pin Relation". Both send the same "pin" action,
        // and the handler toggles whichever state is stored.
        container.setItem(13, button(pinned ? Items.NETHER_STAR : Items.FIREWORK_STAR,
                pinned ? "Unpin Relation" : "Pin Relation", "pin", targetName,
                "Pinned relations appear first."));
        container.setItem(14, button(Items.LIME_DYE, "Change Relation", "change", targetName,
                "Starts the relation change prompt."));
        container.setItem(15, button(Items.PURPLE_DYE, "Change Color", "color", targetName,
                "Starts the relation color prompt."));
        container.setItem(16, button(Items.BARRIER, "Remove Relation", "remove", targetName,
                "Removes this relation."));
        return container;
    }

    private static ItemStack button(Item item, String name, String action, String target, String description) {
        ItemStack stack = new ItemStack(item);
        ItemDataHelper.setCustomName(stack, Component.literal(name)
                .withStyle(style -> style.withColor(TextColor.fromRgb(0x9CAF88))));
        // The tag is filled with both keys and then written back with setCustomData, so the stack
        // carries the action and the target together.
        CompoundTag tag = ItemDataHelper.getCustomData(stack);
        tag.putString(ACTION_TAG, action);
        tag.putString(TARGET_TAG, target);
        ItemDataHelper.setCustomData(stack, tag);
        ItemDataHelper.setLore(stack, Component.literal(description)
                .withStyle(style -> style.withColor(TextColor.fromRgb(0xAAAAAA)).withItalic(false)));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Clicks outside the menu's own slots keep the default chest behaviour
        if (slotId < 0 || slotId >= SIZE) {
            super.clicked(slotId, button, clickType, player);
            return;
        }
        ItemStack clicked = getSlot(slotId).getItem();
        // Empty slots, stacks without custom data, and clicks from a player that is not a
        // ServerPlayer are ignored.
        if (clicked.isEmpty() || !ItemDataHelper.hasCustomData(clicked)
                || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        CompoundTag tag = ItemDataHelper.getCustomData(clicked);
        if (!tag.contains(ACTION_TAG)) {
            return;
        }
        // The target comes from the clicked item's tag, the same name that was written into every
        // button when the container was built.
        handleAction(serverPlayer, tag.getString(ACTION_TAG), tag.getString(TARGET_TAG));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * The saved data is fetched once per click and shared by the cases that read or change it.
     */
    private static void handleAction(ServerPlayer player, String action, String targetName) {
        CharacterData data = CharacterData.get(player.server);
        switch (action) {
            case "view" -> {
                RelationsMenu.showRelation(player, targetName);
                player.closeContainer();
            }
            case "notes" -> {
                // Notes are fetched before the menu closes; an empty list gets a single "No
                // private notes" line, otherwise there is a header line and then one "- " line per
                // note.
                List<String> notes = data.getNotesFor(player.getUUID(), targetName);
                player.closeContainer();
                if (notes.isEmpty()) {
                    player.sendSystemMessage(Feedback.sage("No private notes for ")
                            .append(Feedback.white(targetName)));
                } else {
                    player.sendSystemMessage(Feedback.sage("Notes for ")
                            .append(Feedback.white(targetName))
                            .append(Feedback.sage(":")));
                    for (String note : notes) {
                        player.sendSystemMessage(Component.literal("- " + note)
                                .withStyle(style -> style.withColor(Feedback.WHITE)));
                    }
                }
                Feedback.playCommandSound(player);
            }
            case "character" -> {
                player.closeContainer();
                player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(),
                        "/character view " + targetName);
                Feedback.playCommandSound(player);
            }
            case "pin" -> {
                // togglePinnedRelation returns the new state, which picks the message. For
                // example, unpinned becomes true, the player sees "Relation pinned.", and the
                // reopened menu shows the nether star. The menu stays open instead of closing.
                boolean pinned = data.togglePinnedRelation(player.getUUID(), targetName);
                player.sendSystemMessage(Feedback.sage(pinned ? "Relation pinned." : "Relation unpinned."));
                Feedback.playCommandSound(player);
                open(player, targetName);
            }
            case "change" -> {
                // The change and colour actions close the menu before running their command and,
                // unlike the other actions, play no sound here.
                player.closeContainer();
                player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(),
                        "/relation change " + targetName);
            }
            case "color" -> {
                player.closeContainer();
                player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(),
                        "/relation color " + targetName);
            }
            case "remove" -> {
                // The returned boolean picks the message: true reports the removal with the
                // target's name, false says no relation was found.
                boolean removed = data.removeRelation(player.getUUID(), targetName);
                player.closeContainer();
                if (removed) {
                    player.sendSystemMessage(Feedback.sage("Relation removed for ")
                            .append(Feedback.white(targetName)));
                } else {
                    player.sendSystemMessage(Feedback.sage("No relation found."));
                }
                Feedback.playCommandSound(player);
            }
            // Unrecognised action strings do nothing and leave the menu open.
            default -> {
            }
        }
    }
}
