/*
 * While ItemChangeCommands reports pending lore for the player, cancels their chat at highest
 * priority and passes the raw message text to handleLoreChat instead of broadcasting it.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.command.ItemChangeCommands;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class ItemLoreEvents {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onChat(ServerChatEvent event) {
        if (!ItemChangeCommands.hasPendingLore(event.getPlayer())) return;

        event.setCanceled(true);
        ItemChangeCommands.handleLoreChat(event.getPlayer(), event.getMessage().getString());
    }
}
