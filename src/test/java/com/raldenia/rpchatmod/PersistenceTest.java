/*
 * Builds character, chat mode, colour, relation, note, journal, letter, kit, inventory and
 * playtime state, restarts the server, and checks that each part comes back. Sam is made an
 * operator so he can create the kit, and 1200 ticks before the restart give Aria one minute of
 * playtime. Menu contents are read from the console lines the host prints for an open menu.
 */
package com.raldenia.rpchatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.world.item.Items;

class PersistenceTest extends HostTestBase {
    @Test
    void characterAndWritingDataSurviveARestart() {
        lines("join Alex", "join Sam 4 64 0", "op Sam",
                "Alex: /character create Aria", "Alex: /chatmode whisper",
                "Sam: /character create Cato", "Sam: /character color Aria 00FF00",
                "Sam: /relation set Aria", "Sam: Old friend", "Sam: /relation pin Aria",
                "Sam: /note set Aria", "Sam: Owes me money",
                "Alex: /journal create Diary", "write Alex Day one", "Alex: /journal save",
                "Alex: /letter create Cato Hello", "Alex: /mail Cato", "hold Alex minecraft:emerald 3",
                "hold Sam minecraft:paper", "Sam: /kit create starter", "Alex: /kit starter", "tick 1200",
                "restart", "join Alex", "join Sam 4 64 0");

        lines("Alex: /character list");
        assertEquals("Your characters: Aria", last("Alex"));
        lines("Alex: /chatmode");
        assertEquals("Current chat mode: Whisper.", last("Alex"));
        assertTrue(player("Alex").getInventory().items.stream().anyMatch(s -> s.is(Items.EMERALD)));
        lines("Alex: hi");
        assertEquals(0x00FF00, color(lastMessage("Sam"), "A"));
        lines("Sam: /note view Aria");
        assertTrue(all("Sam").contains("1. Owes me money"));
        lines("Sam: /relations");
        // The pinned relation shows a star before Aria's name, and closing Sam's menu keeps it
        // from lingering into the next commands.
        assertTrue(console.stream().anyMatch(l -> l.contains("\"★ Aria\"") && l.contains("Relation: Old friend")));
        lines("close Sam", "Alex: /playtime");
        assertEquals("Playtime: 1 Minute", last("Alex"));
        lines("Alex: /kit starter");
        assertEquals("You have already claimed a kit.", last("Alex"));
        lines("Alex: /journals");
        assertTrue(console.stream().anyMatch(l -> l.contains("[Alex]   slot 0: minecraft:writable_book x1 \"Diary\"")));
        lines("Sam: /mail");
        assertTrue(console.stream().anyMatch(l -> l.contains("[Sam]   slot 0: minecraft:paper x1 \"Hello\"")));
    }
}
