// Stand-in for brigadier's Suggestions (the real library is not available here): a sorted list of completions.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());
    private final List<Suggestion> list;

    public Suggestions(List<Suggestion> list) {
        this.list = List.copyOf(list);
    }

    public List<Suggestion> getList() { return list; }
    public boolean isEmpty() { return list.isEmpty(); }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public static Suggestions merge(String input, Collection<Suggestions> all) {
        LinkedHashSet<Suggestion> merged = new LinkedHashSet<>();
        for (Suggestions s : all) merged.addAll(s.list);
        return create(input, merged);
    }

    /** Distinct, sorted by text ignoring case. */
    public static Suggestions create(String input, Collection<Suggestion> suggestions) {
        // Brigadier widens every suggestion to one shared range before sorting; this stub keeps
        // each suggestion's own start and keeps no range.
        List<Suggestion> sorted = new ArrayList<>(new LinkedHashSet<>(suggestions));
        sorted.sort(Comparator.comparing(Suggestion::getText, String.CASE_INSENSITIVE_ORDER));
        return new Suggestions(sorted);
    }

    @Override
    public String toString() { return "Suggestions" + list; }
}
