/*
 * Adds the /inspectitem command, which checks the player's main-hand stack and then either opens
 * an inspection menu or, with the chat argument, sends a one-off styled report. buildInspection
 * assembles that report from the stack's hover name, its custom data tag, its vanilla lore and its
 * item. Small append helpers add a labelled line only when the key exists. Mail fields print only
 * when one of four marker keys is present, while creation and modification times and the metadata
 * block are checked for every item.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.menu.ItemInspectMenu;
import com.raldenia.rpchatmod.util.ItemDataHelper;
import com.mojang.brigadier.CommandDispatcher;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class InspectItemCommands {

    /**
     * This is static so that the class registration in RPChatMod picks it up, and it forwards the
     * dispatcher and build context to the overload below.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * These hold the same RGB values as Feedback.SAGE and Feedback.WHITE; labels use sage and
     * values use white.
     */
    private static final TextColor SAGE = TextColor.fromRgb(0x9CB49A);
    private static final TextColor WHITE = TextColor.fromRgb(0xFFFFFF);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {

        dispatcher.register(
                Commands.literal("inspectitem")

                        // /inspectitem → Opens GUI
                        .executes(ctx -> {
                            // This throws for console or command-block sources, and the command
                            // system reports that as an error, so only players reach the hand
                            // check.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            ItemStack stack = player.getMainHandItem();

                            // Returning 0 marks the command as unsuccessful, so an empty hand
                            // never opens the menu.
                            if (stack.isEmpty()) {
                                ctx.getSource().sendFailure(
                                        Feedback.sage("Hold an item first.")
                                );
                                return 0;
                            }

                            // The menu is given the player rather than the stack that was just
                            // checked.
                            ItemInspectMenu.open(player);
                            return 1;
                        })

                        // /inspectitem chat → Outputs chat info
                        .then(Commands.literal("chat")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    ItemStack stack = player.getMainHandItem();

                                    // This repeats the bare command's guard, because each branch
                                    // runs on its own.
                                    if (stack.isEmpty()) {
                                        ctx.getSource().sendFailure(
                                                Feedback.sage("Hold an item first.")
                                        );
                                        return 0;
                                    }

                                    // The report goes only to the issuing player as a system
                                    // message and is not broadcast.
                                    player.sendSystemMessage(buildInspection(stack));
                                    return 1;
                                })
                        )
        );
    }

    /**
     * Renders epoch milliseconds in the server's default time zone, with minute precision and a
     * zone name.
     */
    private static String formatTimestamp(long millis) {
        // Zero and negative values count as unset and print Unknown instead of a date near the
        // epoch.
        if (millis <= 0L) {
            return "Unknown";
        }

        return Instant.ofEpochMilli(millis)
                .atZone(ZoneId.systemDefault())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm z"));
    }

    /**
     * Adds one line made of a sage label, a colon and a space, then the key's string value in
     * white. A null tag or a missing key adds nothing, so absent fields leave no blank line.
     */
    private static void appendSystemTag(MutableComponent out, CompoundTag tag, String key, String label) {
        if (tag == null || !tag.contains(key)) {
            return;
        }

        out.append("\n")
                .append(Component.literal(label + ": ")
                        .withStyle(style -> style.withColor(SAGE)))
                .append(Component.literal(tag.getString(key))
                        .withStyle(style -> style.withColor(WHITE)));
    }

    /**
     * Works like appendSystemTag but reads the key as a long and passes it through
     * formatTimestamp, so a stored 0 shows as Unknown.
     */
    private static void appendTimestampTag(MutableComponent out, CompoundTag tag, String key, String label) {
        if (tag == null || !tag.contains(key)) {
            return;
        }

        out.append("\n")
                .append(Component.literal(label + ": ")
                        .withStyle(style -> style.withColor(SAGE)))
                .append(Component.literal(formatTimestamp(tag.getLong(key)))
                        .withStyle(style -> style.withColor(WHITE)));
    }

    /**
     * True when any one of these four keys is present. RaldeniaRPMailReturnedAt,
     * RaldeniaRPMailReturnedBy and RaldeniaRPHiddenCopyOf on their own do not count.
     */
    private static boolean isWritingOrMailItem(CompoundTag tag) {
        return tag != null && (
                tag.contains("RaldeniaRPDocument")
                        || tag.contains("RaldeniaRPMailSentBy")
                        || tag.contains("RaldeniaRPMailRecipient")
                        || tag.contains("RaldeniaRPMailSentAt")
        );
    }

    /**
     * Lines build up in a fixed order under a sage header: name, optional mail block, timestamps,
     * lore, lore line count, item ID, then metadata. Each step adds its own leading newline.
     */
    private static MutableComponent buildInspection(ItemStack stack) {

        MutableComponent out =
                Component.literal("=== Item Inspection ===")
                        .withStyle(style -> style.withColor(SAGE));

        // Custom name / display name
        out.append("\n")
                .append(Component.literal("Name: ")
                        .withStyle(style -> style.withColor(SAGE)))
                .append(stack.getHoverName().copy());

        // An empty compound when the item has no custom data, so every key below reads as absent.
        CompoundTag tag = ItemDataHelper.getCustomData(stack);

        // This gates the whole mail block, and inside it each of the six lines is still skipped on
        // its own when its key is missing.
        if (isWritingOrMailItem(tag)) {
            appendSystemTag(out, tag, "RaldeniaRPMailSentBy", "Sent By");
            appendSystemTag(out, tag, "RaldeniaRPMailRecipient", "Recipient");
            appendTimestampTag(out, tag, "RaldeniaRPMailSentAt", "Sent At");
            appendTimestampTag(out, tag, "RaldeniaRPMailReturnedAt", "Returned At");
            appendSystemTag(out, tag, "RaldeniaRPMailReturnedBy", "Returned By");
            appendSystemTag(out, tag, "RaldeniaRPHiddenCopyOf", "Copied From");
        }

        // These two lines are checked for every item, not only writing or mail items.
        appendTimestampTag(out, tag, "RaldeniaRPHiddenCreatedAt", "Created At");
        appendTimestampTag(out, tag, "RaldeniaRPHiddenLastModified", "Last Modified");

        // Lore check
        if (tag != null && tag.contains("RPChatItemLoreText")) {
            // This String exists only inside this branch, and the ItemLore variable declared
            // further down reuses the name in the outer scope.
            String lore = tag.getString("RPChatItemLoreText");

            out.append("\n")
                    .append(Component.literal("Lore: ")
                            .withStyle(style -> style.withColor(SAGE)))
                    .append(Component.literal(lore)
                            .withStyle(style -> style.withColor(WHITE)));
        } else {
            // Printed whenever the custom lore key is absent, even when the stack carries vanilla
            // lore lines, which are reported separately below.
            out.append("\n")
                    .append(Component.literal("Lore: None")
                            .withStyle(style -> style.withColor(SAGE)));
        }

        // Check vanilla lore (the LORE data component)
        ItemLore lore = stack.get(DataComponents.LORE);
        // Only the number of vanilla lore lines is shown, not their text, and no line appears when
        // the stack has no LORE component.
        if (lore != null) {
            out.append("\n")
                    .append(Component.literal("Lore Lines: " + lore.lines().size())
                            .withStyle(style -> style.withColor(SAGE)));
        }

        // Item type (raw ID)
        out.append("\n")
                .append(Component.literal("Item ID: ")
                        .withStyle(style -> style.withColor(SAGE)))
                .append(Component.literal(stack.getItem().toString())
                        .withStyle(style -> style.withColor(WHITE)));

        // The metadata header appears only when RPItemMetadataCommands.hasAny accepts the tag, and
        // the seven fields are then requested in this order.
        if (RPItemMetadataCommands.hasAny(tag)) {
            out.append("\n")
                    .append(Component.literal("=== RP Item Metadata ===")
                            .withStyle(style -> style.withColor(SAGE)));
            RPItemMetadataCommands.appendField(out, tag, "RaldeniaRPItemOwner", "Owner");
            RPItemMetadataCommands.appendField(out, tag, "RaldeniaRPItemOrigin", "Origin");
            RPItemMetadataCommands.appendField(out, tag, "RaldeniaRPItemRarity", "Rarity");
            RPItemMetadataCommands.appendField(out, tag, "RaldeniaRPItemCreator", "Creator");
            RPItemMetadataCommands.appendField(out, tag, "RaldeniaRPItemHistory", "History");
            RPItemMetadataCommands.appendField(out, tag, "RaldeniaRPItemInspectText", "Inspect Text");
            RPItemMetadataCommands.appendField(out, tag, "RaldeniaRPItemHiddenNote", "Hidden Note");
        }

        return out;
    }
}
