/*
 * Drives the console host through character commands and checks what each character keeps apart:
 * inventory, position, chat mode, profile fields, scale, playtime, last-seen time and curios.
 * Every test starts with Alex online as the character Aria and Sam four blocks away with no
 * character. Each test feeds typed lines through lines() and reads the results from chat messages,
 * open chest menus or the player entity. Menu checks depend on fixed slots: list entries start at
 * slot 10, and slot 49 holds the page label.
 */
package com.raldenia.rpchatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;
import top.theillusivec4.curios.api.CuriosApi;
import virtuoel.pehkui.api.ScaleTypes;

class CharacterTest extends HostTestBase {
    @BeforeEach
    void players() {
        lines("join Alex", "join Sam 4 64 0", "Alex: /character create Aria");
    }

    /**
     * Reads the target value of Pehkui's base scale on Alex, which the mod is expected to set when
     * a character's scale or height changes.
     */
    private float scale() {
        return ScaleTypes.BASE.getScaleData(player("Alex")).getTargetScale();
    }

    @Test
    void eachCharacterKeepsItsOwnInventoryLocationAndChatState() {
        // Aria gets five emeralds in hand and whisper mode. Creating Bryn is expected to switch to
        // Bryn at once, which the empty hand on the next line shows.
        lines("hold Alex minecraft:emerald 5", "Alex: /chatmode whisper", "Alex: /character create Bryn");
        assertTrue(player("Alex").getMainHandItem().isEmpty());
        // Bryn's shout mode and new position are stored when switching away. Returning to Aria
        // must bring back her emeralds and whisper mode, and switching to Bryn later must restore
        // shout and x = 50.
        lines("Alex: /chatmode shout", "move Alex 50 70 50", "Alex: /character switch Aria");
        assertTrue(player("Alex").getMainHandItem().is(Items.EMERALD));
        assertEquals(5, player("Alex").getMainHandItem().getCount());
        lines("Alex: /chatmode");
        assertEquals("Current chat mode: Whisper.", last("Alex"));
        lines("Alex: /character switch Bryn", "Alex: /chatmode");
        assertEquals("Current chat mode: Shout.", last("Alex"));
        assertEquals(50, player("Alex").getX());

        // In the list Aria sits in slot 10 and Bryn in 11, and the tick mark shows Bryn is active.
        // A right click opens the action menu for that entry, and slot 10 there switches to it.
        lines("Alex: /characters");
        assertEquals("✓ Bryn", menuSlot("Alex", 11).getHoverName().getString());
        lines("click Alex 11 right");
        assertTrue(console.contains("[Alex] menu: Character Actions"));
        lines("click Alex 10");
        assertEquals("Switched character to Bryn", last("Alex"));
        // Reopening the list and clicking slot 10 picks the first entry, Aria. A search for "bry"
        // narrows the list to Bryn alone, which leaves slot 11 empty.
        lines("Alex: /characters", "click Alex 10");
        assertEquals("Switched character to Aria", last("Alex"));
        lines("Alex: /characters search bry");
        assertEquals("Bryn", menuSlot("Alex", 10).getHoverName().getString());
        assertTrue(menuSlot("Alex", 11).isEmpty());

        // The open menu is closed first; after the delete only Aria remains.
        lines("close Alex", "Alex: /character delete Bryn", "Alex: /character list");
        assertEquals("Your characters: Aria", last("Alex"));
    }

    @Test
    void switchMenuPagesHold28Characters() {
        // Aria plus 28 extras makes 29 characters. Page one fills with 28, and the 29th sits alone
        // in slot 10 of page two, so slot 11 there is empty.
        for (int i = 1; i <= 28; i++) {
            lines("Alex: /character create Extra" + i);
        }
        lines("Alex: /characters");
        assertEquals("Page 1 / 2", menuSlot("Alex", 49).getHoverName().getString());
        // Slot 50 turns to the next page and slot 48 back to the previous one, while slot 49 shows
        // the page label.
        lines("click Alex 50");
        assertEquals("Page 2 / 2", menuSlot("Alex", 49).getHoverName().getString());
        assertTrue(menuSlot("Alex", 10).getHoverName().getString().contains("Extra"));
        assertTrue(menuSlot("Alex", 11).isEmpty());
        lines("click Alex 48");
        assertEquals("Page 1 / 2", menuSlot("Alex", 49).getHoverName().getString());
    }

