// Stand-in for brigadier's CommandDispatcher (the real library is not available here): a tree of literal/argument nodes, parsed word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the literal tree; a literal of the same name already there is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String input, S source) {
        Match<S> best = walk(root, input, 0, source, new ArrayList<>(), new HashMap<>(), true);
        return new ParseResults<>(input, source, best.nodes, best.arguments, best.cursor);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (!parse.isComplete()) {
            boolean allRead = parse.getConsumed() == parse.getInput().length() && parse.lastNode() != null;
            // These messages belong to this stub; brigadier throws its built-in unknown-command or
            // incorrect-argument exceptions instead, with different text.
            throw new CommandSyntaxException((allRead ? "Incomplete command: " : "Unknown command: ") + parse.getInput(),
                    parse.getInput(), parse.getConsumed());
        }
        CommandContext<S> context = parse.createContext();
        // Only the last node's command runs, because this stub has no redirects or forks, which
        // brigadier's execute follows.
        return parse.lastNode().getCommand().run(context);
    }

    /** Suggestions for the word being typed at the end of the parsed input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getInput();
        int start = input.lastIndexOf(' ') + 1;
        CommandNode<S> parent = root;
        List<CommandNode<S>> nodes = new ArrayList<>();
        Map<String, Object> arguments = new HashMap<>();
        if (start > 0) {
            String prefix = input.substring(0, start - 1);
            Match<S> match = walk(root, prefix, 0, parse.getSource(), new ArrayList<>(), new HashMap<>(), true);
            if (match.cursor != prefix.length() || match.nodes.isEmpty()) {
                return Suggestions.empty();
            }
            parent = match.nodes.get(match.nodes.size() - 1);
            nodes = match.nodes;
            arguments = match.arguments;
        }
        CommandContext<S> context = new CommandContext<>(parse.getSource(), input, arguments, nodes);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(parse.getSource())) continue;
            try {
                futures.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)));
            } catch (CommandSyntaxException ignored) {
                // a provider that fails gives nothing
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).thenApply(v -> {
            List<Suggestions> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) all.add(future.join());
            return Suggestions.merge(input, all);
        });
    }

    private record Match<S>(List<CommandNode<S>> nodes, Map<String, Object> arguments, int cursor) {
    }

    /**
     * From a node whose text ends at {@code cursor}, tries each usable child on the next word and
     * returns the path that consumes the most input, preferring one that ends on an executable node.
     */
    private Match<S> walk(CommandNode<S> node, String input, int cursor, S source,
                          List<CommandNode<S>> path, Map<String, Object> arguments, boolean isRoot) {
        Match<S> best = new Match<>(new ArrayList<>(path), new HashMap<>(arguments), cursor);
        if (cursor >= input.length()) return best;
        int start = cursor;
        if (!isRoot) {
            if (input.charAt(cursor) != ' ') return best;
            start = cursor + 1;
        }
        // Every usable child is tried here; brigadier tries only the literal child that matches
        // the next word when there is one, and the argument children otherwise.
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            StringReader reader = new StringReader(input, start);
            Object value;
            try {
                value = child.parse(reader);
            } catch (CommandSyntaxException e) {
                continue;
            }
            if (value == null) continue;
            if (reader.canRead() && reader.peek() != ' ') continue;
            List<CommandNode<S>> childPath = new ArrayList<>(path);
            childPath.add(child);
            Map<String, Object> childArgs = new HashMap<>(arguments);
            if (!child.isLiteral()) childArgs.put(child.getName(), value);
            Match<S> match = walk(child, input, reader.getCursor(), source, childPath, childArgs, false);
            if (better(match, best, input)) best = match;
        }
        return best;
    }

    private boolean better(Match<S> candidate, Match<S> current, String input) {
        boolean candidateDone = candidate.cursor == input.length() && executable(candidate);
        boolean currentDone = current.cursor == input.length() && executable(current);
        if (candidateDone != currentDone) return candidateDone;
        return candidate.cursor > current.cursor;
    }

    private boolean executable(Match<S> match) {
        return !match.nodes.isEmpty() && match.nodes.get(match.nodes.size() - 1).getCommand() != null;
    }
}
