/*
 * Shared styling and sound helpers for command feedback. The three colour constants feed small
 * builders that wrap a string in a literal chat component coloured with one of them. The sound
 * overloads narrow a command source down to a player before playing a cue.
 */
package com.raldenia.rpchatmod;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public class Feedback {
    public static final TextColor SAGE =
            TextColor.fromRgb(0x9CB49A);

    public static final TextColor WHITE =
            TextColor.fromRgb(0xFFFFFF);

    public static final TextColor DARK_RED =
            TextColor.fromRgb(0x8B0000);

    /**
     * Each builder returns a fresh mutable component, so callers can keep appending styled parts
     * to the result.
     */
    public static MutableComponent sage(String s) {
        return Component.literal(s)
                .withStyle(style -> style.withColor(SAGE));
    }

    public static MutableComponent white(String s) {
        return Component.literal(s)
                .withStyle(style -> style.withColor(WHITE));
    }

    public static MutableComponent colored(String s, TextColor color) {
        return Component.literal(s)
                .withStyle(style -> style.withColor(color));
    }

    /**
     * Plays the command feedback sound, but only when the source is a player,
     * so console, command blocks and other non-player sources are ignored.
     */
    public static void playCommandSound(CommandSourceStack source) {
        // A null source is a no-op, and the instanceof test below is also false when the source
        // has no entity at all.
        if (source == null) {
            return;
        }

        if (source.getEntity() instanceof ServerPlayer player) {
            playCommandSound(player);
        }
    }

    public static void playCommandSound(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Plays at volume 0.65 and pitch 1.0 in the PLAYERS category, through playNotifySound on
        // this one player rather than at a world position.
        player.playNotifySound(
                SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS,
                0.65F,
                1.0F
        );
    }

    /**
     * Underlined dark red text that, when clicked in chat, makes the clicking player's client run
     * the given command string.
     */
    public static MutableComponent darkRedClickable(String s, String command) {
        return Component.literal(s)
                .withStyle(style -> style
                        .withColor(DARK_RED)
                        .withUnderlined(true)
                        .withClickEvent(new ClickEvent(
                                ClickEvent.Action.RUN_COMMAND,
                                command
                        ))
                );
    }

}
