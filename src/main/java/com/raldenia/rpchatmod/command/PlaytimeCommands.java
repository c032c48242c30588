/*
 * Registers /playtime, which shows the ticks played on the player's active character, and
 * /playtimeall, which shows the player's total ticks from PlaytimeData. Both pass the tick count
 * through PlaytimeData.format and show it in the AQUA colour after a sage "Playtime: " label. Each
 * returns 1 once a player is resolved; a non-player source throws instead.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.PlaytimeData;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class PlaytimeCommands {

    /**
     * Event entry point that forwards the dispatcher and build context to the overload below.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * RGB colour applied to the formatted time text in both commands.
     */
    private static final TextColor AQUA = TextColor.fromRgb(0x7FFFD4);

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {

        dispatcher.register(Commands.literal("playtime")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                CharacterData characters = CharacterData.get(player.server);
                String active = characters.getActiveCharacterName(player.getUUID());
                // With no active character the lookup is skipped and 0 ticks are shown, so the
                // command still succeeds instead of failing.
                long ticks = active == null ? 0 : PlaytimeData.get(player.server).getTicks(player.getUUID(), active);

                Feedback.playCommandSound(ctx.getSource());
                ctx.getSource().sendSuccess(() ->
                    Feedback.sage("Playtime: ")
                        .append(Component.literal(PlaytimeData.format(ticks))
                            .withStyle(style -> style.withColor(AQUA))),
                    false
                );
                return 1;
            }));

        dispatcher.register(Commands.literal("playtimeall")
            .executes(ctx -> {
                ServerPlayer player = ctx.getSource().getPlayerOrException();
                // Uses the per-player total rather than a single character, so it reports a value
                // even when no character is active.
                long ticks = PlaytimeData.get(player.server).getTotalTicks(player.getUUID());

                Feedback.playCommandSound(ctx.getSource());
                ctx.getSource().sendSuccess(() ->
                    Feedback.sage("Playtime: ")
                        .append(Component.literal(PlaytimeData.format(ticks))
                            .withStyle(style -> style.withColor(AQUA))),
                    false
                );
                return 1;
            }));
    }
}
