/*
 * Plays the mod through console lines and checks its writing features: documents, letters,
 * journals, mail and the menus that reach them. Before each test Alex and Sam join and make the
 * characters Aria and Cato, and mail and journal libraries then go by those character names. A
 * NAME: TEXT line is that player's chat and carries the slash commands, while write, click and
 * close lines act on the player directly. Checks read a player's printed lines, its inventory or
 * the listing of its open menu.
 */
package com.raldenia.rpchatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.world.item.Items;

class WritingTest extends HostTestBase {
    @BeforeEach
    void characters() {
        lines("join Alex", "join Sam 4 64 0", "Alex: /character create Aria", "Sam: /character create Cato");
    }

    /**
     * Finds a menu slot line: the host prints the player tag and a space, then "  slot N: " and
     * the item, hence three spaces; text may match anywhere after that, such as a quoted hover
     * name.
     */
    private boolean menuShows(String name, String text) {
        return console.stream().anyMatch(l -> l.startsWith("[" + name + "]   slot") && l.contains(text));
    }

    @Test
    void documentsAndLettersAreWrittenSignedSealedAndCopied() {
        lines("Alex: /document");
        assertTrue(all("Alex").contains("=== Documents ==="));
        lines("Alex: /document create Orders");
        assertEquals("Document created: Orders", last("Alex"));
        // Chat lines after /document body go into the body; the inspect check below needs "Attack
        // at dawn", so the trailing -- is dropped and the two lines are joined by one space.
        lines("Alex: /document title New Orders", "Alex: /document body", "Alex: Attack at --", "Alex: dawn");
        assertEquals("Body updated.", last("Alex"));
        lines("Alex: /document sign", "Alex: /document inspect");
        String inspected = last("Alex");
        assertTrue(inspected.contains("Title: New Orders") && inspected.contains("Signed: Aria") && inspected.contains("Body: Attack at dawn"));
        lines("Alex: /document copy");
        assertEquals("Document copied.", last("Alex"));
        // Counts stacks, not items: the copy must land as a second paper stack.
        assertEquals(2, player("Alex").getInventory().items.stream().filter(s -> s.is(Items.PAPER)).count());
        lines("Alex: /document seal", "Alex: /document title Nope");
        assertEquals("This document is sealed.", last("Alex"));

        lines("Alex: /letter");
        assertTrue(all("Alex").contains("=== Letters ==="));
        player("Alex").getInventory().selected = 2;
        // /letter to sets the recipient to Bryn after create named Cato, and the loose chat line
        // "friend" joins the body as "Dear friend".
        lines("Alex: /letter create Cato Hello", "Alex: /letter to Bryn", "Alex: /letter body Dear", "Alex: friend", "Alex: /letter preview");
        assertTrue(last("Alex").contains("Title: Hello"));
        assertTrue(last("Alex").contains("Bryn"));
        assertTrue(last("Alex").contains("Body: Dear friend"));
    }

    @Test
    void journalsAreSavedFromTheBookAndTakenOutOfTheLibrary() {
        // Each write line adds one page to the held Book and Quill; saving must leave the hand
        // empty.
        lines("Alex: /journal create Diary", "write Alex Day one", "write Alex Day two", "Alex: /journal save");
        assertEquals("Journal saved to Aria's journal library.", last("Alex"));
        assertTrue(player("Alex").getMainHandItem().isEmpty());
        lines("Alex: /journal create Log", "Alex: /journal save", "Alex: /journals search dia");
        assertTrue(menuShows("Alex", "slot 0: minecraft:writable_book x1 \"Diary\""));
        lines("click Alex 1", "click Alex 0", "close Alex");
        assertTrue(player("Alex").getMainHandItem().is(Items.WRITABLE_BOOK));
        lines("Alex: /journal entry more notes", "Alex: /journal inspect");
        // The two saved pages come back joined by a blank line, and the new entry is added under
        // the character's name.
        assertTrue(last("Alex").contains("Day one\n\nDay two"));
        assertTrue(last("Alex").contains("Aria: more notes"));
        lines("Alex: /journal copy", "Alex: /journal seal", "Alex: /journal entry late");
        assertEquals("This journal is sealed.", last("Alex"));
        // Libraries belong to characters, so Cato's shows none of Aria's journals.
        lines("Sam: /journals");
        assertFalse(menuShows("Sam", "Diary"));
        lines("Alex: /journals");
        assertTrue(menuShows("Alex", "\"Log\""));
    }

    @Test
    void mailReachesTheRecipientsCharacterAndCanBeReturned() {
        lines("Alex: /letter create Cato Hello", "Alex: /mail Cato");
        assertEquals("Cato has 1 unread mail!", last("Sam"));
        lines("Sam: /mail");
        assertTrue(menuShows("Sam", "slot 0: minecraft:paper x1 \"Hello\""));
        // A right click on a letter in the mailbox returns it to its sender's character.
        lines("click Sam 0 right");
        assertEquals("Returned mail to Aria", last("Sam"));
        lines("Alex: /mail");
        assertTrue(menuShows("Alex", "\"Hello\""));
        lines("close Alex", "leave Sam", "Alex: /document create Note", "Alex: /mail Cato", "join Sam");
        assertTrue(all("Sam").contains("Cato has 1 unread mail!"));
        lines("Alex: /document create Memo", "Alex: /mail Cato", "Sam: /mail search note", "click Sam 1", "click Sam 0");
        assertTrue(player("Sam").getInventory().items.stream().anyMatch(s -> s.getHoverName().getString().equals("Note")));
        lines("Sam: /mail");
        assertTrue(menuShows("Sam", "\"Memo\""));
    }

    @Test
    void mainAndDocumentsMenuButtonsDoWhatTheySay() {
        lines("Alex: /rp");
        assertTrue(menuShows("Alex", "slot 14: minecraft:book x1 \"Documents\""));
        lines("click Alex 14");
        assertTrue(console.contains("[Alex] menu: Documents"));
        lines("click Alex 9");
        // Slot 9 creates nothing: it sends a line whose click event suggests the create command,
        // which the host renders as {suggest: ...}.
        assertEquals("Click to create: /document create <title> {suggest: /document create }", last("Alex"));
        lines("Alex: /rpmenu", "click Alex 14", "click Alex 22");
        assertTrue(console.contains("[Alex] menu: Journals"));
        lines("Alex: /rpmenu", "click Alex 10");
        assertTrue(console.contains("[Alex] menu: Choose character"));
        lines("Alex: /document create Memo", "Alex: /rp", "click Alex 14", "click Alex 14");
        assertTrue(last("Alex").contains("Title: Memo"));
    }
}
