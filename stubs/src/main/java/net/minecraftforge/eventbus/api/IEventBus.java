// Stand-in for Forge: an event bus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /** An object subscribes its @SubscribeEvent instance methods, a class its static ones. */
    void register(Object target);

    /** Calls every handler whose parameter accepts the event; true when a handler cancelled it. */
    boolean post(Event event);
}
