// Stand-in for NeoForge's ServerStoppedEvent (NeoForge is not available here): posted on the game
// bus once the server has stopped.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

/**
 * No server getter, unlike NeoForge.
 */
public class ServerStoppedEvent extends Event {
}
