// Stand-in for Minecraft's MouseButtonEvent (the real game is not available here): a mouse click at GUI coordinates.
package net.minecraft.client.input;

/** button: 0 left, 1 right, 2 middle. */
public record MouseButtonEvent(double x, double y, int button) {
}
