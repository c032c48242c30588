/*
 * Font variants selectable by id, with NORMAL as the default.
 */
package com.raldenia.rpchatmod.data;

public enum FontVariant {

    NORMAL("normal"),

    SMALLTEXT("smalltext"),

    BIGTEXT("bigtext"),

    UPSIDEDOWN("upsidedown");

    public final String id;

    FontVariant(String id) {
        this.id = id;
    }

    /**
     * Compares ids ignoring case; unmatched or null input returns NORMAL, so "tiny" gives NORMAL.
     */
    public static FontVariant fromString(String input) {
        for (FontVariant font : values()) {
            if (font.id.equalsIgnoreCase(input)) {
                return font;
            }
        }

        return NORMAL;
    }
}
