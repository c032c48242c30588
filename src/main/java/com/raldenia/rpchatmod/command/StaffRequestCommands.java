/*
 * Adds a /staffrequest command that relays free text, prefixed in dark red with the sender's chat
 * display name, to every online operator. The sender is told the request was sent and hears a
 * sound whether or not any operator received it; only the command's return value tells those two
 * cases apart.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.PlayerChatSettings;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.bus.api.SubscribeEvent;

public class StaffRequestCommands {
    private static final TextColor STAFF_RED = TextColor.fromRgb(0xA30000);

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The greedy string takes everything after the command, spaces included, and
        // getPlayerOrException makes the command fail when run by a non-player source such as the
        // console.
        event.getDispatcher().register(Commands.literal("staffrequest")
            .then(Commands.argument("message", StringArgumentType.greedyString())
                .executes(ctx -> sendRequest(ctx.getSource().getPlayerOrException(), StringArgumentType.getString(ctx, "message")))));
    }

    private static int sendRequest(ServerPlayer sender, String message) {
        // Input made only of whitespace counts as empty, so it just prints usage and returns 0.
        String clean = message == null ? "" : message.trim();
        if (clean.isEmpty()) {
            sender.sendSystemMessage(Feedback.sage("Use /staffrequest <message>."));
            return 0;
        }

        String displayName = PlayerChatSettings.get(sender.server).getDisplayName(sender.getUUID(), sender.getName().getString());
        MutableComponent staffMessage = Component.literal("[Staff Request] ")
            .withStyle(style -> style.withColor(STAFF_RED))
            .append(Feedback.white(displayName)).append(Feedback.sage(": ")).append(Feedback.white(clean));

        // Deliver only to online players with operator status
        int sent = 0;
        for (ServerPlayer target : sender.server.getPlayerList().getPlayers()) {
            // The op check runs for each player, so a sender who is an operator also receives
            // their own request.
            if (sender.server.getPlayerList().isOp(target.getGameProfile())) {
                target.sendSystemMessage(staffMessage);
                sent++;
            }
        }

        sender.sendSystemMessage(Feedback.sage("Staff request sent."));
        Feedback.playCommandSound(sender);
        // With no operators online the player still sees "Staff request sent.", but the command
        // returns 0 instead of 1.
        return sent > 0 ? 1 : 0;
    }
}
