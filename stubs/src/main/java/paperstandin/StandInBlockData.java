// Stand-in for the Paper API: block states (plain, slab with its type, stairs with their half), parsed from "[key=value]".
package paperstandin;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Slab;
import org.bukkit.block.data.type.Stairs;

public class StandInBlockData implements BlockData {
    private final Material material;

    StandInBlockData(Material material) { this.material = material; }
    @Override public Material getMaterial() { return material; }
    /**
     * Gives back the same object rather than a copy, unlike Bukkit's BlockData.clone.
     */
    @Override public StandInBlockData clone() { return this; }

    public static BlockData of(Material material, String data) {
        // Any key is accepted as long as the brackets match the pattern, unlike Bukkit, which
        // rejects properties the block does not have.
        if (!material.isBlock() || !data.matches("(\\[(\\w+=\\w+(,\\w+=\\w+)*)?])?")) {
            throw new IllegalArgumentException("Not a block state: " + material + data);
        }
        if (material.name().endsWith("_SLAB")) {
            return new SlabData(material, Slab.Type.valueOf(property(data, "type")));
        }
        return material.name().endsWith("_STAIRS") ? new StairsData(material, Stairs.Half.valueOf(property(data, "half")))
                : new StandInBlockData(material);
    }

    private static String property(String data, String key) {
        Matcher value = Pattern.compile("[\\[,]" + key + "=(\\w+)").matcher(data);
        return value.find() ? value.group(1).toUpperCase(Locale.ROOT) : "BOTTOM";
    }

    private static final class SlabData extends StandInBlockData implements Slab {
        private final Type type;

        SlabData(Material material, Type type) {
            super(material);
            this.type = type;
        }

        @Override public Type getType() { return type; }
    }

    private static final class StairsData extends StandInBlockData implements Stairs {
        private final Half half;

        StairsData(Material material, Half half) {
            super(material);
            this.half = half;
        }

        @Override public Half getHalf() { return half; }
    }
}
