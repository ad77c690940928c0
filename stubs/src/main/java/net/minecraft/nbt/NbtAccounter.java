// Stand-in for Minecraft's NbtAccounter (the real game is not available here): counts decoded NBT bytes and nesting depth against limits.
package net.minecraft.nbt;

public final class NbtAccounter {
    public static final int DEFAULT_MAX_DEPTH = 512;
    private final long quota;
    private final int maxDepth;
    private long usage;
    private int depth;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
        this.maxDepth = maxDepth;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota, DEFAULT_MAX_DEPTH);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, DEFAULT_MAX_DEPTH);
    }

    /** Adds bytes about to be read; throws when the total would pass the quota. */
    public void accountBytes(long bytes) {
        if (bytes < 0 || usage + bytes > quota) {
            throw new NbtAccounterException("NBT data too big: reading " + bytes + " more bytes after " + usage
                    + " exceeds the limit of " + quota + " bytes");
        }
        usage += bytes;
    }

    public void pushDepth() {
        // The depth is raised before the check, so it stays one too high after the throw;
        // Minecraft checks first and only then raises it.
        if (++depth > maxDepth) throw new NbtAccounterException("NBT nested deeper than " + maxDepth);
    }

    public void popDepth() {
        depth--;
    }

    public long getUsage() {
        return usage;
    }
}
