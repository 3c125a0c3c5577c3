// Stand-in for the Paper API: a block position in a world, answering from what the world holds.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() { return world.blockData(x, y, z).getMaterial(); }
    public void setType(Material type) { setBlockData(type.createBlockData()); }
    /**
     * applyPhysics is ignored here; Bukkit skips neighbour updates when it is false.
     */
    public void setType(Material type, boolean applyPhysics) { setType(type); }
    public BlockData getBlockData() { return world.blockData(x, y, z).clone(); }
    public void setBlockData(BlockData data) { world.setBlockData(x, y, z, data.clone()); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public World getWorld() { return world; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public boolean isPassable() { return !getType().isSolid(); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    public Block getRelative(BlockFace face) { return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ()); }
    public byte getLightFromSky() { return (byte) world.skyLight(x, y, z); }
    /**
     * This light falls off by one per block of distance even through walls, whereas in the game
     * opaque blocks stop light.
     */
    public byte getLightFromBlocks() { return (byte) world.blockLight(x, y, z); }
    @Override public boolean equals(Object other) { return other instanceof Block that && getLocation().equals(that.getLocation()); }
    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
}
