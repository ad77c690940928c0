// Stand-in for brigadier's ParseResults (the real library is not available here): how far a typed command matched the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;
import java.util.Map;

public class ParseResults<S> {
    private final String input;
    private final S source;
    private final List<CommandNode<S>> nodes;
    private final Map<String, Object> arguments;
    private final int consumed;

    public ParseResults(String input, S source, List<CommandNode<S>> nodes, Map<String, Object> arguments, int consumed) {
        this.input = input;
        this.source = source;
        this.nodes = List.copyOf(nodes);
        this.arguments = Map.copyOf(arguments);
        this.consumed = consumed;
    }

    public String getInput() { return input; }
    public S getSource() { return source; }
    /** The matched nodes from the root's child down to the deepest match. */
    public List<CommandNode<S>> getNodes() { return nodes; }
    /** Number of input characters matched by the nodes. */
    public int getConsumed() { return consumed; }

    public CommandNode<S> lastNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    /** Stand-in extra: true when the whole input was matched and the last node is executable. */
    public boolean isComplete() {
        return consumed == input.length() && lastNode() != null && lastNode().getCommand() != null;
    }

    public CommandContext<S> createContext() {
        return new CommandContext<>(source, input, arguments, nodes);
    }
}
