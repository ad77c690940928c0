// Stand-in for NeoForge's key mapping registration (NeoForge is not available here).
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    /**
     * Kept in static lists, not added to the game's options.
     */
    public static final List<KeyMapping> MAPPINGS = new ArrayList<>();
    public static final List<KeyMapping.Category> CATEGORIES = new ArrayList<>();

    public void registerCategory(KeyMapping.Category category) {
        CATEGORIES.add(category);
    }

    public void register(KeyMapping mapping) {
        MAPPINGS.add(mapping);
    }
}
