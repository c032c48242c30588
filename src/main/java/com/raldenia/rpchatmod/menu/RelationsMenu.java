/*
 * Builds a six-row chest screen that lists the player's character relations as player heads. In
 * the other mode it lists named characters the player has no relation to yet. The constructor
 * fills the container once, through buildContainer or buildUnknown. Each display item carries
 * custom-data tags, and clicked() reads them to pick an action. Paging and the Known/Unknown
 * toggle never change an open menu: openPage opens a new one, so the contents always come from the
 * current CharacterData. Clicks show a relation in chat, open RelationsActionMenu, or run relation
 * and character commands as the player.
 */
package com.raldenia.rpchatmod.menu;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.util.ItemDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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

public class RelationsMenu extends ChestMenu {
    /**
     * Six rows of nine give 54 slots, matching MenuType.GENERIC_9x6. The border, page and button
     * slot numbers below all assume this grid.
     */
    private static final int ROWS = 6;
    /**
     * Pages are capped at three, so at most 3 × 28 = 84 entries can be reached; any entries past
     * that are never shown.
     */
    private static final int MAX_PAGES = 3;
    /**
     * Stored already clamped; clicked() adds or subtracts one from it for the previous and next
     * buttons.
     */
    private final int page;
    private final boolean unknownMode;
    /**
     * Kept so page changes carry the search forward; the constructor turns null into an empty
     * string.
     */
    private final String filter;
    /**
     * 28 = 4 inner rows × 7 inner columns, the space left inside the glass border.
     */
    private static final int RELATIONS_PER_PAGE = 28;
    /**
     * Slots 48 to 50 are columns 3 to 5 of the bottom row (48 = 5 × 9 + 3), and they overwrite
     * border glass there.
     */
    private static final int PREVIOUS_PAGE_SLOT = 48;
    private static final int PAGE_INFO_SLOT = 49;
    private static final int NEXT_PAGE_SLOT = 50;
    private static final int SAGE_GREEN = 0x9CAF88;
    private static final int PURPLE = 0xAA00AA;
    private static final int WHITE = 0xFFFFFF;
    private static final int GRAY = 0xAAAAAA;

    /**
     * Custom-data keys written onto display items; clicked() checks the relation target first,
     * then the search action, then the page action.
     */
    private static final String RELATION_TARGET_TAG = "RaldeniaRelationTarget";
    private static final String PAGE_ACTION_TAG = "RaldeniaRelationPageAction";
    private static final String UNKNOWN_MODE_TAG = "RaldeniaRelationUnknownMode";
    private static final String SEARCH_ACTION_TAG = "RaldeniaRelationSearchAction";

    /**
     * Shorter constructors chain to the full one, defaulting to page 0, known mode and an empty
     * filter.
     */
    public RelationsMenu(int containerId, Inventory inventory, ServerPlayer player) {
        this(containerId, inventory, player, 0, false);
    }

    public RelationsMenu(int containerId, Inventory inventory, ServerPlayer player, int page) {
        this(containerId, inventory, player, page, false);
    }

    public RelationsMenu(int containerId, Inventory inventory, ServerPlayer player, int page, boolean unknownMode) {
        this(containerId, inventory, player, page, unknownMode, "");
    }

    public RelationsMenu(int containerId, Inventory inventory, ServerPlayer player, int page, boolean unknownMode, String filter) {
        // The page is clamped inside the super call because fields cannot be set before super();
        // buildContainer therefore has to be static and takes every input as a parameter.
        super(MenuType.GENERIC_9x6, containerId, inventory, buildContainer(player, clampPage(page), unknownMode, filter), ROWS);
        this.page = clampPage(page);
        this.unknownMode = unknownMode;
        this.filter = filter == null ? "" : filter;
    }

    public static Component title() {
        return Component.literal("Relations").withStyle(style -> style.withColor(TextColor.fromRgb(PURPLE)));
    }

    /**
     * Clamps into 0..MAX_PAGES-1; for example, -2 becomes 0 and 7 becomes 2.
     */
    private static int clampPage(int page) {
        if (page < 0) return 0;
        return Math.min(page, MAX_PAGES - 1);
    }

