/*
 * Checks the commands that edit the item in Alex's main hand: name, name colour, lore and lore
 * colour, attached commands, signatures, metadata fields, and the inspection report and menus. The
 * setup gives Alex the character Aria and a sheet of paper, so signature and creator fields read
 * Aria. held() rereads the hand each time, so every assertion sees the stack as the latest command
 * left it.
 */
package com.raldenia.rpchatmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

class ItemTest extends HostTestBase {
    @BeforeEach
    void holding() {
        lines("join Alex", "Alex: /character create Aria", "hold Alex minecraft:paper");
    }

    private ItemStack held() {
        return player("Alex").getMainHandItem();
    }

    @Test
    void namesColoursAndLoreChangeTheHeldItem() {
        lines("Alex: /change item name Fancy Paper");
        assertEquals("Fancy Paper", held().getHoverName().getString());
        // Two hexes make a gradient across the name: the text stays "Fancy Paper", while the parts
        // holding "F" and "r" differ in colour.
        lines("Alex: /change item color FF0000 0000FF");
        Component name = held().getHoverName();
        assertEquals("Fancy Paper", name.getString());
        assertNotEquals(color(name, "F"), color(name, "r"));
        lines("Alex: /change item color nothex");
        assertEquals("Use a valid hex color.", last("Alex"));

        // Lore comes from a chat prompt. The " --" line is held, and the next one completes a
        // single lore line joined with a space.
        lines("Alex: /change item lore", "Alex: Line one --");
        assertEquals("You have appended a text. [Clear] {run: /change item loreclear}", last("Alex"));
        lines("Alex: line two");
        assertEquals("Line one line two", lore(held()));
        lines("Alex: /change item lorecolor 00FF00");
        assertEquals(0x00FF00, color(held().get(DataComponents.LORE).lines().get(0), "L"));

        // Clearing the lore prompt ends it, so preview finds no active prompt.
        lines("Alex: /change item lore", "Alex: dropped --", "Alex: /change item loreclear", "Alex: /prompt preview");
        assertEquals("You do not have an active prompt.", last("Alex"));

        // Holding air counts as holding nothing.
        lines("hold Alex minecraft:air", "Alex: /change item name Nothing");
        assertEquals("Hold an item first.", last("Alex"));
    }

    @Test
    void attachedCommandsRunOnRightClick() {
        // Attached commands need operator rights. "use Alex" right-clicks the paper, which runs
        // the attached /status Busy.
        lines("Alex: /change item command add status Busy");
        assertTrue(last("Alex").startsWith("Unknown or incomplete command"));
        lines("op Alex", "Alex: /change item command add status Busy", "Alex: /change item command list");
        assertTrue(last("Alex").contains("/status Busy"));
        lines("use Alex", "Alex: /status");
        assertEquals("Current status: Busy", last("Alex"));
        lines("Alex: /change item command clear", "Alex: /change item command list");
        assertEquals("This item has no attached commands.", last("Alex"));
    }

    @Test
    void signItemAddsTheActiveCharactersSignature() {
        lines("Alex: /signitem");
        assertEquals("Item signed by Aria", last("Alex"));
        assertTrue(lore(held()).contains("Signed by"));
        assertTrue(lore(held()).contains("Aria"));
    }

    @Test
    void itemMetadataFieldsAreSetAndCleared() {
        // "creator" with no value takes the active character, so the report shows Creator: Aria.
        // Clearing one field leaves the others, and clearing with no field named removes them all.
        lines("Alex: /itemmeta owner Aria", "Alex: /itemmeta rarity Rare", "Alex: /itemmeta hiddennote secret",
                "Alex: /itemmeta creator", "Alex: /inspectitem chat");
        String report = last("Alex");
        assertTrue(report.contains("Owner: Aria") && report.contains("Rarity: Rare") && report.contains("Creator: Aria"));
        lines("Alex: /itemmeta clear rarity", "Alex: /inspectitem chat");
        assertFalse(last("Alex").contains("Rarity"));
        assertTrue(last("Alex").contains("Owner: Aria"));
        lines("Alex: /itemmeta clear", "Alex: /inspectitem chat");
        assertFalse(last("Alex").contains("Owner"));
    }

    @Test
    void inspectionShowsNameLoreMetadataTimesAndId() {
        lines("Alex: /change item name Fancy", "Alex: /signitem", "Alex: /inspectitem chat");
        String report = last("Alex");
        assertTrue(report.contains("Name: Fancy"));
        assertTrue(report.contains("Lore Lines: 1"));
        assertTrue(report.contains("Created At: ") && report.contains("Last Modified: "));
        assertTrue(report.contains("Item ID: minecraft:paper"));

        // The inspection menu puts a writable book named "Chat Inspection" in slot 37, and
        // clicking it prints the chat report.
        lines("Alex: /inspectitemgui");
        assertTrue(console.stream().anyMatch(l -> l.contains("slot 37: minecraft:writable_book x1 \"Chat Inspection\"")));
        clear();
        lines("click Alex 37");
        assertTrue(last("Alex").contains("Item ID: minecraft:paper"));
        // After a click on slot 72 and a double click on 73 in the inspection menu, the test
        // expects exactly one item on the cursor.
        lines("Alex: /inspectitem");
        assertTrue(console.stream().anyMatch(l -> l.contains("menu: ")));
        lines("click Alex 72", "click Alex 73 double");
        assertEquals(1, player("Alex").containerMenu.getCarried().getCount());
    }
}
