/*
 * Routes a player's chat into a pending document prompt held by RPDocumentCommands, cancelling the
 * broadcast at highest priority. Text ending in "--" is appended as a fragment, with the dashes
 * and trailing spaces removed. A message without them is handed to finishPrompt, together with the
 * player, to complete the document.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.command.RPDocumentCommands;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class DocumentPromptEvents {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onChat(ServerChatEvent event) {
        RPDocumentCommands.PendingDocumentPrompt pending = RPDocumentCommands.getPendingPrompt(event.getPlayer().getUUID());
        // With no pending prompt, the chat passes through untouched.
        if (pending == null) return;

        event.setCanceled(true);
        String message = event.getMessage().getString();

        if (message.endsWith("--")) {
            String trimmed = message.substring(0, message.length() - 2).stripTrailing();
            if (!trimmed.isEmpty()) {
                RPDocumentCommands.appendPendingPrompt(event.getPlayer().getUUID(), trimmed);
            }
            event.getPlayer().sendSystemMessage(Feedback.sage("You have appended a text."));
            Feedback.playCommandSound(event.getPlayer());
            return;
        }

        RPDocumentCommands.finishPrompt(event.getPlayer(), message);
    }
}