    /**
     * Loads the player's own card through getOrCreateForPlayer, so opening the menu creates a card
     * if the player has none. The border is laid first so later setItem calls can overwrite
     * bottom-row slots.
     */
    private static Container buildContainer(ServerPlayer player, int page, boolean unknownMode, String rawFilter) {
        SimpleContainer container = new SimpleContainer(ROWS * 9);
        var data = CharacterData.get(player.server);
        var own = data.getOrCreateForPlayer(player.getUUID());

        fillBorder(container);

        // Unknown mode ignores the filter entirely.
        if (unknownMode) {
            buildUnknown(container, player, data, own, page);
            return container;
        }

        // Copies the entries into a list so filtering and sorting never touch the stored relations
        // map.
        List<Map.Entry<String, String>> relations = new ArrayList<>(own.relations.entrySet());
        // The filter is lowercased with Locale.ROOT and trimmed. An entry stays if the filter
        // occurs in its name, its relation text, or its notes joined by spaces, so one match can
        // span the end of one note and the start of the next.
        String filter = rawFilter == null ? "" : rawFilter.toLowerCase(Locale.ROOT).trim();
        if (!filter.isBlank()) {
            relations.removeIf(entry -> {
                if (entry.getKey().toLowerCase(Locale.ROOT).contains(filter)) return false;
                if (entry.getValue().toLowerCase(Locale.ROOT).contains(filter)) return false;
                String notes = String.join(" ", data.getNotesFor(player.getUUID(), entry.getKey())).toLowerCase(Locale.ROOT);
                return !notes.contains(filter);
            });
        }
        // Pinned relations sort first, then names sort case-insensitively; a pinned "zed" comes
        // before an unpinned "Alice".
        relations.sort((a, b) -> {
            boolean ap = data.isRelationPinned(player.getUUID(), a.getKey());
            boolean bp = data.isRelationPinned(player.getUUID(), b.getKey());
            if (ap != bp) return ap ? -1 : 1;
            return String.CASE_INSENSITIVE_ORDER.compare(a.getKey(), b.getKey());
        });

        // Page 1 starts at index 28 and covers indices 28 to 55.
        int start = page * RELATIONS_PER_PAGE;
        int idx = start;
        // Slot = row × 9 + col, so heads fill slots 10 to 16, 19 to 25, 28 to 34 and 37 to 43. The
        // break only leaves the inner loop, but each later row breaks again at once.
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) {
                if (idx >= relations.size() || idx >= start + RELATIONS_PER_PAGE) break;
                int slot = row * 9 + col;
                var entry = relations.get(idx++);
                container.setItem(slot, makeRelationHead(player, data, own, entry.getKey(), entry.getValue()));
            }
        }

        // When there is no earlier page the button still appears, tagged "none", which clicked()
        // ignores.
        container.setItem(PREVIOUS_PAGE_SLOT, makePageButton("Previous Page", page > 0 ? "previous" : "none"));
        container.setItem(PAGE_INFO_SLOT, makePageInfo(page, relations.size()));
        // With 30 relations, page 0 shows Next because 30 > 28; page 1 does not, because 30 > 56
        // is false.
        container.setItem(NEXT_PAGE_SLOT, makePageButton("Next Page", page < MAX_PAGES - 1 && relations.size() > (page + 1) * RELATIONS_PER_PAGE ? "next" : "none"));
        // Slots 52 and 53 are the last two bottom-row cells, 53 being the bottom-right corner.
        container.setItem(52, makeSearchButton());
        container.setItem(53, makeUnknownButton(false));
        return container;
    }

    /**
     * Collects each named card that is not a key in own.relations, skipping the player's own card.
     * A card counts as the player's own when it has the same owner and the same normalized name.
     * The relations check uses the exact card name, so a key that differs only in case does not
     * hide a card.
     */
    private static void buildUnknown(SimpleContainer container, ServerPlayer player, CharacterData data, CharacterData.CharacterCard own, int page) {
        List<CharacterData.CharacterCard> unknown = new ArrayList<>();
        for (String name : data.getCharacterNames()) {
            CharacterData.CharacterCard card = data.getByName(name);
            if (card == null) continue;
            if (own.owner != null && card.owner != null && card.owner.equals(own.owner) && CharacterData.normalize(card.name).equals(CharacterData.normalize(own.name))) continue;
            if (!own.relations.containsKey(card.name)) unknown.add(card);
        }
        // Sorted by name only; unknown mode has no pinning.
        unknown.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.name, b.name));

        int start = page * RELATIONS_PER_PAGE;
        int idx = start;
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) {
                if (idx >= unknown.size() || idx >= start + RELATIONS_PER_PAGE) break;
                int slot = row * 9 + col;
                container.setItem(slot, makeUnknownHead(unknown.get(idx++)));
            }
        }
        // Paging uses the same rules as known mode, counted on the unknown list.
        container.setItem(PREVIOUS_PAGE_SLOT, makePageButton("Previous Page", page > 0 ? "previous" : "none"));
        container.setItem(PAGE_INFO_SLOT, makePageInfo(page, unknown.size()));
        container.setItem(NEXT_PAGE_SLOT, makePageButton("Next Page", page < MAX_PAGES - 1 && unknown.size() > (page + 1) * RELATIONS_PER_PAGE ? "next" : "none"));
        container.setItem(52, makeSearchButton());
        container.setItem(53, makeUnknownButton(true));
    }

    /**
     * Fills row 0, row 5, column 0 and column 8. Each slot gets its own copy of the pane, and the
     * pane's name is a single space.
     */
    private static void fillBorder(SimpleContainer container) {
        ItemStack glass = new ItemStack(Items.PURPLE_STAINED_GLASS_PANE);
        ItemDataHelper.setCustomName(glass, Component.literal(" "));
        for (int slot = 0; slot < ROWS * 9; slot++) {
            int row = slot / 9;
            int col = slot % 9;
            if (row == 0 || row == ROWS - 1 || col == 0 || col == 8) container.setItem(slot, glass.copy());
        }
    }

    /**
     * Stores the card name under RELATION_TARGET_TAG for clicked(). The custom data is read,
     * changed and written back; the skin is set only when headProfile is non-empty.
     */
    private static ItemStack makeUnknownHead(CharacterData.CharacterCard card) {
        ItemStack item = new ItemStack(Items.PLAYER_HEAD);
        CompoundTag tag = ItemDataHelper.getCustomData(item);
        tag.putString(RELATION_TARGET_TAG, card.name);
        if (card.headProfile != null && !card.headProfile.isEmpty()) ItemDataHelper.setHeadProfile(item, card.headProfile);
        ItemDataHelper.setCustomData(item, tag);
        ItemDataHelper.setCustomName(item, Component.literal(card.name).withStyle(s -> s.withColor(TextColor.fromRgb(SAGE_GREEN))));
        MutableComponent lore = Component.literal("Unknown")
                .withStyle(s -> s.withColor(TextColor.fromRgb(0x6FA8DC)).withItalic(false));
        // Status and Info lines are added only when not blank. Each part turns italic off because
        // item lore is drawn italic by default.
        if (!card.status.isBlank()) lore.append(Component.literal("\nStatus: ").withStyle(s -> s.withColor(Feedback.SAGE).withItalic(false))).append(Component.literal(card.status).withStyle(s -> s.withColor(TextColor.fromRgb(WHITE)).withItalic(false)));
        String info = joinInfo(card.race, card.pronouns);
        if (!info.isBlank()) lore.append(Component.literal("\nInfo: ").withStyle(s -> s.withColor(Feedback.SAGE).withItalic(false))).append(Component.literal(info).withStyle(s -> s.withColor(TextColor.fromRgb(WHITE)).withItalic(false)));
        lore.append(Component.literal("\n\nLeft Click: View character").withStyle(s -> s.withColor(TextColor.fromRgb(GRAY)).withItalic(false)));
        lore.append(Component.literal("\nRight Click: Start relation").withStyle(s -> s.withColor(TextColor.fromRgb(GRAY)).withItalic(false)));
        ItemDataHelper.setLore(item, lore);
        return item;
    }

    private static ItemStack makeSearchButton() {
        ItemStack item = new ItemStack(Items.COMPASS);
        ItemDataHelper.setCustomName(item, Component.literal("Search Relations").withStyle(s -> s.withColor(TextColor.fromRgb(0x55FFFF))));
        ItemDataHelper.putString(item, SEARCH_ACTION_TAG, "search");
        return item;
    }

    private static ItemStack makeUnknownButton(boolean currentlyUnknown) {
        ItemStack item = new ItemStack(Items.ECHO_SHARD);
        ItemDataHelper.setCustomName(item, Component.literal(currentlyUnknown ? "Known" : "Unknown").withStyle(s -> s.withColor(TextColor.fromRgb(PURPLE))));
        ItemDataHelper.putString(item, PAGE_ACTION_TAG, currentlyUnknown ? "known" : "unknown");
        ItemDataHelper.putBoolean(item, UNKNOWN_MODE_TAG, true);
        return item;
    }

    /**
     * Builds one relation head. target is null when no card exists under the relation name, and
     * then the lore shows only the relation text, the notes and the click hints.
     */
    private static ItemStack makeRelationHead(
            ServerPlayer player,
            CharacterData data,
            CharacterData.CharacterCard own,
            String relationTo,
            String text
    ) {
        var target = data.getByName(relationTo);

        ItemStack item = new ItemStack(Items.PLAYER_HEAD);

        CompoundTag tag = ItemDataHelper.getCustomData(item);
        tag.putString(RELATION_TARGET_TAG, relationTo);

        if (target != null && target.headProfile != null && !target.headProfile.isEmpty()) {
            ItemDataHelper.setHeadProfile(item, target.headProfile);
        }

        ItemDataHelper.setCustomData(item, tag);
        // Pinned state comes from CharacterData by player UUID and name, not from the relations
        // map.
        boolean pinned = data.isRelationPinned(player.getUUID(), relationTo);

        // The star is part of the coloured text, so a gradient also spreads across the star and
        // its space.
        MutableComponent displayName = relationName((pinned ? "★ " : "") + relationTo, own.relationColors.get(relationTo));

        ItemDataHelper.setCustomName(item, displayName);

        List<String> notes = data.getNotesFor(player.getUUID(), relationTo);
        int noteCount = notes.size();
        // Null or blank relation text is shown as "None".
        MutableComponent lore = Component.literal("Relation: ")
                .withStyle(s -> s.withColor(Feedback.SAGE).withItalic(false))
                .append(Component.literal(text == null || text.isBlank() ? "None" : text)
                .withStyle(s -> s.withColor(TextColor.fromRgb(WHITE)).withItalic(false)));
        if (target != null) {
            if (!target.status.isBlank()) {
                lore.append(Component.literal("\nStatus: ").withStyle(s -> s.withColor(Feedback.SAGE).withItalic(false)))
                    .append(Component.literal(target.status).withStyle(s -> s.withColor(TextColor.fromRgb(WHITE)).withItalic(false)));
            }
            String info = joinInfo(target.race, target.pronouns);
            if (!info.isBlank()) {
                lore.append(Component.literal("\nInfo: ").withStyle(s -> s.withColor(Feedback.SAGE).withItalic(false)))
                    .append(Component.literal(info).withStyle(s -> s.withColor(TextColor.fromRgb(WHITE)).withItalic(false)));
            }
        }
        // The note count is yellow when there is at least one note, gray otherwise.
        lore.append(Component.literal("\nNotes: " + noteCount).withStyle(s -> s.withColor(TextColor.fromRgb(noteCount > 0 ? 0xFFD966 : GRAY)).withItalic(false)));
        if (!notes.isEmpty()) {
            // Previews up to three notes, each trimmed. A note longer than 48 characters is cut to
            // 45 characters plus "...", 48 in all; five notes show three previews and "...and 2
            // more".
            int shown = 0;
            for (String note : notes) {
                if (shown >= 3) break;
                // Null notes are shown as empty preview lines.
                String preview = note == null ? "" : note.trim();
                if (preview.length() > 48) preview = preview.substring(0, 45) + "...";
                lore.append(Component.literal("\n- " + preview).withStyle(s -> s.withColor(TextColor.fromRgb(WHITE)).withItalic(false)));
                shown++;
            }
            if (notes.size() > shown) lore.append(Component.literal("\n...and " + (notes.size() - shown) + " more").withStyle(s -> s.withColor(TextColor.fromRgb(GRAY)).withItalic(false)));
        }
        if (pinned) lore.append(Component.literal("\nPinned relation").withStyle(s -> s.withColor(TextColor.fromRgb(0xFFD966)).withItalic(false)));
        lore.append(Component.literal("\n\nLeft Click: View relation").withStyle(s -> s.withColor(TextColor.fromRgb(GRAY)).withItalic(false)));
        lore.append(Component.literal("\nRight Click: Actions menu").withStyle(s -> s.withColor(TextColor.fromRgb(GRAY)).withItalic(false)));
        ItemDataHelper.setLore(item, lore);

        return item;
    }

    /**
     * colorData is either a single colour or "start|end". Blank or null gives sage green, and a
     * single value that fails to parse also falls back to sage green.
     */
    private static MutableComponent relationName(String text, String colorData) {
        if (colorData == null || colorData.isBlank()) return Component.literal(text).withStyle(s -> s.withColor(TextColor.fromRgb(SAGE_GREEN)));
        if (!colorData.contains("|")) {
            TextColor color = parseColor(colorData, TextColor.fromRgb(SAGE_GREEN));
            return Component.literal(text).withStyle(s -> s.withColor(color));
        }

        // The split limit of 2 keeps everything after the first bar as the end colour; "a|b|c"
        // makes "b|c" the end, which fails to parse.
        String[] parts = colorData.split("\\|", 2);
        TextColor start = parseColor(parts[0], TextColor.fromRgb(SAGE_GREEN));
        // A bad end colour falls back to the start colour, so the name comes out in one solid
        // colour.
        TextColor end = parseColor(parts[1], start);
        MutableComponent out = Component.empty();
        // The denominator is length - 1 so the first character gets the start colour and the last
        // gets the end colour. For "Bob", t is 0, 0.5 and 1. One-character text uses 1 so it never
        // divides by zero.
        int denom = Math.max(text.length() - 1, 1);
        for (int i = 0; i < text.length(); i++) {
            final int index = i;
            // index is copied into a final local because the style lambda cannot capture the
            // changing loop variable.
            out.append(Component.literal(String.valueOf(text.charAt(i))).withStyle(s -> s.withColor(interpolate(start, end, index, denom))));
        }
        return out;
    }

    /**
     * TextColor.parseColor returns a DataResult; an error result or a thrown exception both give
     * the fallback.
     */
    private static TextColor parseColor(String hex, TextColor fallback) {
        try {
            return TextColor.parseColor(hex).result().orElse(fallback);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Blends each 8-bit channel linearly and rounds. From 0x000000 to 0xFF0000 at t = 0.5, red is
     * round(127.5) = 128, giving 0x800000.
     */
    private static TextColor interpolate(TextColor start, TextColor end, int index, int denominator) {
        int s = start.getValue();
        int e = end.getValue();
        // t is 0 when the denominator is not positive, which returns the start colour.
        double t = denominator <= 0 ? 0 : (double) index / denominator;
        int sr = (s >> 16) & 0xFF;
        int sg = (s >> 8) & 0xFF;
        int sb = s & 0xFF;
        int er = (e >> 16) & 0xFF;
        int eg = (e >> 8) & 0xFF;
        int eb = e & 0xFF;
        int r = (int) Math.round(sr + (er - sr) * t);
        int g = (int) Math.round(sg + (eg - sg) * t);
        int b = (int) Math.round(sb + (eb - sb) * t);
        return TextColor.fromRgb((r << 16) | (g << 8) | b);
    }

    /**
     * "Elf" and "she/her" give "Elf • she/her"; if one side is blank the other is returned alone,
     * and if both are blank the result is "".
     */
    private static String joinInfo(String race, String pronouns) {
        String r = race == null ? "" : race.trim();
        String p = pronouns == null ? "" : pronouns.trim();
        if (r.isBlank()) return p;
        if (p.isBlank()) return r;
        return r + " • " + p;
    }

    /**
     * The action string is what clicked() compares: "previous", "next" or "none".
     */
    private static ItemStack makePageButton(String label, String action) {
        ItemStack item = new ItemStack(Items.PAPER);
        ItemDataHelper.setCustomName(item, Component.literal(label).withStyle(ChatFormatting.LIGHT_PURPLE));
        ItemDataHelper.putString(item, PAGE_ACTION_TAG, action);
        return item;
    }

    private static ItemStack makePageInfo(int page, int relationCount) {
        ItemStack item = new ItemStack(Items.PAPER);
        // The page count is the ceiling of count / 28, kept between 1 and MAX_PAGES: 0 entries
        // give 1, 57 give 3, and 100 still give 3.
        int visiblePages = Math.max(1, Math.min(MAX_PAGES, (relationCount + RELATIONS_PER_PAGE - 1) / RELATIONS_PER_PAGE));
        ItemDataHelper.setCustomName(item, Component.literal("Page " + (page + 1) + " / " + visiblePages).withStyle(ChatFormatting.LIGHT_PURPLE));
        // Tagged "none" so clicking the page label does nothing.
        ItemDataHelper.putString(item, PAGE_ACTION_TAG, "none");
        return item;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId < 0 || slotId >= ROWS * 9) {
            super.clicked(slotId, button, clickType, player);
            return;
        }

        ItemStack stack = this.getSlot(slotId).getItem();

        // Empty slots, and stacks without custom data, are ignored.
        if (stack.isEmpty() || !ItemDataHelper.hasCustomData(stack)) {
            return;
        }

        CompoundTag tag = ItemDataHelper.getCustomData(stack);

        if (tag.contains(RELATION_TARGET_TAG) && player instanceof ServerPlayer serverPlayer) {
            String relationTo = tag.getString(RELATION_TARGET_TAG);

            // In unknown mode the screen closes first. Button 1 (right) runs "/relation set"; any
            // other button runs "/character view". Both commands run with the player's own command
            // source.
            if (unknownMode) {
                serverPlayer.closeContainer();
                if (button == 1 || (clickType == ClickType.PICKUP && button == 1)) {
                    serverPlayer.server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), "/relation set " + relationTo);
                } else {
                    serverPlayer.server.getCommands().performPrefixedCommand(serverPlayer.createCommandSourceStack(), "/character view " + relationTo);
                }
                return;
            }

            // In known mode, a right click opens the action menu for that relation; any other
            // click prints the relation to chat and closes the screen.
            if (button == 1 || (clickType == ClickType.PICKUP && button == 1)) {
                RelationsActionMenu.open(serverPlayer, relationTo);
                return;
            }

            showRelation(serverPlayer, relationTo);
            serverPlayer.closeContainer();
            return;
        }

        // Searching is done by command, so the button only closes the screen and sends the usage
        // line.
        if (tag.contains(SEARCH_ACTION_TAG) && player instanceof ServerPlayer serverPlayer) {
            serverPlayer.closeContainer();
            serverPlayer.sendSystemMessage(Feedback.sage("Use ").append(Feedback.white("/relations search <text>")).append(Feedback.sage(" to search this menu.")));
            Feedback.playCommandSound(serverPlayer);
            return;
        }

        // Page changes keep the mode and the filter. The Known/Unknown toggle goes back to page 0
        // and clears the filter. "none" matches no branch, so it does nothing.
        if (tag.contains(PAGE_ACTION_TAG) && player instanceof ServerPlayer serverPlayer) {
            String action = tag.getString(PAGE_ACTION_TAG);

            if ("previous".equals(action)) {
                openPage(serverPlayer, page - 1, unknownMode, filter);
            } else if ("next".equals(action)) {
                openPage(serverPlayer, page + 1, unknownMode, filter);
            } else if ("unknown".equals(action)) {
                openPage(serverPlayer, 0, true, "");
            } else if ("known".equals(action)) {
                openPage(serverPlayer, 0, false, "");
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /**
     * Opens a fresh menu, so contents are rebuilt from current data on every page change or mode
     * switch. Unknown mode uses the title "Unknown". Page changes pass the search filter on, and
     * the Known/Unknown toggle clears it.
     */
    private static void openPage(ServerPlayer player, int targetPage, boolean unknownMode, String filter) {
        int clampedPage = clampPage(targetPage);
        // The lambda builds the menu for the captured player and ignores menuPlayer; clamping here
        // also keeps the title and contents in step.
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, menuPlayer) -> new RelationsMenu(containerId, inventory, player, clampedPage, unknownMode, filter),
                unknownMode ? Component.literal("Unknown").withStyle(s -> s.withColor(TextColor.fromRgb(PURPLE))) : title()
        ));
    }

    /**
     * Looks up the relation text by exact name in the player's own card. A missing or blank entry
     * sends "No relation found." and plays no sound.
     */
    public static void showRelation(ServerPlayer player, String relationToName) {
        var data = CharacterData.get(player.server);
        var own = data.getOrCreateForPlayer(player.getUUID());
        String text = own.relations.get(relationToName);

        if (text == null || text.isBlank()) {
            player.sendSystemMessage(Feedback.sage("No relation found."));
            return;
        }

        player.sendSystemMessage(
                Feedback.sage("Relation to ")
                        .append(Feedback.white(relationToName))
                        .append(Feedback.sage(": "))
                        .append(Feedback.white(text))
        );
        Feedback.playCommandSound(player);
    }
}
