/*
 * Maps a 4-wide, 5-tall rectangular portal frame onto block positions and searches for such a
 * frame around a clicked block. A portal is fixed by its lowest corner plus an axis. position()
 * turns a (horizontal, vertical) offset inside the frame into world coordinates, advancing x for
 * axis X and z for axis Z. frameBlocks and interiorBlocks are built on it, and findFrame tests
 * candidate corners against caller-supplied predicates, so the class itself never reads the world.
 */
package games.dmg.spigotbase;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

public final class PocketPortalGeometry {
    private PocketPortalGeometry() {
    }

    /**
     * Tries every corner that would put the clicked block inside the 4x5 box: axis X before Z,
     * then horizontal offsets 0-3, then vertical offsets 0-4, returning the first match. Example:
     * clicked at x=10, y=64 with axis X and offsets 2 and 1 gives a corner at x=8, y=63, with z
     * unchanged. The coordinate across the axis always stays the clicked one.
     */
    public static Optional<PocketPortalLocation> findFrame(
        BlockPosition clicked,
        UUID worldId,
        String worldName,
        Predicate<BlockPosition> isFrameMaterial,
        Predicate<BlockPosition> isOpenInterior
    ) {
        for (PocketPortalAxis axis : PocketPortalAxis.values()) {
            int clickedHorizontal = axis == PocketPortalAxis.X ? clicked.x() : clicked.z();
            for (int horizontalOffset = 0; horizontalOffset < 4; horizontalOffset++) {
                for (int verticalOffset = 0; verticalOffset < 5; verticalOffset++) {
                    int originHorizontal = clickedHorizontal - horizontalOffset;
                    int originY = clicked.y() - verticalOffset;
                    PocketPortalLocation candidate =
                        axis == PocketPortalAxis.X
                            ? new PocketPortalLocation(
                                worldId,
                                worldName,
                                originHorizontal,
                                originY,
                                clicked.z(),
                                axis
                            )
                            : new PocketPortalLocation(
                                worldId,
                                worldName,
                                clicked.x(),
                                originY,
                                originHorizontal,
                                axis
                            );
                    // A candidate matches only if all 14 frame blocks pass isFrameMaterial and all
                    // 6 interior blocks pass isOpenInterior.
                    if (
                        frameBlocks(candidate).stream().allMatch(isFrameMaterial) &&
                            interiorBlocks(candidate).stream().allMatch(isOpenInterior)
                    ) {
                        return Optional.of(candidate);
                    }
                }
            }
        }
        return Optional.empty();
    }

    public static List<BlockPosition> frameBlocks(PocketPortalLocation portal) {
        // Rows 0 and 4 give 4 blocks each. Columns 0 and 3 add only rows 1-3, so corners are not
        // listed twice: 8 + 6 = 14, returned as an unmodifiable copy.
        List<BlockPosition> blocks = new ArrayList<>(14);
        for (int horizontal = 0; horizontal < 4; horizontal++) {
            blocks.add(position(portal, horizontal, 0));
            blocks.add(position(portal, horizontal, 4));
        }
        for (int vertical = 1; vertical < 4; vertical++) {
            blocks.add(position(portal, 0, vertical));
            blocks.add(position(portal, 3, vertical));
        }
        return List.copyOf(blocks);
    }

    public static List<BlockPosition> interiorBlocks(PocketPortalLocation portal) {
        List<BlockPosition> blocks = new ArrayList<>(6);
        // Columns 1-2 by rows 1-3 give the 6 opening blocks.
        for (int horizontal = 1; horizontal < 3; horizontal++) {
            for (int vertical = 1; vertical < 4; vertical++) {
                blocks.add(position(portal, horizontal, vertical));
            }
        }
        return List.copyOf(blocks);
    }

    public static boolean isFrame(PocketPortalLocation portal, BlockPosition position) {
        return frameBlocks(portal).contains(position);
    }

    public static boolean isInterior(PocketPortalLocation portal, BlockPosition position) {
        return interiorBlocks(portal).contains(position);
    }

    private static BlockPosition position(
        PocketPortalLocation portal,
        int horizontal,
        int vertical
    ) {
        return portal.axis() == PocketPortalAxis.X
            ? new BlockPosition(portal.x() + horizontal, portal.y() + vertical, portal.z())
            : new BlockPosition(portal.x(), portal.y() + vertical, portal.z() + horizontal);
    }
}
