// Stand-in for FML's IModBusEvent (FML is not available here): events posted on the mod bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
