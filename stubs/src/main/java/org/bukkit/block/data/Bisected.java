// Stand-in for the Paper API: a block with an upper and lower half.
package org.bukkit.block.data;

public interface Bisected extends BlockData {
    Half getHalf();

    enum Half {
        TOP, BOTTOM
    }
}
