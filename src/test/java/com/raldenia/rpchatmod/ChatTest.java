/*
 * Checks how chat lines typed as Alex spread to other players. It covers the radius of each chat
 * mode, operator-only staff and event chat, colour and markup styling, held appended lines, masks,
 * status tags, staff requests, the help pages and prompt cancelling. The setup places listeners on
 * the x axis at 4, 40, 80 and 200 blocks from Alex. reached() sends one line and reports which of
 * them got anything, so each radius shows where that list stops.
 */
package com.raldenia.rpchatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.network.chat.Component;

class ChatTest extends HostTestBase {
    @BeforeEach
    void players() {
        // Sam 4 blocks away, Lee 40, Kim 80, Far 200.
        lines("join Alex", "join Sam 4 64 0", "join Lee 40 64 0", "join Kim 80 64 0", "join Far 200 64 0");
    }

    /**
     * Clears every message first so only what this one line causes is counted. Alex himself is
     * left out, names come back in distance order, and the result is empty when nobody received
     * anything.
     */
    private String reached(String line) {
        clear();
        lines("Alex: " + line);
        StringBuilder who = new StringBuilder();
        for (String name : new String[]{"Sam", "Lee", "Kim", "Far"}) {
            if (!player(name).getMessages().isEmpty()) {
                who.append(name).append(' ');
            }
        }
        return who.toString().trim();
    }

    @Test
    void chatModesReachPlayersWithinTheirRadius() {
        lines("Alex: /chatmode");
        assertEquals("Current chat mode: Global.", last("Alex"));
        // Global reaches all four, even at 200 blocks. Whisper and roleplay stop between 4 and 40
        // blocks, local between 40 and 80, and shout between 80 and 200.
        assertEquals("Sam Lee Kim Far", reached("hello"));
        lines("Alex: /chatmode whisper");
        assertEquals("Sam", reached("psst"));
        assertTrue(last("Sam").startsWith("[Whisper] Alex: "));
        lines("Alex: /chatmode roleplay");
        assertEquals("Sam", reached("waves"));
        lines("Alex: /chatmode local");
        assertEquals("Sam Lee", reached("near"));
        lines("Alex: /chatmode shout");
        assertEquals("Sam Lee Kim", reached("loud"));
        // Sam is still 4 blocks from Alex but in another dimension, so even shout no longer
        // reaches him.
        lines("move Sam 4 64 0 minecraft:the_nether");
        assertEquals("Lee Kim", reached("other world"));
        lines("Alex: /chatmode yell");
        assertEquals("Invalid mode. Use global, local, whisper, shout, or roleplay.", last("Alex"));
    }

    @Test
    void staffAndEventChatNeedOperators() {
        // With Alex and Lee both operators, staff chat reaches only Lee among the listeners.
        lines("op Alex", "op Lee", "Alex: /chatstaff");
        assertEquals("Lee", reached("staff only"));
        assertTrue(last("Lee").contains("Alex: staff only"));

        // An event line goes out as bare text and reaches Far at 200 blocks.
        lines("Alex: /chatevent A storm rolls in");
        assertEquals("A storm rolls in", last("Far"));

        // After the plain /chatevent and the loss of operator rights, Alex's next line reaches no
        // listener, and the mode then reads Global.
        lines("Alex: /chatevent", "deop Alex");
        assertEquals("", reached("not anymore"));
        lines("Alex: /chatmode");
        assertEquals("Current chat mode: Global.", last("Alex"));

        lines("Sam: /chatstaff");
        assertTrue(last("Sam").startsWith("Unknown or incomplete command"));
    }

    @Test
    void stylingColoursAndMarkupReachTheParts() {
        // Colours show in roleplay chat; punctuation is switched off until the end.
        lines("Alex: /chatmode roleplay", "Alex: /togglepunc", "Alex: /chatcolor gradient FF0000 0000FF");
        // Two distinct letters let the gradient be checked: the part holding q and the part
        // holding z must differ in colour.
        reached("qqqq zzzz");
        Component gradient = lastMessage("Sam");
        assertNotEquals(color(gradient, "q"), color(gradient, "z"));

        lines("Alex: /chatcolor FF0000");
        reached("**b** *i* __u__ ~~s~~ ||o|| ^^up^^ \"hi\"");
        Component marked = lastMessage("Sam");
        assertEquals(0xFF0000, color(marked, "b"));
        assertTrue(part(marked, "b").getStyle().isBold());
        assertTrue(part(marked, "i").getStyle().isItalic());
        assertTrue(part(marked, "u").getStyle().isUnderlined());
        assertTrue(part(marked, "s").getStyle().isStrikethrough());
        assertTrue(part(marked, "o").getStyle().isObfuscated());
        assertFalse(marked.getString().contains("up"));
        assertEquals(0xFFFFFF, color(marked, "hi"));

        lines("Alex: /chatcolor reset");
        reached("plain");
        assertEquals(0xFFFFFF, color(lastMessage("Sam"), "plain"));
        lines("Alex: /format bold");
        reached("heavy");
        assertTrue(part(lastMessage("Sam"), "heavy").getStyle().isBold());
        lines("Alex: /format reset");

        // With the small font the word no longer appears as "small" in the rendered text. Turning
        // punctuation back on makes "he waves" arrive as "He waves.".
        lines("Alex: /font smalltext");
        reached("small");
        assertFalse(last("Sam").contains("small"));
        lines("Alex: /font normal", "Alex: /togglepunc");
        reached("he waves");
        assertTrue(last("Sam").endsWith("He waves."));

        // Toggling colours works for operators only.
        lines("Alex: /colortoggle");
        assertTrue(last("Alex").startsWith("Unknown or incomplete command"));
        lines("op Alex", "Alex: /colortoggle");
        assertTrue(last("Alex").contains("chat color has been"));
    }

