// Stand-in for Minecraft's GuiGraphicsExtractor (the real game is not available here): records fills, text, items and tooltips in screen coordinates.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    /** Everything drawn, in order. */
    public final List<Entry> entries = new ArrayList<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public sealed interface Entry permits Fill, Text, Item, Tooltip {
    }

    /** A filled rectangle from (x1, y1) inclusive to (x2, y2) exclusive. */
    public record Fill(int x1, int y1, int x2, int y2, int color) implements Entry {
    }

    public record Text(String text, int x, int y, int color, boolean shadow) implements Entry {
    }

    public record Item(ItemStack stack, int x, int y, float scale) implements Entry {
    }

    /** A tooltip's lines, wrapped at maxWidth pixels, drawn at the mouse. */
    public record Tooltip(List<String> lines, int x, int y, int maxWidth) implements Entry {
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        entries.add(new Fill(Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color));
    }

    /** A one-pixel line covering both end columns. */
    public void horizontalLine(int x1, int x2, int y, int color) {
        fill(Math.min(x1, x2), y, Math.max(x1, x2) + 1, y + 1, color);
    }

    /** A one-pixel line covering both end rows. */
    public void verticalLine(int x, int y1, int y2, int color) {
        fill(x, Math.min(y1, y2), x + 1, Math.max(y1, y2) + 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        entries.add(new Text(text, Math.round(at.x), Math.round(at.y), color, shadow));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        centeredText(font, text.getString(), centerX, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        entries.add(new Item(stack.copy(), Math.round(at.x), Math.round(at.y), pose.m00()));
    }

    /** Wraps the text at maxWidth pixels (on word boundaries where it can) and records it. */
    public void tooltip(Font font, Component text, int x, int y, int maxWidth) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && font.width(candidate) > maxWidth) {
                lines.add(line.toString());
                line = new StringBuilder(word);
            } else {
                line = new StringBuilder(candidate);
            }
        }
        lines.add(line.toString());
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        entries.add(new Tooltip(List.copyOf(lines), Math.round(at.x), Math.round(at.y), maxWidth));
    }

    /** The recorded strings, in drawing order (tooltip lines included). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry instanceof Text text) {
                texts.add(text.text());
            } else if (entry instanceof Tooltip tooltip) {
                texts.addAll(tooltip.lines());
            }
        }
        return texts;
    }
}
