/*
 * Every 20 ticks, adds a full 20 ticks to the playtime of the player's active character. Time is
 * therefore counted in one-second steps, and nothing is counted while no character is active.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.data.CharacterData;
import com.raldenia.rpchatmod.data.PlaytimeData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class PlaytimeEvents {
    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.tickCount % 20 != 0) return;

        String active = CharacterData.get(player.getServer()).getActiveCharacterName(player.getUUID());
        if (active == null || active.isBlank()) return;

        PlaytimeData.get(player.getServer()).addTicks(player.getUUID(), active, 20L);
    }
}
