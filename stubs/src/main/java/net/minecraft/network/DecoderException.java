// Stand-in for the network decoder error (the real game and netty are not available here): a packet that breaks a read limit or is malformed.
package net.minecraft.network;

/**
 * Extends RuntimeException directly, while netty's DecoderException extends CodecException.
 */
public class DecoderException extends RuntimeException {
    public DecoderException(String message) {
        super(message);
    }
}
