// Stand-in for Minecraft's RegistryFriendlyByteBuf (the real game is not available here): the FriendlyByteBuf that packets and menu data are written to.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /** An empty buffer to write into. */
    public RegistryFriendlyByteBuf() {
        super();
    }

    /** A buffer holding the given bytes, ready to read. */
    public RegistryFriendlyByteBuf(byte[] bytes) {
        super(bytes);
    }
}
