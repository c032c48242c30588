/*
 * While CharacterData holds a pending note for a player, collects a note about another character
 * from their chat and cancels the broadcast. Fragments ending in "--" build up in the pending
 * builder. The first message without it completes the note, which is saved under the target
 * character.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class NoteEvents {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onChat(ServerChatEvent event) {
        CharacterData data = CharacterData.get(event.getPlayer().getServer());
        CharacterData.PendingNote pending = data.getPendingNote(event.getPlayer().getUUID());
        if (pending == null) return;

        event.setCanceled(true);

        String message = event.getMessage().getString();
        if (message.endsWith("--")) {
            String trimmed = message.substring(0, message.length() - 2).stripTrailing();
            if (!trimmed.isEmpty()) {
                // A space is added after each fragment, so "He was --" followed by "kind" saves
                // "He was kind".
                pending.builder.append(trimmed).append(" ");
            }
            event.getPlayer().sendSystemMessage(Feedback.sage("You have appended a text."));
            Feedback.playCommandSound(event.getPlayer());
            return;
        }

        String note = pending.builder + message;
        // The pending object was read before removal, so its builder and target are still usable
        // for addNote.
        data.removePendingNote(event.getPlayer().getUUID());
        data.addNote(event.getPlayer().getUUID(), pending.targetCharacter, note);

        event.getPlayer().sendSystemMessage(
                Feedback.sage("Note saved for ").append(Feedback.white(pending.targetCharacter))
        );
        Feedback.playCommandSound(event.getPlayer());
    }
}
