package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.PlayerChatSettings;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class StaffRequestCommands {
    private static final TextColor STAFF_RED = TextColor.m_131266_(0xA30000);

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // The greedy argument takes the rest of the line, so the message can contain spaces.
        event.getDispatcher().register(Commands.m_82127_("staffrequest")
            .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                .executes(ctx -> sendRequest(((CommandSourceStack) ctx.getSource()).m_81375_(), StringArgumentType.getString(ctx, "message")))));
    }

    private static int sendRequest(ServerPlayer sender, String message) {
        // Trimming means a message of only spaces is rejected with the usage hint and returns 0,
        // so it never reaches staff.
        String clean = message == null ? "" : message.trim();
        if (clean.isEmpty()) {
            sender.m_213846_(Feedback.sage("Use /staffrequest <message>."));
            return 0;
        }

        String displayName = PlayerChatSettings.get(sender.f_8924_).getDisplayName(sender.m_20148_(), sender.m_7755_().getString());
        MutableComponent staffMessage = Component.m_237113_("[Staff Request] ")
            .m_130938_(style -> style.m_131148_(STAFF_RED))
            .m_7220_(Feedback.white(displayName)).m_7220_(Feedback.sage(": ")).m_7220_(Feedback.white(clean));

        // Deliver only to online players with operator status
        int sent = 0;
        for (ServerPlayer target : sender.f_8924_.m_6846_().m_11314_()) {
            if (sender.f_8924_.m_6846_().m_11303_(target.m_36316_())) {
                target.m_213846_(staffMessage);
                sent++;
            }
        }

        sender.m_213846_(Feedback.sage("Staff request sent."));
        Feedback.playCommandSound(sender);
        // The sender is always told the request was sent, even when no operator is online; only
        // this return value shows that: 1 if at least one player received it, otherwise 0.
        return sent > 0 ? 1 : 0;
    }
}
