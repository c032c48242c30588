/*
 * Registers the /journals and /mail commands. Bare /journals and /mail open JournalsMenu or
 * MailMenu for the calling player, and their search subcommands pass the greedy text on to the
 * same menus. /mail followed by a character name takes one item from the player's main hand. It
 * stamps a copy of that item with sender, return name, recipient and send time in its custom data,
 * stores it in RPWritingData under the recipient's name, and then consumes one from the held
 * stack. After that, online players whose active character matches the recipient are told their
 * unread count.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.RPWritingData;
import com.raldenia.rpchatmod.menu.JournalsMenu;
import com.raldenia.rpchatmod.menu.MailMenu;
import com.raldenia.rpchatmod.util.ItemDataHelper;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RPMailJournalCommands {

    /**
     * Event-bus entry point that forwards to the dispatcher overload, so both routes build the
     * same command tree.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {
        dispatcher.register(
                Commands.literal("journals")
                        .executes(ctx -> {
                            // getPlayerOrException throws a command failure for sources that are
                            // not players, such as the console, so every branch here works only
                            // for players.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            JournalsMenu.open(player);
                            Feedback.playCommandSound(ctx.getSource());
                            return 1;
                        })
                        .then(Commands.literal("search")
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            // greedyString takes the whole rest of the input,
                                            // spaces included, so a query like "old letters"
                                            // arrives as one string.
                                            JournalsMenu.open(player, StringArgumentType.getString(ctx, "text"));
                                            Feedback.playCommandSound(ctx.getSource());
                                            return 1;
                                        })))
        );

        dispatcher.register(
                Commands.literal("mail")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            MailMenu.open(player);
                            Feedback.playCommandSound(ctx.getSource());
                            return 1;
                        })
                        .then(Commands.literal("search")
                                .then(Commands.argument("text", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                                            MailMenu.open(player, StringArgumentType.getString(ctx, "text"));
                                            Feedback.playCommandSound(ctx.getSource());
                                            return 1;
                                        })))
                        .then(Commands.argument("character", StringArgumentType.greedyString())
                                .suggests((context, builder) -> SharedSuggestionProvider.suggest(
                                        CharacterData.get(context.getSource().getServer()).getCharacterNames(), builder))
                                .executes(ctx -> {
                                    // Brigadier prefers a matching literal child over an argument,
                                    // so input whose first word is search goes to the search
                                    // branch instead of reaching this one.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String character = StringArgumentType.getString(ctx, "character");
                                    CharacterData data = CharacterData.get(player.server);
                                    // Suggestions are only hints and any text can be typed, so the
                                    // recipient must resolve to an existing card before anything
                                    // is taken from the player.
                                    if (data.getByName(character) == null) {
                                        ctx.getSource().sendFailure(Feedback.sage("No character found."));
                                        return 0;
                                    }

                                    // Only the main hand is checked; an item in the offhand is
                                    // never mailed.
                                    ItemStack stack = player.getMainHandItem();
                                    if (!canMail(stack)) {
                                        ctx.getSource().sendFailure(Feedback.sage("Hold a letter, document, journal, or book first."));
                                        return 0;
                                    }

                                    // Send a single copy of the held item, tagged with sender and recipient
                                    ItemStack sent = stack.copy();
                                    // Only one item is sent: holding 3 paper mails 1 and leaves 2
                                    // in hand.
                                    sent.setCount(1);
                                    CompoundTag tag = ItemDataHelper.getCustomData(sent);
                                    // Falls back to the account name when the player has no active
                                    // character or a blank one, so the sender fields are never
                                    // empty.
                                    String senderCharacter = CharacterData.get(player.server).getActiveCharacterName(player.getUUID());
                                    if (senderCharacter == null || senderCharacter.isBlank()) {
                                        senderCharacter = player.getGameProfile().getName();
                                    }
                                    tag.putString("RaldeniaRPMailSentBy", senderCharacter);
                                    // The return name is the same value as the sender name.
                                    tag.putString("RaldeniaRPMailReturnTo", senderCharacter);
                                    tag.putString("RaldeniaRPMailRecipient", character);
                                    // Wall-clock milliseconds since the epoch, taken on the server
                                    // at send time.
                                    tag.putLong("RaldeniaRPMailSentAt", System.currentTimeMillis());
                                    ItemDataHelper.setCustomData(sent, tag);
                                    // Stored under the name exactly as typed, not under a name
                                    // read back from the card.
                                    RPWritingData.get(player.server).addMail(character, sent);
                                    // The copy is made before the shrink; copying a one-item stack
                                    // after shrinking it would copy an empty stack and mail
                                    // nothing.
                                    stack.shrink(1);

                                    // Runs after addMail, so the unread count shown to the
                                    // recipient is read once the new item is already stored.
                                    notifyOnlineRecipient(player, character);
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Mailed item to ").append(Feedback.white(character)), false);
                                    return 1;
                                }))
        );
    }

    /**
     * Checks every online player. Each active name and the target are passed through
     * CharacterData.normalize before comparison. Every player whose active character matches gets
     * the message, so two accounts playing the same character are both notified, and so is the
     * sender if they mail their own character.
     */
    private static void notifyOnlineRecipient(ServerPlayer sender, String character) {
        for (ServerPlayer player : sender.server.getPlayerList().getPlayers()) {
            // Players with no active character return null and are skipped.
            String active = CharacterData.get(player.server).getActiveCharacterName(player.getUUID());
            if (active != null && CharacterData.normalize(active).equals(CharacterData.normalize(character))) {
                int unread = RPWritingData.get(player.server).getUnreadMailCount(active);
                player.sendSystemMessage(Feedback.sage(active + " has ")
                        .append(Feedback.white(String.valueOf(unread)))
                        .append(Feedback.sage(unread == 1 ? " unread mail!" : " unread mail!")));
            }
        }
    }

    /**
     * Accepts anything RPDocumentCommands marks as a document, plus writable books, written books,
     * paper and plain books. A null or empty hand is rejected first.
     */
    private static boolean canMail(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (RPDocumentCommands.isDocument(stack)) return true;
        return stack.is(Items.WRITABLE_BOOK)
                || stack.is(Items.WRITTEN_BOOK)
                || stack.is(Items.PAPER)
                || stack.is(Items.BOOK);
    }
}
