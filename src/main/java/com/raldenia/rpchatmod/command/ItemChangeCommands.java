/*
 * Registers the /change item command tree, which lets a player rename the main-hand item, give its
 * name or lore a solid color or a two-color gradient, and enter lore through chat. Game masters
 * can also attach, list and clear stored command strings. Most edits follow the same steps: read
 * the item's custom data compound with ItemDataHelper.getCustomData, change it, write it back with
 * setCustomData, then rebuild the visible name or lore from the stored plain text and hex colors.
 * Lore entry takes two steps: /change item lore opens a per-player buffer in PENDING_LORE, and
 * handleLoreChat later feeds chat lines into it until a line without a trailing -- applies the
 * lore. Name, color, lore-color and lore edits also stamp created and last-modified times.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.event.RPChatEvents;
import com.raldenia.rpchatmod.util.ItemDataHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class ItemChangeCommands {
    /**
     * Runs on the NeoForge command registration event and only forwards the dispatcher and build
     * context to the overload that builds the tree.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * Name color used when no name color is stored, and the color parseColor returns for any hex
     * it cannot read.
     */
    private static final TextColor WHITE = TextColor.fromRgb(0xFFFFFF);
    /**
     * Light gray used for lore when no lore color is stored.
     */
    private static final TextColor DEFAULT_LORE = TextColor.fromRgb(0xAAAAAA);
    /**
     * Lore being typed in chat, keyed by player UUID. A present key with an empty builder means
     * lore mode is open but nothing has been appended yet. Being a static in-memory map, entries
     * last until clearPendingLore or the final chat line in handleLoreChat removes them, and they
     * do not survive a restart.
     */
    private static final Map<UUID, StringBuilder> PENDING_LORE = new HashMap<>();

    /**
     * True while the player is in lore-entry mode, including right after /change item lore while
     * the buffer is still empty.
     */
    public static boolean hasPendingLore(ServerPlayer player) {
        return PENDING_LORE.containsKey(player.getUUID());
    }

    public static void clearPendingLore(ServerPlayer player) {
        PENDING_LORE.remove(player.getUUID());
    }

    /**
     * Returns the buffered lore without its trailing separator space, or null when the player has
     * no buffer. An open but empty buffer gives an empty string, not null.
     */
    public static String getPendingLorePreview(ServerPlayer player) {
        StringBuilder builder = PENDING_LORE.get(player.getUUID());
        if (builder == null) {
            return null;
        }

        return builder.toString().trim();
    }

    /**
     * Handles one chat message during lore entry. Lines ending in -- are buffered with one space
     * after each. The final line is appended to the buffer and applied. Example: "Old blade --"
     * buffers "Old blade ", then "of kings" stores "Old blade of kings".
     */
    public static void handleLoreChat(ServerPlayer player, String message) {
        UUID uuid = player.getUUID();
        // A trailing "--" buffers the text and waits for the next chat message
        if (message.endsWith("--")) {
            // Drops the two marker characters and any spaces before them, so "text --" and
            // "text--" both buffer "text".
            String partial = message.substring(0, message.length() - 2).stripTrailing();
            // A message that is only -- adds nothing, but the confirmation below is still sent.
            // Otherwise computeIfAbsent creates the buffer if it is missing.
            if (!partial.isEmpty()) {
                PENDING_LORE.computeIfAbsent(uuid, id -> new StringBuilder()).append(partial).append(" ");
            }

            player.sendSystemMessage(
                    Feedback.sage("You have appended a text. ")
                            .append(Feedback.darkRedClickable("[Clear]", "/change item loreclear")));
            return;
        }

        // The buffer is removed before applying, so hasPendingLore is false afterwards even if
        // applyLore rejects an empty hand. Without a buffer, the message alone becomes the lore.
        StringBuilder builder = PENDING_LORE.remove(uuid);
        String lore = builder == null ? message : builder + message;
        applyLore(player, lore);
    }

    /**
     * Builds the subcommands lore, loreclear, name, color, lorecolor and command; only the command
     * branch needs game-master permission. Each executor returns 1 on success and 0 after sending
     * a failure. getPlayerOrException makes every branch fail for sources that are not players.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {
        dispatcher.register(Commands.literal("change")
                .then(Commands.literal("item")
                        .then(Commands.literal("lore")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Lore mode only opens while something is held, but the item
                                    // is looked up again when the lore is applied. Switching items
                                    // in between therefore puts the lore on the new item.
                                    if (getHeldItem(player).isEmpty()) {
                                        ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                        return 0;
                                    }
                                    // put replaces any existing buffer, so running /change item
                                    // lore again discards text already appended.
                                    PENDING_LORE.put(player.getUUID(), new StringBuilder());
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Type item lore in chat! End a message with -- to append more."), false);
                                    return 1;
                                }))
                        .then(Commands.literal("loreclear")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    clearPendingLore(player);
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Item lore editing cleared!"), false);
                                    return 1;
                                }))
                        .then(Commands.literal("name")
                                .then(Commands.argument("name", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ItemStack stack = getHeldItem(player);
                                            if (stack.isEmpty()) {
                                                ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                                return 0;
                                            }

                                            // The greedy argument keeps every word of the name. It
                                            // is stored as plain text and rendered with any stored
                                            // name colors.
                                            String name = StringArgumentType.getString(ctx, "name");
                                            setItemName(stack, name);
                                            touchNaturalMetadata(stack);
                                            Feedback.playCommandSound(ctx.getSource());
                                            ctx.getSource().sendSuccess(() -> Feedback.sage("Item name changed."), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("color")
                                .then(Commands.argument("hexes", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ItemStack stack = getHeldItem(player);
                                            if (stack.isEmpty()) {
                                                ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                                return 0;
                                            }

                                            String input = StringArgumentType.getString(ctx, "hexes");
                                            // Splitting on runs of whitespace after trimming gives
                                            // one entry per hex, so "#ff0000   00ff00" yields two
                                            // parts.
                                            String[] parts = input.trim().split("\\s+");
                                            // Three or more values are rejected here, before any
                                            // format check.
                                            if (!validHexCount(parts)) {
                                                ctx.getSource().sendFailure(Feedback.sage("Use /change item color <hex> or /change item color <hex> <hex>."));
                                                return 0;
                                            }

                                            // normalizeHex forces exactly one leading #, so
                                            // "ff8800", "#ff8800" and "##ff8800" all become
                                            // "#FF8800".
                                            String first = normalizeHex(parts[0]).toUpperCase();
                                            // An empty second value means a solid color. It is
                                            // still written below, which clears any earlier
                                            // gradient end.
                                            String second = parts.length == 2 ? normalizeHex(parts[1]).toUpperCase() : "";
                                            if (!isValidHex(first) || (!second.isBlank() && !isValidHex(second))) {
                                                ctx.getSource().sendFailure(Feedback.sage("Use a valid hex color."));
                                                return 0;
                                            }

                                            CompoundTag itemData = ItemDataHelper.getCustomData(stack);
                                            itemData.putString("RPChatItemNameColorStart", first);
                                            itemData.putString("RPChatItemNameColorEnd", second);
                                            ItemDataHelper.setCustomData(stack, itemData);
                                            // Re-renders the stored plain name with the new
                                            // colors. If no plain name was stored yet, the current
                                            // hover name text is used and then stored by
                                            // setItemName.
                                            setItemName(stack, getPlainItemName(stack));
                                            touchNaturalMetadata(stack);
                                            Feedback.playCommandSound(ctx.getSource());
                                            ctx.getSource().sendSuccess(() -> Feedback.sage(second.isBlank() ? "Item color changed." : "Item gradient changed."), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("lorecolor")
                                .then(Commands.argument("hexes", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ItemStack stack = getHeldItem(player);
                                            if (stack.isEmpty()) {
                                                ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                                return 0;
                                            }

                                            String input = StringArgumentType.getString(ctx, "hexes");
                                            String[] parts = input.trim().split("\\s+");
                                            if (!validHexCount(parts)) {
                                                ctx.getSource().sendFailure(Feedback.sage("Use /change item lorecolor <hex> or /change item lorecolor <hex> <hex>."));
                                                return 0;
                                            }

                                            String first = normalizeHex(parts[0]).toUpperCase();
                                            String second = parts.length == 2 ? normalizeHex(parts[1]).toUpperCase() : "";
                                            if (!isValidHex(first) || (!second.isBlank() && !isValidHex(second))) {
                                                ctx.getSource().sendFailure(Feedback.sage("Use a valid hex color."));
                                                return 0;
                                            }

                                            CompoundTag itemData = ItemDataHelper.getCustomData(stack);
                                            itemData.putString("RPChatItemLoreColorStart", first);
                                            itemData.putString("RPChatItemLoreColorEnd", second);
                                            ItemDataHelper.setCustomData(stack, itemData);
                                            // Lore is re-rendered only if some was stored earlier;
                                            // otherwise the new colors take effect on the next
                                            // applyLore.
                                            String currentLore = itemData.getString("RPChatItemLoreText");
                                            if (!currentLore.isBlank()) {
                                                applyLoreToStack(stack, currentLore);
                                            }
                                            touchNaturalMetadata(stack);
                                            Feedback.playCommandSound(ctx.getSource());
                                            ctx.getSource().sendSuccess(() -> Feedback.sage(second.isBlank() ? "Item lore color changed." : "Item lore gradient changed."), false);
                                            return 1;
                                        })))
                        .then(Commands.literal("command")
                                .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                                .then(Commands.literal("add")
                                        .then(Commands.argument("command", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                                    ItemStack stack = getHeldItem(player);
                                                    if (stack.isEmpty()) {
                                                        ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                                        return 0;
                                                    }

                                                    String raw = StringArgumentType.getString(ctx, "command");
                                                    // Example: "/ /say hi" is stored as "say hi". The
                                                    // slash is added back only for display and for the
                                                    // click suggestion.
                                                    String command = normalizeStoredCommand(raw);
                                                    // Input made only of slashes and spaces becomes
                                                    // blank after normalizing and is rejected.
                                                    if (command.isBlank()) {
                                                        ctx.getSource().sendFailure(Feedback.sage("Use /change item command add <command>."));
                                                        return 0;
                                                    }

                                                    // Commands are appended in order, and duplicates are
                                                    // kept.
                                                    addItemCommand(stack, command);
                                                    Feedback.playCommandSound(ctx.getSource());
                                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Attached command to item: ")
                                                            .append(Feedback.white("/" + command)), false);
                                                    return 1;
                                                })))
                                .then(Commands.literal("clear")
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ItemStack stack = getHeldItem(player);
                                            if (stack.isEmpty()) {
                                                ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                                return 0;
                                            }

                                            clearItemCommands(stack);
                                            Feedback.playCommandSound(ctx.getSource());
                                            ctx.getSource().sendSuccess(() -> Feedback.sage("Cleared attached item commands."), false);
                                            return 1;
                                        }))
                                .then(Commands.literal("list")
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            ItemStack stack = getHeldItem(player);
                                            if (stack.isEmpty()) {
                                                ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                                return 0;
                                            }

                                            // getItemCommands returns a new empty list when
                                            // nothing is stored, so this check also covers items
                                            // that never had commands.
                                            ListTag commands = getItemCommands(stack);
                                            if (commands.isEmpty()) {
                                                ctx.getSource().sendSuccess(() -> Feedback.sage("This item has no attached commands."), false);
                                                return 1;
                                            }

                                            ctx.getSource().sendSuccess(() -> Feedback.sage("Attached item commands:"), false);
                                            for (int i = 0; i < commands.size(); i++) {
                                                String command = commands.getString(i);
                                                // Clicking an entry puts /command into the chat box
                                                // without running it.
                                                Component line = Component.literal(" - /" + command).withStyle(Style.EMPTY
                                                        .withColor(WHITE)
                                                        .withClickEvent(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/" + command))
                                                        .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, Component.literal("Click to suggest this command"))));
                                                ctx.getSource().sendSuccess(() -> line, false);
                                            }
                                            Feedback.playCommandSound(ctx.getSource());
                                            return 1;
                                        })))));
    }

    /**
     * Key in the item's custom data that holds the attached commands as a list of strings.
     */
    public static final String ITEM_COMMANDS_TAG = "RaldeniaRPItemCommands";

    /**
     * Returns the stored list, or a new empty ListTag when the data is null or the key is missing
     * or is not a list.
     */
    public static ListTag getItemCommands(ItemStack stack) {
        CompoundTag itemData = ItemDataHelper.getCustomData(stack);
        if (itemData != null && itemData.contains(ITEM_COMMANDS_TAG, Tag.TAG_LIST)) {
            return itemData.getList(ITEM_COMMANDS_TAG, Tag.TAG_STRING);
        }
        return new ListTag();
    }

    private static void addItemCommand(ItemStack stack, String command) {
        CompoundTag itemData = ItemDataHelper.getCustomData(stack);
        // getList gives an empty list when the key is missing, so the first command starts a new
        // list. The list is put back into the compound before saving.
        ListTag commands = itemData.getList(ITEM_COMMANDS_TAG, Tag.TAG_STRING);
        commands.add(StringTag.valueOf(command));
        itemData.put(ITEM_COMMANDS_TAG, commands);
        ItemDataHelper.setCustomData(stack, itemData);
    }

    private static void clearItemCommands(ItemStack stack) {
        CompoundTag itemData = ItemDataHelper.getCustomData(stack);
        // Removing the key empties the list for getItemCommands and the list subcommand.
        itemData.remove(ITEM_COMMANDS_TAG);
        ItemDataHelper.setCustomData(stack, itemData);
    }

    /**
     * Strips any number of leading slashes and trims after each one, so a stored command never
     * begins with / or a space.
     */
    private static String normalizeStoredCommand(String raw) {
        String command = raw.trim();
        while (command.startsWith("/")) {
            command = command.substring(1).trim();
        }
        return command;
    }

    private static boolean validHexCount(String[] parts) {
        return parts.length == 1 || parts.length == 2;
    }

    // Records when the item was first and last edited through these commands
    public static void touchNaturalMetadata(ItemStack stack) {
        // Null or empty stacks are ignored, so callers need no prior check.
        if (stack == null || stack.isEmpty()) {
            return;
        }

        CompoundTag data = ItemDataHelper.getCustomData(stack);
        // CreatedAt is written only once and keeps the first edit time, while LastModified is
        // overwritten on every call. Both are milliseconds since the epoch.
        if (!data.contains("RaldeniaRPHiddenCreatedAt")) {
            data.putLong("RaldeniaRPHiddenCreatedAt", System.currentTimeMillis());
        }
        data.putLong("RaldeniaRPHiddenLastModified", System.currentTimeMillis());
        ItemDataHelper.setCustomData(stack, data);
    }

    /**
     * All edits target the main hand; an item held only in the off hand counts as nothing held.
     */
    private static ItemStack getHeldItem(ServerPlayer player) {
        return player.getMainHandItem();
    }

    /**
     * Prefers the stored plain name, so a recolor does not read the styled name back. Otherwise it
     * falls back to the item's current display text.
     */
    private static String getPlainItemName(ItemStack stack) {
        CompoundTag itemData = ItemDataHelper.getCustomData(stack);
        if (itemData != null && itemData.contains("RPChatItemPlainName")) {
            return itemData.getString("RPChatItemPlainName");
        }

        return stack.getHoverName().getString();
    }

    /**
     * Stores the plain name first, then renders it with the stored name colors over white and sets
     * it as the custom name with italics off. A blank start ignores any stored end and renders
     * white.
     */
    private static void setItemName(ItemStack stack, String name) {
        CompoundTag itemData = ItemDataHelper.getCustomData(stack);
        itemData.putString("RPChatItemPlainName", name);
        ItemDataHelper.setCustomData(stack, itemData);

        String start = itemData.getString("RPChatItemNameColorStart");
        String end = itemData.getString("RPChatItemNameColorEnd");

        MutableComponent styled;
        if (start.isBlank()) {
            styled = buildFormattedText(name, WHITE, "", "");
        } else {
            styled = buildFormattedText(name, WHITE, start, end);
        }
        ItemDataHelper.setCustomName(stack, styled.withStyle(style -> style.withItalic(false)));
    }

    /**
     * Checks the main hand when the lore is applied. It stores the raw text under
     * RPChatItemLoreText so later lorecolor changes can re-render it, then renders it and stamps
     * the edit time.
     */
    private static void applyLore(ServerPlayer player, String lore) {
        ItemStack stack = getHeldItem(player);
        if (stack.isEmpty()) {
            player.sendSystemMessage(Feedback.sage("Hold an item first."));
            return;
        }

        CompoundTag itemData = ItemDataHelper.getCustomData(stack);
        itemData.putString("RPChatItemLoreText", lore);
        ItemDataHelper.setCustomData(stack, itemData);
        applyLoreToStack(stack, lore);
        touchNaturalMetadata(stack);
        player.sendSystemMessage(Feedback.sage("Item lore changed."));
    }

    /**
     * Renders lore with the stored lore colors over light gray; a blank start ignores any stored
     * end. The whole lore is passed as one component to ItemDataHelper.setLore.
     */
    private static void applyLoreToStack(ItemStack stack, String lore) {
        CompoundTag itemData = ItemDataHelper.getCustomData(stack);
        String start = itemData.getString("RPChatItemLoreColorStart");
        String end = itemData.getString("RPChatItemLoreColorEnd");

        MutableComponent styled;
        if (start.isBlank()) {
            styled = buildFormattedText(lore, DEFAULT_LORE, "", "");
        } else {
            styled = buildFormattedText(lore, DEFAULT_LORE, start, end);
        }
        styled = styled.withStyle(style -> style.withItalic(false));

        ItemDataHelper.setLore(stack, styled);
    }

    /**
     * Resolves both colors and hands the text to RPChatEvents.applyManualFormatting, with a base
     * style of the start color and italics off. A blank start takes the default color, and a blank
     * end equals the start. The gradient flag is set only when the colors differ, so "#FF0000
     * #FF0000" renders as a solid color.
     */
    private static MutableComponent buildFormattedText(String text, TextColor defaultColor, String startHex, String endHex) {
        TextColor start = startHex == null || startHex.isBlank() ? defaultColor : parseColor(startHex);
        TextColor end = endHex == null || endHex.isBlank() ? start : parseColor(endHex);
        if (start == null) {
            start = defaultColor;
        }
        if (end == null) {
            end = start;
        }

        Style baseStyle = Style.EMPTY.withColor(start).withItalic(false);
        boolean gradient = !start.equals(end);
        return RPChatEvents.applyManualFormatting(text, baseStyle, gradient, start, end);
    }

    private static TextColor interpolate(TextColor start, TextColor end, int index, int denominator) {
        int s = start.getValue();
        int e = end.getValue();
        double t = denominator <= 0 ? 0.0D : (double) index / denominator;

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
     * TextColor.parseColor returns a DataResult. Both an error result and a thrown exception fall
     * back to white.
     */
    private static TextColor parseColor(String hex) {
        try {
            return TextColor.parseColor(hex).result().orElse(WHITE);
        } catch (Exception ignored) {
            return WHITE;
        }
    }

    /**
     * Always returns exactly one leading #, so empty input becomes "#", which isValidHex then
     * rejects.
     */
    private static String normalizeHex(String input) {
        String hex = input.trim();
        while (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        return "#" + hex;
    }

    private static boolean isValidHex(String hex) {
        // Accepts # followed by exactly six hex digits in either case. Three-digit short forms and
        // eight-digit values with alpha fail.
        return hex != null && hex.matches("^#[0-9a-fA-F]{6}$");
    }
}
