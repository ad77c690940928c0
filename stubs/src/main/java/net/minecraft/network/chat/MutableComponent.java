// Stand-in for Minecraft's MutableComponent (the real game is not available here): a Component with formatting and appended parts.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Formatting is kept as a list in call order rather than merged into one style, so withStyle(BOLD,
 * RED) and withStyle(RED, BOLD) are unequal here, while in Minecraft both give the same style.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> formatting = new ArrayList<>();
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args.clone();
    }

    /** The translation key, or null for literal text. */
    public String getKey() { return key; }
    public List<Object> getArgs() { return Collections.unmodifiableList(Arrays.asList(args)); }
    public List<ChatFormatting> getFormatting() { return Collections.unmodifiableList(formatting); }
    public List<Component> getSiblings() { return Collections.unmodifiableList(siblings); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        formatting.addAll(Arrays.asList(formats));
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : TranslationTable.format(key, args));
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && Objects.equals(text, c.text) && Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && formatting.equals(c.formatting) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args), formatting, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text, unlike Minecraft, whose toString is a debug form.
        return getString();
    }
}
