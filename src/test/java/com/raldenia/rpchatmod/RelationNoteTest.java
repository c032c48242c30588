/*
 * Checks the relations and notes that one player's character keeps about another's: text set
 * through chat prompts, colours, pinning, the paged relations menu and removal. The setup gives
 * Alex the characters Aria and Bryn and gives Sam the character Cato. Sam's entries are therefore
 * keyed by Alex's character names, and they are not shown to Alex.
 */
package com.raldenia.rpchatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;

class RelationNoteTest extends HostTestBase {
    @BeforeEach
    void characters() {
        lines("join Alex", "join Sam 4 64 0", "Alex: /character create Aria", "Alex: /character create Bryn",
                "Sam: /character create Cato");
    }

    @Test
    void relationsAreSetChangedViewedPinnedAndRemoved() {
        // Set and change each open a prompt, and the next chat line becomes the relation text
        // instead of a chat message, so Alex never sees it.
        lines("Sam: /relation set Aria");
        assertEquals("Type relation in chat!", last("Sam"));
        lines("Sam: Old friend");
        assertEquals("Relation set for Aria", last("Sam"));
        assertFalse(all("Alex").contains("Old friend"));
        lines("Sam: /relation view Cato");
        assertTrue(all("Sam").contains("Aria: Old friend"));
        lines("Sam: /relation change Aria", "Sam: Rival now", "Sam: /relation view Cato");
        assertTrue(last("Sam").contains("Aria: Rival now"));
        lines("Sam: /relation pin Aria");
        assertEquals("Relation pinned.", last("Sam"));
        // Removing twice shows the first removal worked.
        lines("Sam: /relation remove Aria", "Sam: /relation remove Aria");
        assertEquals("No relation found.", last("Sam"));
    }

    @Test
    void relationColoursTakeOneOrTwoHexes() {
        // The colour prompt refuses non-hex text and keeps waiting, so the following 00FF00 line
        // is still taken as the colour. Two hexes make a gradient, so the "A" and "a" parts of
        // Aria's name differ.
        lines("Sam: /relation set Aria", "Sam: Friend", "Sam: /relation color Aria", "Sam: nothex");
        assertEquals("Use a valid hex color.", last("Sam"));
        lines("Sam: 00FF00", "Sam: /relation view Cato");
        assertEquals(0x00FF00, color(lastMessage("Sam"), "Aria"));
        lines("Sam: /relation color Aria", "Sam: FF0000 0000FF");
        assertEquals("Relation gradient set.", last("Sam"));
        lines("Sam: /relations");
        Component name = menuSlot("Sam", 10).getHoverName();
        assertNotEquals(color(name, "A"), color(name, "a"));
    }

    @Test
    void relationsMenuPinsPagesTogglesAndClicks() {
        lines("Sam: /relations");
        assertEquals("You have no relations set.", last("Sam"));
        // Pinned Bryn comes first with a star, ahead of Aria, and slot 50 already offers Next with
        // only two relations.
        lines("Sam: /relation set Aria", "Sam: Friend", "Sam: /relation set Bryn", "Sam: Foe", "Sam: /relation pin Bryn",
                "Sam: /relations");
        assertEquals("★ Bryn", menuSlot("Sam", 10).getHoverName().getString());
        assertEquals("Aria", menuSlot("Sam", 11).getHoverName().getString());
        assertTrue(menuSlot("Sam", 50).getHoverName().getString().contains("Next"));
        lines("Sam: /relations search ari");
        assertEquals("Aria", menuSlot("Sam", 10).getHoverName().getString());
        assertTrue(menuSlot("Sam", 11).isEmpty());

        // Slot 53 switches the list so that Eve, Alex's new character with no relation from Sam,
        // shows in slot 10. A second click switches it back, leaving Aria in slot 11 behind pinned
        // Bryn, and a left click on her entry prints the relation.
        lines("Alex: /character create Eve", "Sam: /relations", "click Sam 53");
        assertEquals("Eve", menuSlot("Sam", 10).getHoverName().getString());
        lines("click Sam 53", "click Sam 11");
        assertEquals("Relation to Aria: Friend", last("Sam"));

        // A right click opens the action menu, where slot 13 pins the relation and slot 16 removes
        // it.
        lines("Sam: /relations", "click Sam 11 right");
        assertTrue(console.contains("[Sam] menu: Relation Actions"));
        lines("click Sam 13");
        assertEquals("Relation pinned.", last("Sam"));
        lines("click Sam 16");
        assertEquals("Relation removed for Aria", last("Sam"));
        lines("Sam: /relation view Cato");
        assertFalse(last("Sam").contains("Aria"));
    }

    @Test
    void relationsMenuPages() {
        // 29 relations overflow the first page, so the next-page button leads to page 2, where
        // entries still show.
        for (int i = 1; i <= 29; i++) {
            lines("Alex: /character create Extra" + i, "Sam: /relation set Extra" + i, "Sam: known");
        }
        lines("Sam: /relations");
        assertTrue(menuSlot("Sam", 49).getHoverName().getString().startsWith("Page 1 / "));
        lines("click Sam 50");
        assertTrue(menuSlot("Sam", 49).getHoverName().getString().startsWith("Page 2 / "));
        assertTrue(menuSlot("Sam", 10).getHoverName().getString().contains("Extra"));
        // The test expects slot 11 to be empty on the next page of the search for "known".
        lines("Sam: /relation set Aria", "Sam: Friend", "Sam: /relations search known", "click Sam 50");
        assertTrue(menuSlot("Sam", 11).isEmpty());
    }

    @Test
    void notesBelongToTheCharacterThatWroteThem() {
        // The " --" line is held, and the next line completes a single note.
        lines("Sam: /note set Aria");
        lines("Sam: Owes me --");
        assertEquals("You have appended a text.", last("Sam"));
        lines("Sam: money");
        assertEquals("Note saved for Aria", last("Sam"));
        lines("Sam: /note view Aria");
        assertEquals("Notes for Aria:\n1. Owes me money", last("Sam"));
        lines("Sam: /note list");
        assertTrue(last("Sam").contains("aria: 1 note(s)"));

        // Notes belong to the character that wrote them. Dax, newly created, sees none of Cato's,
        // and removing as Cato deletes them.
        lines("Sam: /character create Dax", "Sam: /note view Aria");
        assertTrue(!last("Sam").contains("Owes me money"));
        lines("Sam: /character switch Cato", "Sam: /note remove Aria");
        assertEquals("Notes removed for Aria", last("Sam"));
        lines("Sam: /note view Aria");
        assertTrue(!last("Sam").contains("Owes me money"));
    }
}
