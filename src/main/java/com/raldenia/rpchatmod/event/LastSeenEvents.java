/*
 * Keeps the active character's last-seen record current by refreshing it through CharacterData on
 * login, about once a minute while online, and on logout.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.data.CharacterData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class LastSeenEvents {
    @SubscribeEvent
    public void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CharacterData.get(player.getServer()).updateActiveLastSeen(player.getUUID());
    }

    @SubscribeEvent
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Once per minute (1200 ticks)
        if (player.tickCount % 1200 != 0) return;
        CharacterData.get(player.getServer()).updateActiveLastSeen(player.getUUID());
    }

    @SubscribeEvent
    public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The logout refresh covers the time since the last minute mark.
        CharacterData.get(player.getServer()).updateActiveLastSeen(player.getUUID());
    }
}