    @Test
    void profileFieldsPromptsAndViews() {
        // Age and Race are accepted fields but Colour is not, so the last reply is the
        // invalid-option message.
        lines("Alex: /character set Age 25", "Alex: /character set Race Elf", "Alex: /character set Colour red");
        assertTrue(last("Alex").startsWith("Invalid character option."));
        // A line ending in " --" is held as appended text and does not finish the prompt. The
        // clear command drops that text and ends the prompt, so Alex's next line goes out as
        // ordinary chat under the character name Aria.
        lines("Alex: /character set Appearance", "Alex: Tall and --");
        assertEquals("You have appended a text. [Clear] {run: /character appearanceclear}", last("Alex"));
        lines("Alex: /character appearanceclear");
        assertEquals("Character appearance editing cleared!", last("Alex"));
        lines("Alex: not appearance");
        assertEquals("[Global] Aria: not appearance", last("Sam"));
        // This time the second line finishes the prompt, joining the held part and the new one
        // into "Tall and dark".
        lines("Alex: /character set Appearance", "Alex: Tall and --", "Alex: dark");
        assertEquals("Character Appearance has been set.", last("Alex"));

        // viewchat prints the profile in chat, while view opens a menu whose slot 19 carries the
        // age in its lore.
        lines("Alex: /character viewchat Aria");
        assertTrue(last("Alex").contains("Race: Elf") && last("Alex").contains("Appearance: Tall and dark"));
        lines("Alex: /character view Aria");
        assertEquals("25", lore(menuSlot("Alex", 19)));
        // Cato has no race, so the comparison shows Elf beside Unset.
        lines("close Alex", "Sam: /character create Cato", "Sam: /character compare Aria,Cato");
        assertTrue(last("Sam").contains("Race: Elf | Unset"));
        lines("Sam: /character search Race elf");
        assertTrue(last("Sam").contains("Aria - Elf"));
        lines("Sam: /characteruser Aria");
        assertEquals("The username of Aria is Alex.", last("Sam"));
    }

    @Test
    void nameColoursAreSeenByThatViewerOnly() {
        // The colour Sam picks for Aria is kept per viewer, so Sam sees Alex's name green and Lee,
        // who set nothing, does not. Two hexes turn the name into a gradient, so the parts holding
        // "A" and "r" get different colours.
        lines("join Lee 8 64 0", "Sam: /character color Aria 00FF00", "Alex: hello");
        assertEquals(0x00FF00, color(lastMessage("Sam"), "A"));
        assertNotEquals(0x00FF00, color(lastMessage("Lee"), "A"));
        lines("Sam: /character color Aria FF0000 0000FF", "Alex: hi");
        assertNotEquals(color(lastMessage("Sam"), "A"), color(lastMessage("Sam"), "r"));
    }

    @Test
    void scaleAndHeightReachPehkuiAndAreAppliedAgain() {
        // Each character keeps its own scale: Bryn starts at 1 while Aria's 1.1 stays with Aria,
        // and values above the 1.25 cap are refused.
        lines("Alex: /character scale 1.1");
        assertEquals(1.1f, scale(), 0.001);
        lines("Alex: /character create Bryn");
        assertEquals(1f, scale(), 0.001);
        lines("Alex: /character switch Aria");
        lines("Alex: /character scale 2");
        assertTrue(last("Alex").startsWith("Float must not be more than 1.25"));
        // Setting a height also sets the scale; the test expects 5'10" to give 0.986.
        lines("Alex: /character set Height 5'10\"");
        assertEquals(0.986f, scale(), 0.001);

        // Each block resets Pehkui's scale to 1 by hand, then checks that respawning, changing
        // dimension and rejoining each put the character's scale back.
        ScaleTypes.BASE.getScaleData(player("Alex")).setTargetScale(1);
        lines("respawn Alex");
        assertEquals(0.986f, scale(), 0.001);
        ScaleTypes.BASE.getScaleData(player("Alex")).setTargetScale(1);
        lines("move Alex 0 64 0 the_nether");
        assertEquals(0.986f, scale(), 0.001);
        lines("leave Alex", "join Alex");
        assertEquals(0.986f, scale(), 0.001);
    }

