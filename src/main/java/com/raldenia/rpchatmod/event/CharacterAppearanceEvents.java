/*
 * While CharacterData holds a pending appearance text for a player, takes over their chat at
 * highest priority and cancels the broadcast. Messages ending in "--" are collected as fragments.
 * The next message without it completes the text, which is stored as the character's Appearance
 * field.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class CharacterAppearanceEvents {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onChat(ServerChatEvent event) {
        CharacterData data = CharacterData.get(event.getPlayer().getServer());
        if (!data.hasPendingAppearance(event.getPlayer().getUUID())) return;

        // Cancelling keeps the text out of public chat.
        event.setCanceled(true);

        String message = event.getMessage().getString();

        // A trailing "--" means the text continues in the next chat message
        if (message.endsWith("--")) {
            // Example: "Tall, scarred --" appends "Tall, scarred". A bare "--" trims to empty and
            // appends nothing, but the confirmation is still sent.
            String trimmed = message.substring(0, message.length() - 2).stripTrailing();
            if (!trimmed.isEmpty()) {
                data.appendPendingAppearance(event.getPlayer().getUUID(), trimmed);
            }
            event.getPlayer().sendSystemMessage(
                    Feedback.sage("You have appended a text. ")
                            .append(Feedback.darkRedClickable("[Clear]", "/character appearanceclear"))
            );
            Feedback.playCommandSound(event.getPlayer());
            return;
        }

        // The final message goes to finishPendingAppearance, and whatever it returns is saved.
        String finalText = data.finishPendingAppearance(event.getPlayer().getUUID(), message);
        data.setField(event.getPlayer().getUUID(), "Appearance", finalText);

        event.getPlayer().sendSystemMessage(Feedback.sage("Character Appearance has been set."));
        Feedback.playCommandSound(event.getPlayer());
    }
}
