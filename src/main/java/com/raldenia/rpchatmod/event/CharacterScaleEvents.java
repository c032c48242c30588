/*
 * Applies the active character's stored scale to a server player again when they log in, change
 * dimension or respawn. All three handlers hand off to the same CharacterData.applyActiveScale
 * call.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.data.CharacterData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class CharacterScaleEvents {
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are handled, because the scale comes from the server's
        // CharacterData.
        if (event.getEntity() instanceof ServerPlayer player) {
            applyScale(player);
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            applyScale(player);
        }
    }

    @SubscribeEvent
    public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            applyScale(player);
        }
    }

    private static void applyScale(ServerPlayer player) {
        CharacterData.get(player.getServer()).applyActiveScale(player);
    }
}
