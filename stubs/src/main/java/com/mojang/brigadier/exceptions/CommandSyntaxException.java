// Stand-in for Brigadier's CommandSyntaxException: a plain re-implementation for the mod's host, not the library.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    /**
     * Takes a plain string where Brigadier takes an exception type and message, and gives no
     * getters for input or cursor.
     */
    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (input == null || cursor < 0) {
            return message;
        }
        int end = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, end - 10), end);
        return message + " at position " + end + ": " + (end > 10 ? "..." : "") + before + "<--[HERE]";
    }
}
