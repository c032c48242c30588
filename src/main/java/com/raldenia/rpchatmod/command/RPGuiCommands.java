/*
 * Registers three player-only commands that open server-side menus. /rpmenu and /rp both open
 * RPMainMenu and play the command sound, while /inspectitemgui opens ItemInspectMenu without a
 * sound. None sets a permission requirement, and getPlayerOrException makes each one fail for a
 * non-player source.
 */
package com.raldenia.rpchatmod.command;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.menu.ItemInspectMenu;
import com.raldenia.rpchatmod.menu.RPMainMenu;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RPGuiCommands {
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        register(event.getDispatcher(), event.getBuildContext());
    }

    /**
     * The two main-menu commands have separate but identical lambdas, so a change to one has to be
     * repeated in the other. Each returns 1 after opening its menu.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess) {
        dispatcher.register(Commands.literal("rpmenu")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    RPMainMenu.open(player);
                    Feedback.playCommandSound(ctx.getSource());
                    return 1;
                }));

        dispatcher.register(Commands.literal("rp")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    RPMainMenu.open(player);
                    Feedback.playCommandSound(ctx.getSource());
                    return 1;
                }));

        dispatcher.register(Commands.literal("inspectitemgui")
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    ItemInspectMenu.open(player);
                    return 1;
                }));
    }
}
