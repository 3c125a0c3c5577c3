package games.dmg.spigotbase;

import static games.dmg.spigotbase.PocketPortalGeometry.findFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

final class PocketPortalGeometryTest {
    @Test
    void findsAWholeOpenFrameFromAnyOfItsBlocks() {
        var world = new UUID(0, 1);
        for (var axis : PocketPortalAxis.values()) {
            var portal = new PocketPortalLocation(world, "world", 3, 64, 5, axis);
            var frame = new HashSet<>(PocketPortalGeometry.frameBlocks(portal));
            // Opposite corner: the frame is 4 wide and 5 tall, so 2*4 + 2*3 = 14 blocks.
            var far = axis == PocketPortalAxis.X ? new BlockPosition(6, 68, 5) : new BlockPosition(3, 68, 8);
            var inside = PocketPortalGeometry.interiorBlocks(portal).get(0);
            assertEquals(List.of(14, true), List.of(frame.size(), frame.contains(far)));
            for (var clicked : frame) {
                // Any frame block finds the same anchored portal while the interior is open.
                assertEquals(Optional.of(portal), findFrame(clicked, world, "world", frame::contains, p -> !frame.contains(p)));
            }
            // One blocked interior block makes the frame unusable.
            assertEquals(Optional.empty(), findFrame(far, world, "world", frame::contains, p -> !p.equals(inside)));
            frame.remove(new BlockPosition(3, 64, 5));
            // With the anchor corner gone the frame is incomplete, even though the interior is
            // open.
            assertEquals(Optional.empty(), findFrame(far, world, "world", frame::contains, p -> true));
        }
    }
}
