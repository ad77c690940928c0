// Stand-in for Minecraft's ProblemReporter (the real game is not available here): where tag readers/writers report problems.
package net.minecraft.util;

@FunctionalInterface
public interface ProblemReporter {
    /** Drops every report. */
    ProblemReporter DISCARDING = problem -> { };

    void report(String problem);
}
