// Stand-in for NeoForge's tooltip events (NeoForge is not available here): the tooltip's width limit.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderTooltipEvent extends Event {
    /**
     * Holds widths only; NeoForge's also has the item stack and tooltip elements.
     */
    public static class GatherComponents extends RenderTooltipEvent {
        private final int screenWidth;
        private int maxWidth;

        public GatherComponents(int screenWidth, int maxWidth) {
            this.screenWidth = screenWidth;
            this.maxWidth = maxWidth;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }
    }
}
