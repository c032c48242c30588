/*
 * Registers /prompt with cancel and preview subcommands that act on whatever chat prompt a player
 * has pending. Pending input can live in three places: the document prompt map in
 * RPDocumentCommands, the pending lore in ItemChangeCommands, and the per-player prompts in
 * CharacterData. Cancel clears all three. Preview reports the first one it finds, checking them in
 * that order.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RPPromptCommands {

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {
        dispatcher.register(
                Commands.literal("prompt")
                        .then(Commands.literal("cancel")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Each of the three sources is checked whether or not an
                                    // earlier one matched, so a player with several pending
                                    // prompts loses all of them in one cancel. The removed flag
                                    // only records whether anything at all was cleared.
                                    boolean removed = RPDocumentCommands.removePendingPrompt(player.getUUID()) != null;
                                    if (ItemChangeCommands.hasPendingLore(player)) {
                                        ItemChangeCommands.clearPendingLore(player);
                                        removed = true;
                                    }
                                    CharacterData data = CharacterData.get(player.server);
                                    // The hasAnyPendingPrompt guard keeps a player who had nothing
                                    // pending from getting a success message.
                                    if (data.hasAnyPendingPrompt(player.getUUID())) {
                                        data.clearAllPendingPrompts(player.getUUID());
                                        removed = true;
                                    }
                                    if (removed) {
                                        Feedback.playCommandSound(ctx.getSource());
                                        ctx.getSource().sendSuccess(() -> Feedback.sage("Prompt cancelled."), false);
                                        return 1;
                                    }
                                    // Reached only when none of the three sources held a prompt.
                                    ctx.getSource().sendFailure(Feedback.sage("You do not have an active prompt."));
                                    return 0;
                                }))
                        .then(Commands.literal("preview")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    RPDocumentCommands.PendingDocumentPrompt pending = RPDocumentCommands.getPendingPrompt(player.getUUID());
                                    // A document prompt with nothing appended gives "" rather than
                                    // null. The later sources are then not consulted, and the
                                    // placeholder text is shown.
                                    String preview = pending == null ? null : pending.builder.toString().trim();
                                    // Pending lore is consulted only when there is no document
                                    // prompt.
                                    if (preview == null && ItemChangeCommands.hasPendingLore(player)) {
                                        preview = ItemChangeCommands.getPendingLorePreview(player);
                                    }
                                    if (preview == null) {
                                        // The last fallback; a null here means no prompt exists
                                        // anywhere.
                                        preview = CharacterData.get(player.server).getPendingPromptPreview(player.getUUID());
                                    }
                                    if (preview == null) {
                                        ctx.getSource().sendFailure(Feedback.sage("You do not have an active prompt."));
                                        return 0;
                                    }
                                    // A blank preview from any source is replaced by a
                                    // placeholder, so the player still sees that a prompt is
                                    // active.
                                    if (preview.isBlank()) preview = "No appended text yet.";
                                    // The success message is built inside a lambda, which needs an
                                    // effectively final local.
                                    String finalPreview = preview;
                                    Feedback.playCommandSound(ctx.getSource());
                                    ctx.getSource().sendSuccess(() -> Feedback.sage("Prompt preview: ").append(Feedback.white(finalPreview)), false);
                                    return 1;
                                }))
        );
    }
}
