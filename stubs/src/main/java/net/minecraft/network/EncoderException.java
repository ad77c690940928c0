// Stand-in for the network encoder error (the real game and netty are not available here): a value too large to write.
package net.minecraft.network;

/**
 * Extends RuntimeException directly, while netty's EncoderException extends CodecException.
 */
public class EncoderException extends RuntimeException {
    public EncoderException(String message) {
        super(message);
    }
}
