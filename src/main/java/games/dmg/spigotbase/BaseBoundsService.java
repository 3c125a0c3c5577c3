/*
 * Maps a player's progression to the size of their base area. The size level picks a horizontal
 * radius and the flight level picks a vertical range, both read from the current settings on every
 * call. area combines the two with the player's base anchor.
 */
package games.dmg.spigotbase;

public final class BaseBoundsService {
    private final PluginSettingsProvider settings;

    public BaseBoundsService(PluginSettings settings) {
        this(new PluginSettingsProvider(settings));
    }

    public BaseBoundsService(PluginSettingsProvider settings) {
        this.settings = settings;
    }

    /**
     * Only size levels 0 to 3 are valid; any other level throws instead of falling back to some
     * radius.
     */
    public int radius(PlayerState player) {
        return switch (player.sizeLevel()) {
            case 0 -> settings.current().initialRadius();
            case 1 -> settings.current().firstExpandedRadius();
            case 2 -> settings.current().secondExpandedRadius();
            case 3 -> settings.current().thirdExpandedRadius();
            default -> throw new IllegalArgumentException("unknown size level");
        };
    }

    /** Flight level 3 has no vertical limit. */
    public int verticalRange(PlayerState player) {
        return switch (player.flightLevel()) {
            // Flight levels 0 and 1 share the initial range, so reaching flight level 1 adds no
            // vertical reach.
            case 0, 1 -> settings.current().initialVerticalRange();
            case 2 -> settings.current().secondFlightVerticalRange();
            case 3 -> Integer.MAX_VALUE;
            default -> throw new IllegalArgumentException("unknown flight level");
        };
    }

    public BaseArea area(PlayerState player) {
        // Callers must only ask for an area once the player has a base, otherwise this throws.
        BaseLocation base = player.base().orElseThrow(() -> new IllegalStateException("player has not established a base"));
        return new BaseArea(base, radius(player), verticalRange(player));
    }
}
