// Stand-in for Minecraft's NumericTag (the real game is not available here): common face of the number tags.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number box();
}
