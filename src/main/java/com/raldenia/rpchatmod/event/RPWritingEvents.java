/*
 * On login, tells a player how much unread mail their active character has, using the count from
 * RPWritingData.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.RPWritingData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class RPWritingEvents {
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String activeCharacter = CharacterData.get(player.getServer()).getActiveCharacterName(player.getUUID());
        // A player with no active character gets no notice.
        if (activeCharacter == null || activeCharacter.isBlank()) return;

        // Mail is keyed by character name alone. Example: 4 stored items with 1 seen produces
        // "Name has 3 unread mail!".
        int unread = RPWritingData.get(player.getServer()).getUnreadMailCount(activeCharacter);
        if (unread > 0) {
            player.sendSystemMessage(
                    Feedback.sage(activeCharacter + " has ")
                            .append(Feedback.white(String.valueOf(unread)))
                            .append(Feedback.sage(unread == 1 ? " unread mail!" : " unread mail!"))
            );
        }
    }
}
