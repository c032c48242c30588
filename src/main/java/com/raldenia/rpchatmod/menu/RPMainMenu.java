/*
 * Builds a three-row chest menu that acts as a roleplay hub: every slot is filled with a
 * blank-named purple pane, then four buttons each store an action string in their custom data
 * under ACTION_TAG. A click on one of the menu's own 27 slots never reaches the default chest
 * logic, so nothing can be taken out. Instead the stored action is read back and passed to handle.
 * Two actions run slash commands as the player, one opens DocumentsMenu and plays the command
 * sound, and one opens ItemInspectMenu.
 */
package com.raldenia.rpchatmod.menu;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.util.ItemDataHelper;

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

public class RPMainMenu extends ChestMenu {
    private static final int ROWS = 3;
    /**
     * 3 * 9 = 27, used both as the container size and as the click boundary: slots 0 to 26 belong
     * to this menu, higher ids to the player's inventory.
     */
    private static final int SIZE = ROWS * 9;
    /**
     * clicked only acts on stacks whose custom data holds this key, so the plain panes do nothing
     * when clicked.
     */
    private static final String ACTION_TAG = "RaldeniaRPMainAction";

    /**
     * Each instance gets a freshly built container, so separate openings never share button
     * stacks.
     */
    public RPMainMenu(int containerId, Inventory playerInventory, ServerPlayer player) {
        super(MenuType.GENERIC_9x3, containerId, playerInventory, buildContainer(), ROWS);
    }

    public static Component title() {
        return Component.literal("Roleplay")
                .withStyle(style -> style.withColor(TextColor.fromRgb(0xAA00AA)));
    }

    public static void open(ServerPlayer player) {
        // The provider builds the menu with the ServerPlayer given to open, alongside the
        // inventory the provider is handed.
        player.openMenu(new SimpleMenuProvider((containerId, inventory, menuPlayer) ->
                new RPMainMenu(containerId, inventory, player), title()));
    }

    private static Container buildContainer() {
        SimpleContainer container = new SimpleContainer(SIZE);
        ItemStack border = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(border, Component.literal(" "));
        for (int i = 0; i < SIZE; i++) {
            // Each slot gets its own copy; putting the one border instance into all 27 slots would
            // make them share a single mutable stack.
            container.setItem(i, border.copy());
        }

        // Slots 10, 12, 14 and 16 are columns 1, 3, 5 and 7 of the middle row (10 = 9 + 1),
        // leaving panes between and around the buttons.
        container.setItem(10, button(Items.PLAYER_HEAD, "Characters", "characters",
                "Open your character selector."));
        container.setItem(12, button(Items.WRITABLE_BOOK, "Relations", "relations",
                "Open your relation menu."));
        container.setItem(14, button(Items.BOOK, "Documents", "documents",
                "Open the document menu."));
        container.setItem(16, button(Items.ITEM_FRAME, "Inspect Held Item", "inspectitem",
                "Open item inspection GUI for your held item."));
        return container;
    }

    /**
     * The name is coloured green-grey, the action string goes into custom data for clicked to read
     * back, and the description becomes a non-italic grey lore line.
     */
    private static ItemStack button(Item item, String name, String action, String description) {
        ItemStack stack = new ItemStack(item);
        ItemDataHelper.setCustomName(stack, Component.literal(name)
                .withStyle(style -> style.withColor(TextColor.fromRgb(0x9CAF88))));
        ItemDataHelper.putString(stack, ACTION_TAG, action);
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
        // ServerPlayer all stop here without dispatching.
        if (clicked.isEmpty() || !ItemDataHelper.hasCustomData(clicked)
                || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        CompoundTag tag = ItemDataHelper.getCustomData(clicked);
        if (!tag.contains(ACTION_TAG)) {
            return;
        }
        handle(serverPlayer, tag.getString(ACTION_TAG));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Unknown action strings fall to the empty default; the command cases run through the server
     * dispatcher with the player's own command source, so they carry that player's permissions.
     */
    private static void handle(ServerPlayer player, String action) {
        switch (action) {
            case "characters" -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/characters");
            case "relations" -> player.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), "/relations");
            case "documents" -> {
                DocumentsMenu.open(player);
                Feedback.playCommandSound(player);
            }
            case "inspectitem" -> ItemInspectMenu.open(player);
            default -> {
            }
        }
    }
}