    @Test
    void appendingHoldsTheLineUntilTheNextOne() {
        // A line ending in " --" reaches no one and is held, and the next line is sent with the
        // held text in front. Clearing drops the held "dropped" part, so only "fresh" arrives.
        assertEquals("", reached("first part --"));
        assertEquals("You have appended a text. [Clear] {run: /clearappend}", last("Alex"));
        reached("second part");
        assertEquals("[Global] Alex: first part second part", last("Sam"));

        reached("dropped --");
        lines("Alex: /clearappend");
        reached("fresh");
        assertEquals("[Global] Alex: fresh", last("Sam"));
    }

    @Test
    void masksChangeTheNameOthersSee() {
        // A mask replaces the name others see until it is cleared, and a character's name mask
        // replaces the character's name in the same way.
        lines("Alex: /mask");
        assertEquals("You are not using a mask.", last("Alex"));
        lines("Alex: /mask Hooded");
        reached("who am I");
        assertEquals("[Global] Hooded: who am I", last("Sam"));
        lines("Alex: /mask clear");
        reached("me again");
        assertEquals("[Global] Alex: me again", last("Sam"));

        lines("Alex: /character create Aria", "Alex: /character namemask Stranger");
        reached("hello");
        assertEquals("[Global] Stranger: hello", last("Sam"));
    }

    @Test
    void statusTagsShowBeforeTheName() {
        // Each tag command replaces the previous tag, and /IC removes it, so "back" shows no tag.
        lines("Alex: /OOC");
        assertEquals("Status tag set to [OOC].", last("Alex"));
        reached("brb");
        assertEquals("[Global] [OOC] Alex: brb", last("Sam"));
        lines("Alex: /afk");
        assertEquals("Status tag set to [AFK].", last("Alex"));
        lines("Alex: /CIC");
        assertEquals("Status tag set to [CIC].", last("Alex"));
        lines("Alex: /IC");
        reached("back");
        assertEquals("[Global] Alex: back", last("Sam"));
    }

    @Test
    void staffRequestsReachOnlineOperators() {
        // Only operators get a staff request, and a message of spaces alone gets the usage line.
        lines("op Lee", "Alex: /staffrequest help me");
        assertEquals("[Staff Request] Alex: help me", last("Lee"));
        assertTrue(player("Sam").getMessages().isEmpty());
        assertEquals("Staff request sent.", last("Alex"));
        lines("Alex: /staffrequest   ");
        assertEquals("Use /staffrequest <message>.", last("Alex"));
    }

    @Test
    void helpShowsSectionsAndTheOperatorSectionToOps() {
        // The help index offers the Operator link only to operators, so before op the last help
        // line lacks it.
        lines("Alex: /roleplayhelp");
        assertTrue(all("Alex").contains("==== Roleplay Help ===="));
        assertFalse(last("Alex").contains("[Operator]"));
        lines("Alex: /rphelp dice");
        assertTrue(all("Alex").contains("/roll"));
        lines("op Alex", "Alex: /rphelp");
        assertTrue(last("Alex").contains("[Operator] {run: /rphelp operator}"));
        clear();
        lines("Alex: /rphelp operator");
        assertFalse(all("Alex").isEmpty());
    }

    @Test
    void promptPreviewAndCancel() {
        // Cancelling twice shows that the first cancel ended the appearance prompt. The item lore
        // prompt ends the same way.
        lines("Alex: /prompt preview");
        assertEquals("You do not have an active prompt.", last("Alex"));
        lines("Alex: /character create Aria", "Alex: /character set Appearance", "Alex: tall --", "Alex: /prompt preview");
        assertTrue(all("Alex").contains("tall"));
        lines("Alex: /prompt cancel", "Alex: /prompt cancel");
        assertEquals("You do not have an active prompt.", last("Alex"));
        lines("hold Alex minecraft:paper", "Alex: /change item lore", "Alex: /prompt cancel", "Alex: /prompt preview");
        assertEquals("You do not have an active prompt.", last("Alex"));
    }
}
