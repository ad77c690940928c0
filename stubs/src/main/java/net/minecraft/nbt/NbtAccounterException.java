// Stand-in for Minecraft's NbtAccounterException (the real game is not available here): NBT read over its byte or depth limit.
package net.minecraft.nbt;

public class NbtAccounterException extends RuntimeException {
    public NbtAccounterException(String message) {
        super(message);
    }
}
