// Stand-in for Minecraft's CharacterEvent (the real game is not available here): one typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
    public String asString() {
        return Character.toString(codepoint);
    }
}
