// Stand-in for Minecraft's Button (the real game is not available here): a labelled widget that runs its OnPress when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class Button extends AbstractWidget {
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        onPress();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (active && visible && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_KP_ENTER)) {
            // Minecraft plays the click sound before pressing; this stub plays none.
            onPress();
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        boolean hovered = isMouseOver(mouseX, mouseY);
        int face = !active ? 0xFF4A4A4A : hovered || isFocused() ? 0xFF8A8A8A : 0xFF6F6F6F;
        // Minecraft draws the button from sprites; this stub only records two filled rectangles
        // and the label.
        graphics.fill(x, y, x + width, y + height, withAlpha(0xFF000000));
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, withAlpha(face));
        var font = Minecraft.getInstance().font;
        String text = getMessage().getString();
        // A label wider than the button is drawn whole here, past its edges, where Minecraft clips
        // and scrolls it.
        graphics.text(font, text, x + (width - font.width(text)) / 2, y + (height - 8) / 2,
                withAlpha(active ? 0xFFFFFFFF : 0xFFA0A0A0), true);
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        @Nullable
        private Tooltip tooltip;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder tooltip(@Nullable Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            Button button = new Button(x, y, width, height, message, onPress);
            button.setTooltip(tooltip);
            return button;
        }
    }
}
