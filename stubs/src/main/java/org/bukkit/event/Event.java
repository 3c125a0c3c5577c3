// Stand-in for the Paper API: an event the plugin manager passes to listeners.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() { return getClass().getSimpleName(); }
}
