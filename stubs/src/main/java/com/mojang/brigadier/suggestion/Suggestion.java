// Stand-in for Brigadier's Suggestion: a plain re-implementation for the mod's host, not the library.
package com.mojang.brigadier.suggestion;

public class Suggestion {
    private final String text;

    public Suggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