    @Test
    void headsetGivesTheMenuHeadThePlayersProfile() {
        // Sam never created a character, so the command refuses him.
        lines("Sam: /headset");
        assertEquals("You do not have an active character. Use /character create <name> first.", last("Sam"));
        lines("Alex: /headset");
        assertEquals("Updated menu head for Aria", last("Alex"));
        // After /headset, the head item carries Alex's profile both in the character list (slot
        // 10) and in the view menu (slot 4).
        lines("Alex: /characters");
        assertEquals("Alex", menuSlot("Alex", 10).get(DataComponents.PROFILE).name().orElseThrow());
        lines("close Alex", "Alex: /character view Aria");
        assertEquals("Alex", menuSlot("Alex", 4).get(DataComponents.PROFILE).name().orElseThrow());
    }

    @Test
    void statusIsSetShownAndCleared() {
        lines("Alex: /status Looking around", "Alex: /status");
        assertEquals("Current status: Looking around", last("Alex"));
        lines("Alex: /status clear", "Alex: /status");
        assertFalse(last("Alex").contains("Looking around"));
        // Sam never created a character, yet his Age 30 is expected to show when viewing
        // "Unnamed". Lee setting his own status leaves that view untouched.
        lines("join Lee 8 64 0", "Sam: /character set Age 30", "Lee: /status Busy", "Sam: /character view Unnamed");
        assertEquals("30", lore(menuSlot("Sam", 19)));
    }

    @Test
    void playtimeAddsToTheActiveCharacter() {
        // At 20 ticks a second, 2400 ticks are two minutes on Aria and Bryn's 1200 ticks are one
        // minute, reported in the singular. playtimeall adds both characters to give three
        // minutes.
        lines("tick 2400", "Alex: /playtime");
        assertEquals("Playtime: 2 Minutes", last("Alex"));
        lines("Alex: /character create Bryn", "tick 1200", "Alex: /playtime");
        assertEquals("Playtime: 1 Minute", last("Alex"));
        lines("Alex: /playtimeall");
        assertEquals("Playtime: 3 Minutes", last("Alex"));
    }

    @Test
    void lastSeenIsSetOnLoginTicksAndLogout() {
        // While Alex is online as Aria the answer is Never; logging out stamps Aria as seen Now.
        lines("Sam: /character lastseen Aria");
        assertEquals("Last seen: Never", last("Sam"));
        lines("leave Alex", "Sam: /character lastseen Aria");
        assertEquals("Last seen: Now", last("Sam"));
        // Logging back in stamps the active character Eve. A newly created Dax has no time yet,
        // and after 1200 server ticks it reads Now.
        lines("Sam: /character create Eve", "leave Sam", "join Sam", "Sam: /character lastseen Eve");
        assertEquals("Last seen: Now", last("Sam"));
        lines("Sam: /character create Cato", "Sam: /character switch Cato", "Sam: /character create Dax", "Sam: /character lastseen Dax");
        assertEquals("Last seen: Never", last("Sam"));
        lines("tick 1200", "Sam: /character lastseen Dax");
        assertEquals("Last seen: Now", last("Sam"));
    }

    @Test
    void diagnosticsWriteReportFiles() throws Exception {
        // Without operator rights the command is not known at all. Run as an operator, the three
        // diagnostic commands are expected to leave at least four files in the world folder.
        lines("Alex: /rpdiag");
        assertTrue(last("Alex").startsWith("Unknown or incomplete command"));
        lines("op Alex", "Alex: /rpdiag", "Alex: /rpdiag report", "Alex: /character create Bryn", "Alex: /rpdiag switchtest Aria");
        try (Stream<Path> files = Files.list(world.resolve("rpchatmod-diagnostics"))) {
            assertTrue(files.count() >= 4);
        }
        assertTrue(all("Alex").contains("RP diagnostic written to rpchatmod-diagnostics/"));
    }

    @Test
    void curiosAreKeptOverARestartAndRestoredOnSwitch() {
        // The gold ring goes into Aria's first ring slot and the server restarts. The new
        // character Bryn then starts with that slot empty.
        lines("curio Alex ring 0 minecraft:gold_ring", "restart", "join Alex", "Alex: /character create Bryn");
        // The stacks handler is read once, before the switch, and the last assertion reads that
        // same handler again.
        var ring = CuriosApi.getCuriosInventory(player("Alex")).orElseThrow().getCurios().get("ring").getStacks();
        assertTrue(ring.getStackInSlot(0).isEmpty());
        lines("Alex: /character switch Aria");
        assertEquals("minecraft:gold_ring", ring.getStackInSlot(0).getItem().toString());
    }
}
