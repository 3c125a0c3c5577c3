/*
 * Turns a tagged echo shard into a keystone that moves a player between their own Pocket Base
 * world and the place they came from. registerRecipe makes the item craftable. onInteract
 * recognises it by a byte flag in its persistent data and calls leavePocket when the player stands
 * in a pocket world they own, otherwise enterPocket. The return point is saved through
 * KeystoneReturnStore before each teleport, and a failed save aborts the teleport.
 */
package games.dmg.spigotbase;

import java.io.IOException;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

final class PocketBaseKeystoneService implements Listener {
    private final Server server;
    private final PocketBaseManager pocketBases;
    private final KeystoneReturnStore returns;
    private final NamespacedKey key;
    /**
     * Serves both as the recipe key and as the persistent-data tag that marks the keystone item.
     */
    private final Logger logger;

    PocketBaseKeystoneService(
        Server server,
        PocketBaseManager pocketBases,
        KeystoneReturnStore returns,
        NamespacedKey key,
        Logger logger
    ) {
        this.server = server;
        this.pocketBases = pocketBases;
        this.returns = returns;
        this.key = key;
        this.logger = logger;
    }

    void registerRecipe() {
        ItemStack keystone = new ItemStack(Material.ECHO_SHARD, 1);
        ItemMeta meta = keystone.getItemMeta();
        meta.setDisplayName("Pocket Base Keystone");
        // onInteract tests only that this flag is present, not its value.
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
        keystone.setItemMeta(meta);
        ShapedRecipe recipe = new ShapedRecipe(key, keystone);
        // Eight obsidian around one ender pearl in the centre.
        recipe.shape("OOO", "OEO", "OOO");
        recipe.setIngredient('O', Material.OBSIDIAN);
        recipe.setIngredient('E', Material.ENDER_PEARL);
        server.addRecipe(recipe);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        ItemStack item = event.getItem();
        ItemMeta meta = item == null ? null : item.getItemMeta();
        // Only main-hand right clicks with a tagged item count, so the event that fires for the
        // off hand is ignored.
        if (
            (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) ||
                event.getHand() != EquipmentSlot.HAND ||
                meta == null ||
                !meta.getPersistentDataContainer().has(key, PersistentDataType.BYTE)
        ) {
            return;
        }
        // Cancelling stops the click's normal interaction from also happening.
        event.setCancelled(true);
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        // ownerForPocketWorld is empty for ordinary worlds and equals(null) is false, so those go
        // to enterPocket. A player in someone else's pocket world also enters their own pocket.
        if (playerId.equals(pocketBases.ownerForPocketWorld(player.getWorld().getUID()).orElse(null))) {
            leavePocket(player);
        } else {
            enterPocket(player);
        }
    }

    private void leavePocket(Player player) {
        // The destination is worked out before forget runs. The stored block gets 0.5 added on x
        // and z so the player lands in the block centre, and a missing entry or an unloaded world
        // falls back to the spawn of the server's first world.
        Location destination = returns.get(player.getUniqueId())
            .flatMap(place -> Optional.ofNullable(server.getWorld(place.worldId())).map(world ->
                new Location(world, place.x() + 0.5, place.y(), place.z() + 0.5, place.yaw(), place.pitch())
            ))
            .orElseGet(() -> server.getWorlds().get(0).getSpawnLocation());
        try {
            // Forgetting comes before teleporting, so a failed save leaves the player in the
            // pocket with the return point still stored.
            returns.forget(player.getUniqueId());
        } catch (IOException exception) {
            refuseUnsaved(player, exception);
            return;
        }
        player.teleport(destination);
    }

    private void enterPocket(Player player) {
        // The locked default state has level 0, so players who never upgraded are refused.
        if (pocketBases.state(player.getUniqueId()).level() < 1) {
            player.sendMessage(ChatColor.RED + "Pocket Base I is still locked.");
            return;
        }
        Location location = player.getLocation();
        World world = location.getWorld();
        try {
            // Saves the block coordinates plus facing. The pocket teleport happens only after this
            // save succeeds, so a player never arrives without a stored way back.
            returns.remember(player.getUniqueId(), new BaseLocation(
                world.getUID(),
                world.getName(),
                location.getBlockX(),
                location.getBlockY(),
                location.getBlockZ(),
                location.getYaw(),
                location.getPitch()
            ));
        } catch (IOException exception) {
            refuseUnsaved(player, exception);
            return;
        }
        player.teleport(pocketBases.arrival(player.getUniqueId()));
    }

    private void refuseUnsaved(Player player, IOException exception) {
        logger.log(Level.SEVERE, "Could not save the Pocket Base keystone return", exception);
        player.sendMessage(ChatColor.RED + "The keystone return point could not be saved.");
    }
}
