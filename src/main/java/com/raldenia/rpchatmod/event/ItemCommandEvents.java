/*
 * Runs the command list stored on an item when a server player right-clicks it in the main hand.
 * Afterwards it plays a sound and puts that item type on a short cooldown.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.command.ItemChangeCommands;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class ItemCommandEvents {
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().isClientSide()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack stack = event.getItemStack();
        if (stack.isEmpty()) return;

        ListTag commands = ItemChangeCommands.getItemCommands(stack);
        if (commands.isEmpty()) return;

        for (int i = 0; i < commands.size(); i++) {
            // Each entry is trimmed and has its leading slashes stripped, so "//say hi" runs as
            // "/say hi". Blank entries are skipped.
            String command = commands.getString(i).trim();
            if (command.isBlank()) continue;

            while (command.startsWith("/")) {
                command = command.substring(1).trim();
            }

            // Commands run from the player's own source, raised to owner permission level. Output
            // is suppressed, so the player sees no command feedback.
            player.getServer().getCommands().performPrefixedCommand(
                    player.createCommandSourceStack().withPermission(Commands.LEVEL_OWNERS).withSuppressedOutput(),
                    "/" + command
            );
        }

        Feedback.playCommandSound(player);
        // 10 ticks is half a second at 20 ticks per second, and the cooldown covers every stack of
        // that item.
        player.getCooldowns().addCooldown(stack.getItem(), 10);
    }
}
