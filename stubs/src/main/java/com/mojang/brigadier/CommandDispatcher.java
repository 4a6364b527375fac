// Stand-in for Brigadier's CommandDispatcher: a plain re-implementation for the mod's host, not the library.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command, see below for error";
    private static final String INCORRECT = "Incorrect argument for command";

    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return (LiteralCommandNode<S>) root.getChild(built.getName());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        ParseResults<S> parse = parse(input, source);
        if (parse.exception != null) {
            throw parse.exception;
        }
        if (parse.node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN, input, input.length());
        }
        return parse.node.getCommand().run(new CommandContext<>(source, parse.arguments));
    }

    public ParseResults<S> parse(String input, S source) {
        // Input is cut at single spaces, and an argument must end exactly where its word ends.
        // Unlike Brigadier, an argument whose text spans a space, such as a quoted or greedy
        // string, therefore fails here.
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        CommandSyntaxException failure = null;
        int start = 0;
        for (String word : words) {
            CommandNode<S> next = null;
            CommandSyntaxException error = null;
            if (!word.isEmpty()) {
                CommandNode<S> literal = node.getChild(word);
                if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
                    next = literal;
                } else {
                    List<ArgumentCommandNode<S, ?>> candidates = new ArrayList<>();
                    for (CommandNode<S> child : node.getChildren()) {
                        if (child instanceof ArgumentCommandNode<S, ?> argument && child.canUse(source)) {
                            candidates.add(argument);
                        }
                    }
                    for (ArgumentCommandNode<S, ?> candidate : candidates) {
                        StringReader reader = new StringReader(input);
                        reader.setCursor(start);
                        try {
                            Object value = candidate.getType().parse(reader);
                            if (reader.getCursor() != start + word.length()) {
                                throw new CommandSyntaxException(INCORRECT, input, start);
                            }
                            arguments.put(candidate.getName(), value);
                            next = candidate;
                            break;
                        } catch (CommandSyntaxException e) {
                            if (candidates.size() == 1) {
                                error = e;
                            }
                        }
                    }
                }
            }
            if (next == null) {
                if (error == null) {
                    boolean visible = node.getChildren().stream().anyMatch(c -> c.canUse(source));
                    error = new CommandSyntaxException(node == root || visible ? UNKNOWN : INCORRECT, input, start);
                }
                failure = error;
                break;
            }
            node = next;
            start += word.length() + 1;
        }
        return new ParseResults<>(input, source, node, arguments, failure);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.input;
        int start = input.lastIndexOf(' ') + 1;
        ParseResults<S> head = start == 0 ? null : parse(input.substring(0, start - 1), parse.source);
        if (head != null && head.exception != null) {
            return Suggestions.empty();
        }
        CommandNode<S> parent = head == null ? root : head.node;
        String prefix = input.substring(start).toLowerCase(Locale.ROOT);
        Map<String, Object> arguments = head == null ? Map.of() : head.arguments;
        CommandContext<S> context = new CommandContext<>(parse.source, arguments);
        SuggestionsBuilder literals = new SuggestionsBuilder(input, start);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode) {
                literals.suggest(child.getName());
            } else if (child instanceof ArgumentCommandNode<S, ?> arg && arg.getCustomSuggestions() != null) {
                try {
                    SuggestionsBuilder builder = new SuggestionsBuilder(input, start);
                    futures.add(arg.getCustomSuggestions().getSuggestions(context, builder));
                } catch (CommandSyntaxException ignored) {
                    // a failing provider offers nothing
                }
            }
        }
        futures.add(literals.buildFuture());
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            Map<String, Suggestion> merged = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (CompletableFuture<Suggestions> future : futures) {
                for (Suggestion suggestion : future.join().getList()) {
                    if (suggestion.getText().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                        merged.putIfAbsent(suggestion.getText(), suggestion);
                    }
                }
            }
            return new Suggestions(new ArrayList<>(merged.values()));
        });
    }
}
