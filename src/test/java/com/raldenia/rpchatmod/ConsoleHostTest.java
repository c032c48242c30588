/*
 * Smoke test of the console host: a chat line reaches both the sender and a nearby player, and a
 * staff request reaches the operator Sam. A blank request gets the usage line, and an unknown
 * command answers only its sender.
 */
package com.raldenia.rpchatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConsoleHostTest extends HostTestBase {
    @Test
    void chatLineAndCommandsReachTheRightPlayers() {
        lines("join Alex", "join Sam 3 64 0", "op Sam", "Alex: hello");
        assertEquals("[Global] Alex: hello", last("Alex"));
        assertEquals("[Global] Alex: hello", last("Sam"));

        lines("Alex: /staffrequest need help");
        assertEquals("[Staff Request] Alex: need help", last("Sam"));
        assertEquals("Staff request sent.", last("Alex"));

        clear();
        lines("Sam: /staffrequest    ");
        assertEquals("Use /staffrequest <message>.", last("Sam"));

        lines("Alex: /nosuchcommand");
        assertTrue(last("Alex").startsWith("Unknown or incomplete command"));
        assertFalse(all("Sam").contains("nosuchcommand"));
    }
}
