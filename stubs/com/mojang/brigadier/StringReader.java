// Stand-in for Brigadier (com.mojang.brigadier), for running the mod here; not the real library.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Cursor over a command line, as the argument types read it. */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /**
     * Brigadier's StringReader has no readWord; this one throws on an empty word where
     * readUnquotedString returns empty.
     */
    public String readWord() throws CommandSyntaxException {
        String word = readUnquotedString();
        if (word.isEmpty()) {
            throw new CommandSyntaxException("Expected a word at position " + cursor + ": " + string);
        }
        return word;
    }
}
