/*
 * Descriptive header for a schematic: the name must be non-blank and the format version positive.
 * A null author or game version becomes "Unknown", and the creation time is stored unchecked.
 */
package com.jalrilix.schematic;

public record SchematicMetadata(
        String name,
        String author,
        String minecraftVersion,
        int formatVersion,
        long createdAtEpochMillis
) {
    public SchematicMetadata {
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Schematic name cannot be blank");
        }

        author = author == null ? "Unknown" : author;
        minecraftVersion = minecraftVersion == null ? "Unknown" : minecraftVersion;

        if (formatVersion <= 0) {
            throw new IllegalArgumentException("Format version must be positive");
        }
    }
}
