/*
 * Checks operator-made kits and dice rolls. A kit is built from an operator's inventory, and each
 * player may claim one kit until an operator resets the claim. Roll lines go to players near Alex:
 * Sam and Lee stand 10 blocks away along different axes and Far stands 100 away. Lee is the only
 * operator, which lets private and hidden rolls be told apart.
 */
package com.raldenia.rpchatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.world.item.Items;

class KitDiceTest extends HostTestBase {
    /**
     * Matches a whole roll line. Group 1 is the total, 2 the dice count (empty for "d20"), 3 the
     * sides, 4 an optional signed modifier, and 5 the comma-separated single rolls.
     */
    private static final Pattern ROLL = Pattern.compile("Alex rolled (-?\\d+) \\((\\d*)d(\\d+)([+-]\\d+)?: ([\\d, ]+)\\)");

    @BeforeEach
    void players() {
        // Sam 10 blocks away, Lee 10 and an operator, Far 100.
        lines("join Alex", "join Sam 10 64 0", "join Lee 0 64 10", "join Far 100 64 0", "op Lee");
    }

    /**
     * Reads each player's whole message history, so callers clear() between rolls to keep earlier
     * lines from counting.
     */
    private String receivers() {
        StringBuilder who = new StringBuilder();
        for (String name : new String[]{"Alex", "Sam", "Lee", "Far"}) {
            if (all(name).contains("Alex rolled")) {
                who.append(name).append(' ');
            }
        }
        return who.toString().trim();
    }

    @Test
    void kitsAreCreatedClaimedOnceAndReset() {
        // Alex is not an operator and cannot create a kit. Lee's kit holds his three emeralds, and
        // Alex already holds three, so claiming brings Alex to six.
        lines("hold Alex minecraft:emerald 3", "Alex: /kit create starter");
        assertTrue(last("Alex").startsWith("Unknown or incomplete command"));
        lines("hold Lee minecraft:emerald 3", "Lee: /kit create starter");
        assertEquals("Kit starter created from your current inventory.", last("Lee"));
        lines("Alex: /kit starter");
        assertEquals("Claimed kit starter with 1 item stack(s).", last("Alex"));
        assertEquals(6, player("Alex").getInventory().items.stream().filter(s -> s.is(Items.EMERALD)).mapToInt(s -> s.getCount()).sum());
        lines("Alex: /kit starter");
        assertEquals("You have already claimed a kit.", last("Alex"));
        lines("Sam: /kit nothing");
        assertEquals("No kit found with that name.", last("Sam"));
        lines("Lee: /kit Alex reset");
        assertEquals("Your kit claim has been reset. You may choose another kit.", last("Alex"));
        lines("Alex: /kit starter");
        assertEquals("Claimed kit starter with 1 item stack(s).", last("Alex"));
    }

    @Test
    void rollsShowRollsAndTotalToTheRightPlayers() {
        // A public roll reaches Sam and Lee at 10 blocks but not Far at 100. For 3d6+2 there must
        // be three single rolls, and the total must equal their sum plus 2.
        lines("Alex: /roll 3d6+2");
        assertEquals("Alex Sam Lee", receivers());
        Matcher roll = ROLL.matcher(last("Sam"));
        assertTrue(roll.matches(), last("Sam"));
        int sum = Arrays.stream(roll.group(5).split(", ")).mapToInt(Integer::parseInt).sum();
        assertEquals(3, roll.group(5).split(", ").length);
        assertEquals(sum + 2, Integer.parseInt(roll.group(1)));

        clear();
        // A private roll stays with Alex, while a hidden one also goes to the operator Lee.
        lines("Alex: /roll private d20");
        assertEquals("Alex", receivers());
        clear();
        lines("Alex: /roll hidden 1d4");
        assertEquals("Alex Lee", receivers());
        clear();
        lines("Alex: /roll advantage d20");
        // The regex strips everything up to the last ": " and the closing bracket, leaving the two
        // d20 results. Advantage must report the higher of the two and disadvantage the lower.
        String[] both = last("Sam").replaceAll(".*: |\\)", "").split(", ");
        assertEquals(Math.max(Integer.parseInt(both[0]), Integer.parseInt(both[1])),
                Integer.parseInt(last("Sam").replaceAll("Alex rolled advantage (\\d+).*", "$1")));
        lines("Alex: /roll disadvantage d20");
        both = last("Sam").replaceAll(".*: |\\)", "").split(", ");
        assertEquals(Math.min(Integer.parseInt(both[0]), Integer.parseInt(both[1])),
                Integer.parseInt(last("Sam").replaceAll("Alex rolled disadvantage (\\d+).*", "$1")));

        // 51 dice get the same usage line as text that is not a roll.
        lines("Alex: /roll 51d6");
        assertEquals("Use /roll d20, /roll 2d6, or /roll d20+5.", last("Alex"));
        lines("Alex: /roll banana");
        assertEquals("Use /roll d20, /roll 2d6, or /roll d20+5.", last("Alex"));

        // A coin flip reaches Sam but not Far.
        lines("Alex: /coinflip");
        assertTrue(last("Sam").matches("Alex flipped a coin: (Heads|Tails)"));
        assertTrue(all("Far").isEmpty());
    }
}
