/*
 * Registers /itemmeta, which stores roleplay text fields as strings in the custom data of the
 * caller's main-hand item, and offers static helpers that read, check and clear those same fields.
 * Every set subcommand goes through set, which trims the text, writes it under one of the key
 * constants and then calls ItemChangeCommands.touchNaturalMetadata. The clear subcommand removes
 * one field through keyFor or all of them through clearAll. keyFor, clearAll, hasAny and
 * appendField are public and all work on the same seven keys, so a new field must be added to each
 * of them as well as to the command tree, help and suggestions.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.util.ItemDataHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RPItemMetadataCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * Stored keys are PREFIX plus the field, e.g. OWNER is "RaldeniaRPItemOwner". Changing these
     * strings means values already saved on items are no longer found.
     */
    public static final String PREFIX = "RaldeniaRPItem";
    public static final String OWNER = PREFIX + "Owner";
    public static final String ORIGIN = PREFIX + "Origin";
    public static final String RARITY = PREFIX + "Rarity";
    public static final String CREATOR = PREFIX + "Creator";
    public static final String HISTORY = PREFIX + "History";
    public static final String INSPECT_TEXT = PREFIX + "InspectText";
    public static final String HIDDEN_NOTE = PREFIX + "HiddenNote";

    /**
     * Colours used by the help text and by appendField: sage for labels and white for values.
     */
    private static final TextColor SAGE = TextColor.fromRgb(0x9CB49A);
    private static final TextColor WHITE = TextColor.fromRgb(0xFFFFFF);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {
        // Bare /itemmeta only shows help and changes nothing. Each field subcommand uses a greedy
        // string, so the text runs to the end of the line and may contain spaces.
        dispatcher.register(Commands.literal("itemmeta")
                .executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> help(), false);
                    return 1;
                })

                .then(Commands.literal("owner").then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(ctx -> set(ctx.getSource().getPlayerOrException(), OWNER, "Owner", StringArgumentType.getString(ctx, "text")))))

                .then(Commands.literal("origin").then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(ctx -> set(ctx.getSource().getPlayerOrException(), ORIGIN, "Origin", StringArgumentType.getString(ctx, "text")))))

                .then(Commands.literal("rarity").then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(ctx -> set(ctx.getSource().getPlayerOrException(), RARITY, "Rarity", StringArgumentType.getString(ctx, "text")))))

                .then(Commands.literal("creator")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            // Without text, creator defaults to the caller's active character
                            // name. A null or blank name fails with 0 before the item is touched.
                            String active = CharacterData.get(player.server).getActiveCharacterName(player.getUUID());
                            if (active == null || active.isBlank()) {
                                ctx.getSource().sendFailure(Feedback.sage("You do not have an active character."));
                                return 0;
                            }
                            return set(player, CREATOR, "Creator", active);
                        })
                        .then(Commands.argument("text", StringArgumentType.greedyString())
                                .executes(ctx -> set(ctx.getSource().getPlayerOrException(), CREATOR, "Creator", StringArgumentType.getString(ctx, "text")))))

                .then(Commands.literal("history").then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(ctx -> set(ctx.getSource().getPlayerOrException(), HISTORY, "History", StringArgumentType.getString(ctx, "text")))))

                .then(Commands.literal("inspecttext").then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(ctx -> set(ctx.getSource().getPlayerOrException(), INSPECT_TEXT, "Inspect text", StringArgumentType.getString(ctx, "text")))))

                .then(Commands.literal("hiddennote").then(Commands.argument("text", StringArgumentType.greedyString())
                        .executes(ctx -> set(ctx.getSource().getPlayerOrException(), HIDDEN_NOTE, "Hidden note", StringArgumentType.getString(ctx, "text")))))

                .then(Commands.literal("clear")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            ItemStack stack = player.getMainHandItem();
                            if (stack.isEmpty()) {
                                ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                return 0;
                            }
                            // clearAll edits the copy returned here, which is then written back.
                            CompoundTag tag = ItemDataHelper.getCustomData(stack);
                            clearAll(tag);
                            ItemDataHelper.setCustomData(stack, tag);
                            // As in set, touchNaturalMetadata is called after the write. Other
                            // custom data on the stack is kept, since clearAll removes only the
                            // seven RP keys.
                            ItemChangeCommands.touchNaturalMetadata(stack);
                            Feedback.playCommandSound(ctx.getSource());
                            ctx.getSource().sendSuccess(() -> Feedback.sage("RP item metadata cleared."), false);
                            return 1;
                        })
                        .then(Commands.argument("field", StringArgumentType.word())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.suggest(
                                        List.of("owner", "origin", "rarity", "creator", "history", "inspecttext", "hiddennote"),
                                        builder
                                ))
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    ItemStack stack = player.getMainHandItem();
                                    if (stack.isEmpty()) {
                                        ctx.getSource().sendFailure(Feedback.sage("Hold an item first."));
                                        return 0;
                                    }
                                    String field = StringArgumentType.getString(ctx, "field").toLowerCase();
                                    String key = keyFor(field);
                                    // An unknown name such as "colour" maps to null and fails with
                                    // 0 before anything is removed.
                                    if (key == null) {
                                        ctx.getSource().sendFailure(Feedback.sage("Unknown metadata field."));
                                        return 0;
                                    }
                                    // Success is reported even if the field was never set on this
                                    // item.
                                    ItemDataHelper.remove(stack, key);
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Cleared item metadata field: ").append(Feedback.white(field)), false);
                                    return 1;
                                }))));
    }

    /**
     * Built as one component: a sage header followed by one entry per subcommand, each starting
     * with its own newline so the entries stack under the header.
     */
    private static MutableComponent help() {
        return Component.literal("=== RP Item Metadata ===")
                .withStyle(style -> style.withColor(SAGE))
                .append(line("/itemmeta owner <text>", "set item owner"))
                .append(line("/itemmeta origin <text>", "set item origin"))
                .append(line("/itemmeta rarity <text>", "set item rarity"))
                .append(line("/itemmeta creator [text]", "set creator, defaults to active character"))
                .append(line("/itemmeta history <text>", "set item history"))
                .append(line("/itemmeta inspecttext <text>", "set extra inspection text"))
                .append(line("/itemmeta hiddennote <text>", "set a hidden note"))
                .append(line("/itemmeta clear [field]", "clear metadata"));
    }

    /**
     * Puts the command in white, then " - " and the description in sage. For example,
     * line("/itemmeta clear [field]", "clear metadata") renders a new line reading "/itemmeta
     * clear [field] - clear metadata".
     */
    private static MutableComponent line(String command, String description) {
        return Component.literal("\n")
                .append(Component.literal(command).withStyle(style -> style.withColor(WHITE)))
                .append(Component.literal(" - ").withStyle(style -> style.withColor(SAGE)))
                .append(Component.literal(description).withStyle(style -> style.withColor(SAGE)));
    }

    /**
     * Shared by every field subcommand. Failures are sent to the player as system messages rather
     * than command failures and return 0; on success the trimmed value is stored under the key and
     * 1 is returned.
     */
    private static int set(ServerPlayer player, String key, String label, String value) {
        ItemStack stack = player.getMainHandItem();
        if (stack.isEmpty()) {
            player.sendSystemMessage(Feedback.sage("Hold an item first."));
            return 0;
        }

        // Leading and trailing spaces are dropped, so "  Iron Guild  " is stored as "Iron Guild".
        // Text made only of spaces is rejected with "<label> cannot be blank."
        String cleaned = value == null ? "" : value.trim();
        if (cleaned.isBlank()) {
            player.sendSystemMessage(Feedback.sage(label + " cannot be blank."));
            return 0;
        }

        ItemDataHelper.putString(stack, key, cleaned);
        ItemChangeCommands.touchNaturalMetadata(stack);
        player.sendSystemMessage(Feedback.sage(label + " set to ").append(Feedback.white(cleaned)));
        Feedback.playCommandSound(player);
        return 1;
    }

    /**
     * Maps a field name to its stored key without regard to case, so "Inspect" gives INSPECT_TEXT.
     * Any name not listed returns null, which callers must check.
     */
    public static String keyFor(String field) {
        return switch (field.toLowerCase()) {
            case "owner" -> OWNER;
            case "origin" -> ORIGIN;
            case "rarity" -> RARITY;
            case "creator" -> CREATOR;
            case "history" -> HISTORY;
            case "inspecttext", "inspect" -> INSPECT_TEXT;
            case "hiddennote", "hidden" -> HIDDEN_NOTE;
            default -> null;
        };
    }

    /**
     * Removes the seven keys from the given tag in place. Keys that are absent are skipped, and
     * unrelated entries stay.
     */
    public static void clearAll(CompoundTag tag) {
        tag.remove(OWNER);
        tag.remove(ORIGIN);
        tag.remove(RARITY);
        tag.remove(CREATOR);
        tag.remove(HISTORY);
        tag.remove(INSPECT_TEXT);
        tag.remove(HIDDEN_NOTE);
    }

    /**
     * A null tag counts as having none. Otherwise the result is true as soon as any one of the
     * seven keys is present, whatever type its value has.
     */
    public static boolean hasAny(CompoundTag tag) {
        return tag != null && (
                tag.contains(OWNER)
                        || tag.contains(ORIGIN)
                        || tag.contains(RARITY)
                        || tag.contains(CREATOR)
                        || tag.contains(HISTORY)
                        || tag.contains(INSPECT_TEXT)
                        || tag.contains(HIDDEN_NOTE)
        );
    }

    /**
     * Appends nothing for a null tag or a missing key, so only fields that are set show up.
     * Otherwise it adds a new line with the label in sage and the value in white; for example,
     * OWNER holding "Iron Guild" with label "Owner" adds "Owner: Iron Guild". A value that is not
     * a string reads as "" through getString.
     */
    public static void appendField(MutableComponent out, CompoundTag tag, String key, String label) {
        if (tag == null || !tag.contains(key)) return;
        out.append("\n").append(Component.literal(label + ": ").withStyle(style -> style.withColor(SAGE)))
                .append(Component.literal(tag.getString(key)).withStyle(style -> style.withColor(WHITE)));
    }
}
