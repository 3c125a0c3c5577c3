/*
 * Wraps the per-player state map keyed by UUID that YamlBaseStateRepository loads and saves.
 */
package games.dmg.spigotbase;

import java.util.Map;
import java.util.UUID;

record PersistentState(Map<UUID, PlayerState> players) {
}
