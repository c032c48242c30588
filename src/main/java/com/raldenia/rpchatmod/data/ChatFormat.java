/*
 * Lists the chat text formats, each with a lowercase id used for lookup.
 */
package com.raldenia.rpchatmod.data;

public enum ChatFormat {

    BOLD("bold"),

    ITALICS("italics"),

    STRIKETHROUGH("strikethrough"),

    UNDERLINE("underline"),

    SMALLTEXT("smalltext"),

    BIGTEXT("bigtext"),

    OBFUSCATE("obfuscate"),

    UPSIDEDOWN("upsidedown");

    public final String id;

    ChatFormat(String id) {
        this.id = id;
    }

    /**
     * Matches the id ignoring case, so "Bold" gives BOLD. Unlike ChatMode and FontVariant, it
     * returns null when nothing matches, including for null input.
     */
    public static ChatFormat fromString(String input) {
        for (ChatFormat format : values()) {
            if (format.id.equalsIgnoreCase(input)) {
                return format;
            }
        }
        return null;
    }
}
