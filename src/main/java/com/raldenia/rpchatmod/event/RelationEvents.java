/*
 * Takes over chat while CharacterData holds a relation prompt for the player, cancelling the
 * broadcast. A pending color prompt is checked first and wins if both are set; it accepts one hex
 * color, or two for a gradient. Otherwise a pending relation prompt takes the whole message as the
 * relation text for the target character.
 */
package com.raldenia.rpchatmod.event;

import com.raldenia.rpchatmod.Feedback;
import com.raldenia.rpchatmod.data.CharacterData;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;

public class RelationEvents {
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onChat(ServerChatEvent event) {
        CharacterData data = CharacterData.get(event.getPlayer().getServer());

        CharacterData.PendingRelationColor pendingColor = data.getPendingRelationColor(event.getPlayer().getUUID());
        if (pendingColor != null) {
            event.setCanceled(true);

            String raw = event.getMessage().getString().trim();
            // Example: "#ff8800 00ffcc" splits into two parts and makes a gradient. Three or more
            // words are rejected, and the prompt stays open for another try.
            String[] parts = raw.split("\\s+");
            if (parts.length < 1 || parts.length > 2) {
                event.getPlayer().sendSystemMessage(Feedback.sage("Type one valid hex, or two hexes for a gradient."));
                return;
            }

            String first = normalizeHex(parts[0]);
            String second = parts.length == 2 ? normalizeHex(parts[1]) : "";

            if (!isValidHex(first) || (!second.isBlank() && !isValidHex(second))) {
                event.getPlayer().sendSystemMessage(Feedback.sage("Use a valid hex color."));
                return;
            }

            // The prompt is cleared only once the input is valid, but before the lookup, so a
            // missing relation still ends it.
            data.removePendingRelationColor(event.getPlayer().getUUID());
            // Colors are stored in uppercase, such as "#FF8800"; an empty second color means a
            // single color.
            boolean changed = data.setRelationColor(event.getPlayer().getUUID(), pendingColor.targetCharacter, first.toUpperCase(), second.toUpperCase());
            if (!changed) {
                event.getPlayer().sendSystemMessage(Feedback.sage("No relation found."));
                return;
            }

            event.getPlayer().sendSystemMessage(
                    Feedback.sage(second.isBlank() ? "Relation color set." : "Relation gradient set.")
            );
            Feedback.playCommandSound(event.getPlayer());
            return;
        }

        CharacterData.PendingRelation pending = data.getPendingRelation(event.getPlayer().getUUID());
        if (pending == null) return;

        event.setCanceled(true);

        String message = event.getMessage().getString();
        data.removePendingRelation(event.getPlayer().getUUID());
        // The message is stored exactly as typed, with no trimming and no "--" continuation.
        data.setRelation(event.getPlayer().getUUID(), pending.targetCharacter, message);

        event.getPlayer().sendSystemMessage(
                Feedback.sage(pending.changing ? "Relation changed for " : "Relation set for ")
                        .append(Feedback.white(pending.targetCharacter))
        );
        Feedback.playCommandSound(event.getPlayer());
    }

    private static String normalizeHex(String input) {
        String hex = input.trim();
        // Any number of leading "#" are stripped and one is added back, so "ff8800" and "##ff8800"
        // both become "#ff8800".
        while (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        return "#" + hex;
    }

    private static boolean isValidHex(String hex) {
        return hex != null && hex.matches("^#[0-9a-fA-F]{6}$");
    }
}
