// Stand-in for Brigadier (com.mojang.brigadier), for running the mod here; not the real library.
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
    private final String remaining;

    public SuggestionsBuilder(String remaining) {
        this.remaining = remaining;
    }

    public String getRemaining() {
        return remaining;
    }
}
