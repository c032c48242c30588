/*
 * Builds a server-side 9x6 chest menu that shows the player's owned characters as player heads, 28
 * per page over at most three pages, optionally narrowed by a case-insensitive name filter. The
 * container is filled once, at construction, by buildContainer. Each head, page button and the
 * search button carries a custom-data string tag, and clicked() reads that tag back to decide what
 * to do. Left-clicking a head switches character and closes the menu, while right-clicking opens
 * CharacterActionMenu for that name. The page buttons open a fresh instance for the neighbouring
 * page with the same filter, and switchTo updates both CharacterData and the player's chat name.
 */
package com.raldenia.rpchatmod.menu;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.PlayerChatSettings;
import com.raldenia.rpchatmod.util.ItemDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class CharacterSwitchMenu extends ChestMenu {
    /**
     * Gives 54 slots in all. clicked() treats only slot ids below SIZE as this menu's own slots,
     * and higher ids belong to the player's inventory.
     */
    private static final int ROWS = 6;
    private static final int SIZE = 9 * ROWS;

    /**
     * MAX_PAGES times CHARACTERS_PER_PAGE caps the reachable cards at 84. The 28 equals the 4 rows
     * by 7 columns inside the border.
     */
    private static final int MAX_PAGES = 3;
    private static final int CHARACTERS_PER_PAGE = 28;

    /**
     * Slots 48 to 50 are row 5, columns 3 to 5. The buttons placed there overwrite border panes
     * that fillBorder laid down earlier.
     */
    private static final int PREVIOUS_PAGE_SLOT = 48;
    private static final int PAGE_INFO_SLOT = 49;
    private static final int NEXT_PAGE_SLOT = 50;

    private static final int SAGE_GREEN = 0x9CAF88;
    private static final String CHARACTER_TAG = "RPChatCharacterName";
    private static final String PAGE_ACTION_TAG = "RPChatPageAction";
    private static final String SEARCH_ACTION_TAG = "RPChatSearchAction";

    /**
     * Page and filter are kept per instance only so the page buttons can reopen the neighbouring
     * page with the same filter. The items shown are fixed when the container is built.
     */
    private final int page;
    private final String filter;

    public CharacterSwitchMenu(int containerId, Inventory inventory, ServerPlayer player) {
        this(containerId, inventory, player, 0, "");
    }

    public CharacterSwitchMenu(int containerId, Inventory inventory, ServerPlayer player, int page) {
        this(containerId, inventory, player, page, "");
    }

    public CharacterSwitchMenu(int containerId, Inventory inventory, ServerPlayer player, int page, String filter) {
        // clampPage is static because the container has to exist before super runs, and no
        // instance field can be used at that point.
        super(MenuType.GENERIC_9x6, containerId, inventory, buildContainer(player, clampPage(page), filter), ROWS);
        this.page = clampPage(page);
        this.filter = filter == null ? "" : filter;
    }

    public static Component title() {
        return Component.literal("Choose character")
                .withStyle(style -> style.withColor(TextColor.fromRgb(0xAA00AA)));
    }

    /**
     * For example, -1 becomes 0 and 5 becomes 2. The card count is not considered, so page 2 with
     * only 10 cards shows an empty grid.
     */
    private static int clampPage(int page) {
        if (page < 0) return 0;
        return Math.min(page, MAX_PAGES - 1);
    }

    private static Container buildContainer(ServerPlayer player, int page, String filter) {
        SimpleContainer container = new SimpleContainer(SIZE);

        CharacterData data = CharacterData.get(player.server);
        List<CharacterData.CharacterCard> cards = new ArrayList<>(data.getOwnedCharacters(player.getUUID()));
        // Locale.ROOT keeps the lowercase mapping independent of the server locale. A filter of "
        // Ann" keeps a card named "Joanna".
        String cleanFilter = filter == null ? "" : filter.toLowerCase(Locale.ROOT).trim();
        if (!cleanFilter.isBlank()) {
            // removeIf works on the copy made above, not on the list that getOwnedCharacters
            // returned.
            cards.removeIf(card -> !card.name.toLowerCase(Locale.ROOT).contains(cleanFilter));
        }
        String active = data.getActiveCharacterName(player.getUUID());

        // The border goes in first so that the heads and buttons placed afterwards replace panes.
        fillBorder(container);

        // Page 1 gives startIndex 28, so it shows filtered cards 28 to 55.
        int startIndex = page * CHARACTERS_PER_PAGE;
        int cardIndex = startIndex;

        // Heads fill the 4x7 area inside the border
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) {
                // This break only leaves the inner loop, but every later row breaks at once for
                // the same reason.
                if (cardIndex >= cards.size() || cardIndex >= startIndex + CHARACTERS_PER_PAGE) break;

                // Row 1, column 1 maps to slot 10, and row 4, column 7 maps to slot 43.
                int slot = row * 9 + col;
                container.setItem(slot, makeHead(cards.get(cardIndex), active));
                cardIndex++;
            }
        }

        // A disabled button is still tagged with "none", and clicked() ignores that tag.
        container.setItem(PREVIOUS_PAGE_SLOT, makePageButton("Previous Page", page > 0 ? "previous" : "none"));
        container.setItem(PAGE_INFO_SLOT, makePageInfo(page, cards.size()));
        // Next is enabled only when cards remain past this page and this is not the last page.
        // With 30 cards, page 0 qualifies because 30 > 28, but page 1 does not because 30 > 56 is
        // false.
        container.setItem(NEXT_PAGE_SLOT, makePageButton("Next Page", page < MAX_PAGES - 1 && cards.size() > (page + 1) * CHARACTERS_PER_PAGE ? "next" : "none"));
        // Slot 52 is row 5, column 7.
        container.setItem(52, makeSearchButton());

        return container;
    }

    private static void fillBorder(SimpleContainer container) {
        // Each slot gets its own copy of this single template stack, and the blank name keeps the
        // tooltip empty.
        ItemStack border = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(border, Component.literal(" "));

        for (int slot = 0; slot < SIZE; slot++) {
            int row = slot / 9;
            int col = slot % 9;
            if (row == 0 || row == 5 || col == 0 || col == 8) {
                container.setItem(slot, border.copy());
            }
        }
    }

    /**
     * The name is stored in custom data so clicked() can read it back. The card's head profile
     * becomes the head's owner.
     */
    private static ItemStack makeHead(CharacterData.CharacterCard card, String active) {
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        CompoundTag tag = ItemDataHelper.getCustomData(stack);
        tag.putString(CHARACTER_TAG, card.name);
        if (card.headProfile != null && !card.headProfile.isEmpty()) {
            ItemDataHelper.setHeadProfile(stack, card.headProfile);
        }
        ItemDataHelper.setCustomData(stack, tag);

        // Both names pass through CharacterData.normalize before they are compared, and a match
        // prefixes the display name with a check mark.
        boolean isActive = active != null && CharacterData.normalize(active).equals(CharacterData.normalize(card.name));
        ItemDataHelper.setCustomName(stack, Component.literal((isActive ? "✓ " : "") + card.name)
                .withStyle(style -> style.withColor(TextColor.fromRgb(SAGE_GREEN))));

        // Italic is switched off explicitly because item lore renders in italics by default.
        MutableComponent lore = Component.literal("Status: ")
                .withStyle(style -> style.withColor(Feedback.SAGE).withItalic(false))
                .append(Component.literal(card.status == null || card.status.isBlank() ? "Unset" : card.status)
                        .withStyle(style -> style.withColor(Feedback.WHITE).withItalic(false)));

        String info = joinInfo(card.race, card.pronouns);
        if (!info.isBlank()) {
            lore.append(Component.literal("\nInfo: ")
                    .withStyle(style -> style.withColor(Feedback.SAGE).withItalic(false)))
                .append(Component.literal(info)
                        .withStyle(style -> style.withColor(Feedback.WHITE).withItalic(false)));
        }

        lore.append(Component.literal("\n\nLeft Click: Switch")
                .withStyle(style -> style.withColor(TextColor.fromRgb(0xAAAAAA)).withItalic(false)));
        lore.append(Component.literal("\nRight Click: Actions")
                .withStyle(style -> style.withColor(TextColor.fromRgb(0xAAAAAA)).withItalic(false)));
        ItemDataHelper.setLore(stack, lore);

        return stack;
    }

    /**
     * ("Elf", "she/her") gives "Elf • she/her", and (null, " they ") gives "they". When both are
     * blank the result is empty, and makeHead then omits the Info line.
     */
    private static String joinInfo(String race, String pronouns) {
        String first = race == null ? "" : race.trim();
        String second = pronouns == null ? "" : pronouns.trim();
        if (first.isBlank()) return second;
        if (second.isBlank()) return first;
        return first + " • " + second;
    }

    private static ItemStack makeSearchButton() {
        ItemStack stack = new ItemStack(Items.COMPASS);
        ItemDataHelper.setCustomName(stack, Component.literal("Search Characters").withStyle(ChatFormatting.AQUA));
        ItemDataHelper.putString(stack, SEARCH_ACTION_TAG, "search");
        return stack;
    }

    private static ItemStack makePageButton(String label, String action) {
        ItemStack stack = new ItemStack(Items.PAPER);
        ItemDataHelper.setCustomName(stack, Component.literal(label).withStyle(ChatFormatting.LIGHT_PURPLE));
        ItemDataHelper.putString(stack, PAGE_ACTION_TAG, action);
        return stack;
    }

    private static ItemStack makePageInfo(int page, int characterCount) {
        ItemStack stack = new ItemStack(Items.PAPER);
        // This is ceiling division held between 1 and MAX_PAGES. 0 cards gives 1, 29 gives 2 and
        // 100 gives 3.
        int visiblePages = Math.max(1, Math.min(MAX_PAGES, (characterCount + CHARACTERS_PER_PAGE - 1) / CHARACTERS_PER_PAGE));
        ItemDataHelper.setCustomName(stack, Component.literal("Page " + (page + 1) + " / " + visiblePages)
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // Tagged "none" so that clicking the page label does nothing.
        ItemDataHelper.putString(stack, PAGE_ACTION_TAG, "none");
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Ids outside this menu's slots get vanilla handling. Clicks on menu slots never reach
        // super, so no item can be picked up from the menu.
        if (slotId < 0 || slotId >= SIZE) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        ItemStack clicked = getSlot(slotId).getItem();
        if (!clicked.isEmpty() && ItemDataHelper.hasCustomData(clicked)) {
            CompoundTag tag = ItemDataHelper.getCustomData(clicked);

            if (tag.contains(CHARACTER_TAG) && player instanceof ServerPlayer serverPlayer) {
                String characterName = tag.getString(CHARACTER_TAG);

                // Button 1 is the right mouse button. The action menu opens without this menu
                // being closed first.
                if (button == 1 || clickType == ClickType.PICKUP && button == 1) {
                    CharacterActionMenu.open(serverPlayer, characterName);
                    return;
                }

                // Every other button and click type on a head switches character and then closes
                // the menu.
                switchTo(serverPlayer, characterName);
                serverPlayer.closeContainer();
                return;
            }

            if (tag.contains(SEARCH_ACTION_TAG) && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.closeContainer();
                serverPlayer.sendSystemMessage(Feedback.sage("Use ").append(Feedback.white("/characters search <text>")).append(Feedback.sage(" to search this menu.")));
                Feedback.playCommandSound(serverPlayer);
                return;
            }

            // "previous" and "next" open a new menu instance, and "none" falls through with no
            // effect.
            if (tag.contains(PAGE_ACTION_TAG) && player instanceof ServerPlayer serverPlayer) {
                String action = tag.getString(PAGE_ACTION_TAG);
                if ("previous".equals(action)) {
                    openPage(serverPlayer, page - 1, filter);
                } else if ("next".equals(action)) {
                    openPage(serverPlayer, page + 1, filter);
                }
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY means shift-clicking moves nothing between the menu and the inventory.
        return ItemStack.EMPTY;
    }

    private static void openPage(ServerPlayer player, int page, String filter) {
        int targetPage = clampPage(page);
        // The factory builds the menu for the captured player instead of using menuPlayer.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new CharacterSwitchMenu(containerId, inventory, player, targetPage, filter),
                title()
        ));
    }

    /**
     * Public so that callers outside this menu can reuse it.
     */
    public static void switchTo(ServerPlayer player, String characterName) {
        CharacterData data = CharacterData.get(player.server);
        // The switch is attempted first. The card is then looked up by name to get its stored
        // spelling for the chat name and the message.
        boolean switched = data.switchCharacter(player, characterName);
        if (!switched) {
            player.sendSystemMessage(Feedback.sage("No owned character found."));
            return;
        }

        CharacterData.CharacterCard switchedCard = data.getByName(characterName);
        // If the lookup returns null after a successful switch, no confirmation is sent and the
        // chat name stays unchanged.
        if (switchedCard != null) {
            PlayerChatSettings.get(player.server).setName(player.getUUID(), switchedCard.name);
            player.sendSystemMessage(Feedback.sage("Switched character to ").append(Feedback.white(switchedCard.name)));
            Feedback.playCommandSound(player);
        }
    }
}
