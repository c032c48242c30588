/*
 * Defines chat channels, each with a lookup id, a display prefix, a radius value and an italic
 * flag. WHISPER and SHOUT are the only italic modes, and EVENT has an empty prefix.
 */
package com.raldenia.rpchatmod.data;

public enum ChatMode {

    GLOBAL("global", "[Global] ", 0, false),

    LOCAL("local", "[Local] ", 50, false),

    WHISPER("whisper", "[Whisper] ", 5, true),

    SHOUT("shout", "[Shout] ", 100, true),

    ROLEPLAY("roleplay", "[RP] ", 30, false),

    STAFF("staff", "[Staff] ", 0, false),

    EVENT("event", "", 0, false);

    public final String id;
    public final String prefix;
    public final int radius;
    public final boolean italic;

    ChatMode(String id, String prefix, int radius, boolean italic) {
        this.id = id;
        this.prefix = prefix;
        this.radius = radius;
        this.italic = italic;
    }

    /**
     * Matches the id ignoring case; unknown or null input falls back to GLOBAL instead of failing.
     */
    public static ChatMode fromString(String input) {
        for (ChatMode mode : values()) {
            if (mode.id.equalsIgnoreCase(input)) {
                return mode;
            }
        }

        return GLOBAL;
    }
}
