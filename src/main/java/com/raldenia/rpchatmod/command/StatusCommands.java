/*
 * Lets a player view, clear or set a status string kept on their character card in CharacterData.
 * A bare /status reports the current text, "clear" empties it, and any other text after the
 * command replaces it. Each branch plays the command sound and then confirms to the sender only.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class StatusCommands {

/**
 * Forwards the event's dispatcher and build context to the overload below.
 */
@SubscribeEvent
public static void register(RegisterCommandsEvent event) {
    register(event.getDispatcher(), event.getBuildContext());
}

public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
                            CommandBuildContext registryAccess) {

    dispatcher.register(
            Commands.literal("status")

                    .executes(ctx -> {
                        ServerPlayer player = ctx.getSource().getPlayerOrException();

                        // Goes through getOrCreateForPlayer rather than a plain lookup, so even
                        // viewing the status takes the card-creating path.
                        CharacterData.CharacterCard card = CharacterData.get(player.server)
                                .getOrCreateForPlayer(player.getUUID());

                        // A null or blank status shows the placeholder text instead of an empty
                        // message.
                        String status = card.status == null || card.status.isBlank()
                                ? "No status set."
                                : card.status;

                        Feedback.playCommandSound(ctx.getSource());
                        ctx.getSource().sendSuccess(
                                () -> Feedback.sage("Current status: ")
                                        .append(Feedback.white(status)),
                                false
                        );

                        return 1;
                    })

                    .then(
                            Commands.literal("clear")
                                    .executes(ctx -> {
                                        ServerPlayer player = ctx.getSource().getPlayerOrException();

                                        CharacterData.get(player.server)
                                                .clearStatus(player.getUUID());

                                        Feedback.playCommandSound(ctx.getSource());
                                        ctx.getSource().sendSuccess(
                                                () -> Feedback.sage("Your status has been cleared."),
                                                false
                                        );

                                        return 1;
                                    })
                    )

                    .then(
                            Commands.argument("status", StringArgumentType.greedyString())
                                    .executes(ctx -> {
                                        ServerPlayer player = ctx.getSource().getPlayerOrException();
                                        String status = StringArgumentType.getString(ctx, "status");

                                        CharacterData.get(player.server)
                                                .setStatus(player.getUUID(), status);

                                        Feedback.playCommandSound(ctx.getSource());
                                        ctx.getSource().sendSuccess(
                                                () -> Feedback.sage("Your status has been set."),
                                                false
                                        );

                                        return 1;
                                    })
                    )
    );
}
}
