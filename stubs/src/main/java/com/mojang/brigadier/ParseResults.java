// Stand-in for Brigadier's ParseResults: a plain re-implementation for the mod's host, not the library.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.Map;

public final class ParseResults<S> {
    final String input;
    final S source;
    final CommandNode<S> node;
    final Map<String, Object> arguments;
    final CommandSyntaxException exception;

    ParseResults(String input, S source, CommandNode<S> node, Map<String, Object> arguments,
            CommandSyntaxException exception) {
        this.input = input;
        this.source = source;
        this.node = node;
        this.arguments = arguments;
        this.exception = exception;
    }
}
