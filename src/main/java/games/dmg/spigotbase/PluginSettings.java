/*
 * Holds the plugin's tunable numbers and material names as one immutable record built from a
 * loosely typed key-value map. The from method reads each dashed key, uses a built-in default when
 * the key is absent, and turns numbers and lists into typed values. The compact constructor then
 * checks ranges and the ordering between related fields, such as tiers that must rise or fall. It
 * also trims each material name and upper-cases it. Any bad value ends in an
 * IllegalArgumentException that names the key, so a record that exists has passed every check.
 * This record checks only that material names are non-blank, not that they name real materials.
 */
package games.dmg.spigotbase;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Components are positional, and from passes its arguments in exactly this order, so adding or
 * moving a component means changing the matching argument in from at the same position.
 */
public record PluginSettings(
    int baseUnlockBlocks,
    int navigationUnlockBlocks,
    int initialRadius,
    int initialVerticalRange,
    int stoneExpansionBlocks,
    int deepslateExpansionBlocks,
    int obsidianExpansionBlocks,
    int firstExpandedRadius,
    int secondExpandedRadius,
    int thirdExpandedRadius,
    long relocationCooldownSeconds,
    int flightWarningBuffer,
    int secondFlightVerticalRange,
    int teleportUnlockPlacements,
    int spawnableOverlayUnlockPlacements,
    int secondWarmupPlacements,
    int thirdWarmupPlacements,
    int instantWarmupPlacements,
    int initialWarmupSeconds,
    int secondWarmupSeconds,
    int thirdWarmupSeconds,
    int firstCooldownBreaks,
    int secondCooldownBreaks,
    int thirdCooldownBreaks,
    int instantCooldownBreaks,
    long initialTeleportCooldownSeconds,
    long secondTeleportCooldownSeconds,
    long thirdTeleportCooldownSeconds,
    long fourthTeleportCooldownSeconds,
    int visitorUnlockDiamondCost,
    int pocketBaseUnlockCost,
    int pocketBaseUpgradeCost,
    int pocketBaseBiomeChangeCost,
    Set<String> baseUnlockMaterials,
    String stoneExpansionMaterial,
    String deepslateExpansionMaterial,
    String obsidianExpansionMaterial,
    String visitorCurrencyMaterial,
    String pocketBaseCurrencyMaterial,
    String pocketBaseBiomeCurrencyMaterial,
    String pocketBasePortalFrameMaterial,
    Set<String> cooldownExcludedMaterials,
    int bossBarDurationTicks,
    int navigationParticleCount,
    int titleFadeInTicks,
    int titleStayTicks,
    int titleFadeOutTicks
) {
    // Defaults that from uses for missing keys; together they satisfy every constructor check, so
    // from on an empty map succeeds, and changing one can make that call throw.
    private static final int DEFAULT_BASE_UNLOCK_BLOCKS = 250;
    private static final int DEFAULT_NAVIGATION_UNLOCK_BLOCKS = 500;
    private static final int DEFAULT_INITIAL_RADIUS = 10;
    private static final int DEFAULT_INITIAL_VERTICAL_RANGE = 25;
    private static final int DEFAULT_STONE_EXPANSION_BLOCKS = 500;
    private static final int DEFAULT_DEEPSLATE_EXPANSION_BLOCKS = 1_000;
    private static final int DEFAULT_OBSIDIAN_EXPANSION_BLOCKS = 1_000;
    private static final int DEFAULT_FIRST_EXPANDED_RADIUS = 25;
    private static final int DEFAULT_SECOND_EXPANDED_RADIUS = 75;
    private static final int DEFAULT_THIRD_EXPANDED_RADIUS = 150;
    // 86,400 seconds is 24 hours.
    private static final long DEFAULT_RELOCATION_COOLDOWN_SECONDS = 86_400L;
    private static final int DEFAULT_FLIGHT_WARNING_BUFFER = 5;
    private static final int DEFAULT_SECOND_FLIGHT_VERTICAL_RANGE = 100;
    private static final int DEFAULT_TELEPORT_UNLOCK_PLACEMENTS = 200;
    private static final int DEFAULT_SPAWNABLE_OVERLAY_UNLOCK_PLACEMENTS = 250;
    private static final int DEFAULT_SECOND_WARMUP_PLACEMENTS = 1_000;
    private static final int DEFAULT_THIRD_WARMUP_PLACEMENTS = 2_000;
    private static final int DEFAULT_INSTANT_WARMUP_PLACEMENTS = 12_000;
    private static final int DEFAULT_INITIAL_WARMUP_SECONDS = 30;
    private static final int DEFAULT_SECOND_WARMUP_SECONDS = 15;
    private static final int DEFAULT_THIRD_WARMUP_SECONDS = 5;
    private static final int DEFAULT_FIRST_COOLDOWN_BREAKS = 1_000;
    private static final int DEFAULT_SECOND_COOLDOWN_BREAKS = 2_000;
    private static final int DEFAULT_THIRD_COOLDOWN_BREAKS = 3_000;
    private static final int DEFAULT_INSTANT_COOLDOWN_BREAKS = 5_000;
    // 3 * 60 * 60 = 10,800 seconds; with the next three this gives 10,800, 7,200, 3,600 and 1,800,
    // which strictly decrease as the constructor requires.
    private static final long DEFAULT_INITIAL_TELEPORT_COOLDOWN_SECONDS = 3 * 60 * 60L;
    private static final long DEFAULT_SECOND_TELEPORT_COOLDOWN_SECONDS = 2 * 60 * 60L;
    private static final long DEFAULT_THIRD_TELEPORT_COOLDOWN_SECONDS = 60 * 60L;
    private static final long DEFAULT_FOURTH_TELEPORT_COOLDOWN_SECONDS = 30 * 60L;
    private static final int DEFAULT_VISITOR_UNLOCK_DIAMOND_COST = 128;
    private static final int DEFAULT_POCKET_BASE_UNLOCK_COST = 64;
    private static final int DEFAULT_POCKET_BASE_UPGRADE_COST = 16;
    private static final int DEFAULT_POCKET_BASE_BIOME_CHANGE_COST = 16;
    private static final int DEFAULT_BOSS_BAR_DURATION_TICKS = 60;
    private static final int DEFAULT_NAVIGATION_PARTICLE_COUNT = 5;
    private static final int DEFAULT_TITLE_FADE_IN_TICKS = 10;
    private static final int DEFAULT_TITLE_STAY_TICKS = 70;
    private static final int DEFAULT_TITLE_FADE_OUT_TICKS = 20;

    // Runs on every construction, direct calls as well as from, so defaults and map values pass
    // the same checks; reassigning the material parameters here means the stored fields hold the
    // normalized values.
    public PluginSettings {
        requirePositive(baseUnlockBlocks, "base-unlock-blocks");
        requirePositive(navigationUnlockBlocks, "navigation-unlock-blocks");
        // Equal values pass, so 250 and 250 is accepted while navigation 200 with base 250 throws.
        if (navigationUnlockBlocks < baseUnlockBlocks) {
            throw new IllegalArgumentException("navigation-unlock-blocks must be at least base-unlock-blocks");
        }
        requirePositive(initialRadius, "initial-radius");
        requirePositive(initialVerticalRange, "initial-vertical-range");
        requirePositive(stoneExpansionBlocks, "stone-expansion-blocks");
        requirePositive(deepslateExpansionBlocks, "deepslate-expansion-blocks");
        requirePositive(obsidianExpansionBlocks, "obsidian-expansion-blocks");
        requirePositive(firstExpandedRadius, "first-expanded-radius");
        requirePositive(secondExpandedRadius, "second-expanded-radius");
        requirePositive(thirdExpandedRadius, "third-expanded-radius");
        // Strictly increasing from initialRadius up, so the defaults 10 < 25 < 75 < 150 pass,
        // while a first expanded radius of 10 equal to the initial radius throws.
        if (firstExpandedRadius <= initialRadius
            || secondExpandedRadius <= firstExpandedRadius
            || thirdExpandedRadius <= secondExpandedRadius) {
            throw new IllegalArgumentException("expanded radii must increase at each tier");
        }
        // Zero is accepted here and for the flight warning buffer; only negative values throw.
        requireNonNegative(relocationCooldownSeconds, "relocation-cooldown-seconds");
        requireNonNegative(flightWarningBuffer, "flight-warning-buffer");
        // secondFlightVerticalRange has no positivity check of its own, but because
        // initialVerticalRange is already positive it must be at least 2.
        if (secondFlightVerticalRange <= initialVerticalRange) {
            throw new IllegalArgumentException("second-flight-vertical-range must exceed the initial range");
        }
        requirePositive(teleportUnlockPlacements, "teleport-unlock-placements");
        requirePositive(spawnableOverlayUnlockPlacements, "spawnable-overlay-unlock-placements");
        // The warm-up chain starts from teleportUnlockPlacements (defaults 200 < 1,000 < 2,000 <
        // 12,000); spawnableOverlayUnlockPlacements only has to be positive and is not part of the
        // chain.
        if (secondWarmupPlacements <= teleportUnlockPlacements
            || thirdWarmupPlacements <= secondWarmupPlacements
            || instantWarmupPlacements <= thirdWarmupPlacements) {
            throw new IllegalArgumentException("warm-up placement thresholds must increase");
        }
        requirePositive(initialWarmupSeconds, "initial-warmup-seconds");
        requirePositive(secondWarmupSeconds, "second-warmup-seconds");
        requirePositive(thirdWarmupSeconds, "third-warmup-seconds");
        // Strictly decreasing, so the defaults 30 > 15 > 5 pass and two equal durations throw.
        if (secondWarmupSeconds >= initialWarmupSeconds
            || thirdWarmupSeconds >= secondWarmupSeconds) {
            throw new IllegalArgumentException("warm-up durations must decrease");
        }
        // Only the first threshold is tested against zero, because the strict increase then makes
        // every later threshold positive too, e.g. 1,000 < 2,000 < 3,000 < 5,000.
        if (firstCooldownBreaks <= 0
            || secondCooldownBreaks <= firstCooldownBreaks
            || thirdCooldownBreaks <= secondCooldownBreaks
            || instantCooldownBreaks <= thirdCooldownBreaks) {
            throw new IllegalArgumentException("cooldown break thresholds must increase");
        }
        requireNonNegative(initialTeleportCooldownSeconds, "initial-teleport-cooldown-seconds");
        requireNonNegative(secondTeleportCooldownSeconds, "second-teleport-cooldown-seconds");
        requireNonNegative(thirdTeleportCooldownSeconds, "third-teleport-cooldown-seconds");
        requireNonNegative(fourthTeleportCooldownSeconds, "fourth-teleport-cooldown-seconds");
        // With all four non-negative and strictly decreasing, only the fourth can be zero; the
        // others must be at least 1, 2 and 3 seconds from third up to initial.
        if (secondTeleportCooldownSeconds >= initialTeleportCooldownSeconds
            || thirdTeleportCooldownSeconds >= secondTeleportCooldownSeconds
            || fourthTeleportCooldownSeconds >= thirdTeleportCooldownSeconds) {
            throw new IllegalArgumentException("teleport cooldown durations must decrease");
        }
        requirePositive(visitorUnlockDiamondCost, "visitor-unlock-diamond-cost");
        requirePositive(pocketBaseUnlockCost, "pocket-base-unlock-cost");
        requirePositive(pocketBaseUpgradeCost, "pocket-base-upgrade-cost");
        requirePositive(pocketBaseBiomeChangeCost, "pocket-base-biome-change-cost");
        // The base unlock set may not be empty, while the cooldown exclusion set below may be;
        // both are rebuilt as unmodifiable, normalized sets.
        baseUnlockMaterials = normalizedSet(baseUnlockMaterials, "base-unlock-materials", false);
        stoneExpansionMaterial = normalizedName(stoneExpansionMaterial, "stone-expansion-material");
        deepslateExpansionMaterial = normalizedName(deepslateExpansionMaterial, "deepslate-expansion-material");
        obsidianExpansionMaterial = normalizedName(obsidianExpansionMaterial, "obsidian-expansion-material");
        visitorCurrencyMaterial = normalizedName(visitorCurrencyMaterial, "visitor-currency-material");
        pocketBaseCurrencyMaterial = normalizedName(pocketBaseCurrencyMaterial, "pocket-base-currency-material");
        pocketBaseBiomeCurrencyMaterial = normalizedName(
            pocketBaseBiomeCurrencyMaterial,
            "pocket-base-biome-currency-material"
        );
        pocketBasePortalFrameMaterial = normalizedName(
            pocketBasePortalFrameMaterial,
            "pocket-base-portal-frame-material"
        );
        cooldownExcludedMaterials = normalizedSet(
            cooldownExcludedMaterials,
            "cooldown-excluded-materials",
            true
        );
        // Fade-in and fade-out may be zero ticks, but the stay time must be at least one tick.
        requirePositive(bossBarDurationTicks, "boss-bar-duration-ticks");
        requirePositive(navigationParticleCount, "navigation-particle-count");
        requireNonNegative(titleFadeInTicks, "title-fade-in-ticks");
        requirePositive(titleStayTicks, "title-stay-ticks");
        requireNonNegative(titleFadeOutTicks, "title-fade-out-ticks");
    }

    // Throws NullPointerException for a null map. Only the listed keys are read, so extra keys are
    // ignored, and a key mapped to null counts as missing and gets its default.
    public static PluginSettings from(Map<String, ?> values) {
        Objects.requireNonNull(values, "values");
        return new PluginSettings(
            integer(values, "base-unlock-blocks", DEFAULT_BASE_UNLOCK_BLOCKS),
            integer(values, "navigation-unlock-blocks", DEFAULT_NAVIGATION_UNLOCK_BLOCKS),
            integer(values, "initial-radius", DEFAULT_INITIAL_RADIUS),
            integer(values, "initial-vertical-range", DEFAULT_INITIAL_VERTICAL_RANGE),
            integer(values, "stone-expansion-blocks", DEFAULT_STONE_EXPANSION_BLOCKS),
            integer(values, "deepslate-expansion-blocks", DEFAULT_DEEPSLATE_EXPANSION_BLOCKS),
            integer(values, "obsidian-expansion-blocks", DEFAULT_OBSIDIAN_EXPANSION_BLOCKS),
            integer(values, "first-expanded-radius", DEFAULT_FIRST_EXPANDED_RADIUS),
            integer(values, "second-expanded-radius", DEFAULT_SECOND_EXPANDED_RADIUS),
            integer(values, "third-expanded-radius", DEFAULT_THIRD_EXPANDED_RADIUS),
            longInteger(values, "relocation-cooldown-seconds", DEFAULT_RELOCATION_COOLDOWN_SECONDS),
            integer(values, "flight-warning-buffer", DEFAULT_FLIGHT_WARNING_BUFFER),
            integer(values, "second-flight-vertical-range", DEFAULT_SECOND_FLIGHT_VERTICAL_RANGE),
            integer(values, "teleport-unlock-placements", DEFAULT_TELEPORT_UNLOCK_PLACEMENTS),
            integer(
                values,
                "spawnable-overlay-unlock-placements",
                DEFAULT_SPAWNABLE_OVERLAY_UNLOCK_PLACEMENTS
            ),
            integer(values, "second-warmup-placements", DEFAULT_SECOND_WARMUP_PLACEMENTS),
            integer(values, "third-warmup-placements", DEFAULT_THIRD_WARMUP_PLACEMENTS),
            integer(values, "instant-warmup-placements", DEFAULT_INSTANT_WARMUP_PLACEMENTS),
            integer(values, "initial-warmup-seconds", DEFAULT_INITIAL_WARMUP_SECONDS),
            integer(values, "second-warmup-seconds", DEFAULT_SECOND_WARMUP_SECONDS),
            integer(values, "third-warmup-seconds", DEFAULT_THIRD_WARMUP_SECONDS),
            integer(values, "first-cooldown-breaks", DEFAULT_FIRST_COOLDOWN_BREAKS),
            integer(values, "second-cooldown-breaks", DEFAULT_SECOND_COOLDOWN_BREAKS),
            integer(values, "third-cooldown-breaks", DEFAULT_THIRD_COOLDOWN_BREAKS),
            integer(values, "instant-cooldown-breaks", DEFAULT_INSTANT_COOLDOWN_BREAKS),
            longInteger(
                values,
                "initial-teleport-cooldown-seconds",
                DEFAULT_INITIAL_TELEPORT_COOLDOWN_SECONDS
            ),
            longInteger(
                values,
                "second-teleport-cooldown-seconds",
                DEFAULT_SECOND_TELEPORT_COOLDOWN_SECONDS
            ),
            longInteger(
                values,
                "third-teleport-cooldown-seconds",
                DEFAULT_THIRD_TELEPORT_COOLDOWN_SECONDS
            ),
            longInteger(
                values,
                "fourth-teleport-cooldown-seconds",
                DEFAULT_FOURTH_TELEPORT_COOLDOWN_SECONDS
            ),
            integer(values, "visitor-unlock-diamond-cost", DEFAULT_VISITOR_UNLOCK_DIAMOND_COST),
            integer(values, "pocket-base-unlock-cost", DEFAULT_POCKET_BASE_UNLOCK_COST),
            integer(values, "pocket-base-upgrade-cost", DEFAULT_POCKET_BASE_UPGRADE_COST),
            integer(
                values,
                "pocket-base-biome-change-cost",
                DEFAULT_POCKET_BASE_BIOME_CHANGE_COST
            ),
            stringSet(
                values,
                "base-unlock-materials",
                Set.of("GRASS_BLOCK", "DIRT")
            ),
            string(values, "stone-expansion-material", "STONE"),
            string(values, "deepslate-expansion-material", "DEEPSLATE"),
            string(values, "obsidian-expansion-material", "OBSIDIAN"),
            string(values, "visitor-currency-material", "DIAMOND"),
            string(values, "pocket-base-currency-material", "DIAMOND_BLOCK"),
            string(values, "pocket-base-biome-currency-material", "NETHERITE_BLOCK"),
            string(values, "pocket-base-portal-frame-material", "DIAMOND_BLOCK"),
            stringSet(values, "cooldown-excluded-materials", Set.of()),
            integer(values, "boss-bar-duration-ticks", DEFAULT_BOSS_BAR_DURATION_TICKS),
            integer(values, "navigation-particle-count", DEFAULT_NAVIGATION_PARTICLE_COUNT),
            integer(values, "title-fade-in-ticks", DEFAULT_TITLE_FADE_IN_TICKS),
            integer(values, "title-stay-ticks", DEFAULT_TITLE_STAY_TICKS),
            integer(values, "title-fade-out-ticks", DEFAULT_TITLE_FADE_OUT_TICKS)
        );
    }

    // A present value of any type goes through toString before normalizing, so a number 5 becomes
    // "5" and " stone " becomes "STONE"; the default is returned as-is and normalized later by the
    // constructor.
    private static String string(
        Map<String, ?> values,
        String key,
        String defaultValue
    ) {
        Object value = values.get(key);
        return value == null
            ? defaultValue
            : normalizedName(value.toString(), key);
    }

    // Only a List is accepted; its elements are turned into strings without normalizing, and a
    // null element fails in Object::toString with a NullPointerException.
    private static Set<String> stringSet(
        Map<String, ?> values,
        String key,
        Set<String> defaultValue
    ) {
        Object value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        // Duplicates collapse here only when the strings are identical; " dirt" and "DIRT" both
        // survive until normalizedSet merges them.
        if (value instanceof List<?> list) {
            return list.stream()
                .map(Object::toString)
                .collect(Collectors.toUnmodifiableSet());
        }
        // A single string such as "DIRT" is rejected rather than treated as a one-element list.
        throw new IllegalArgumentException(key + " must be a list");
    }

    // A null set is rejected whatever allowEmpty says. Normalizing every element makes names that
    // differ only by case or surrounding spaces merge, e.g. [" dirt", "DIRT"] becomes {"DIRT"}.
    private static Set<String> normalizedSet(
        Set<String> values,
        String key,
        boolean allowEmpty
    ) {
        if (values == null || (!allowEmpty && values.isEmpty())) {
            throw new IllegalArgumentException(key + " must not be empty");
        }
        return values.stream()
            .map(value -> normalizedName(value, key))
            .collect(Collectors.toUnmodifiableSet());
    }

    // Turns " grass_block " into "GRASS_BLOCK"; Locale.ROOT keeps the result the same whatever the
    // server's default locale, where for example Turkish rules would change the upper-case form of
    // "i".
    private static String normalizedName(String value, String key) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException(key + " contains an empty material name");
        }
        return value.trim().toUpperCase(Locale.ROOT);
    }

    // Reads through longInteger, so the same type rules apply, then rejects anything outside int
    // range, e.g. 3,000,000,000 throws instead of wrapping to a negative int.
    private static int integer(Map<String, ?> values, String key, int defaultValue) {
        long value = longInteger(values, key, defaultValue);
        if (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) {
            throw new IllegalArgumentException(key + " must be a 32-bit integer");
        }
        return (int) value;
    }

    // Any Number is accepted and a missing key gives the default; a numeric string such as "5" is
    // not a Number and throws.
    private static long longInteger(Map<String, ?> values, String key, long defaultValue) {
        Object value = values.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Number number) {
            // Floating-point values are accepted only when they hold a whole number
            if (number instanceof Float || number instanceof Double) {
                double decimal = number.doubleValue();
                // Math.rint returns the nearest whole number, so 5.0 passes and 5.5 throws; the
                // isFinite test is needed because rint of an infinity equals itself, while NaN
                // already fails the equality.
                if (!Double.isFinite(decimal) || decimal != Math.rint(decimal)) {
                    throw new IllegalArgumentException(key + " must be an integer");
                }
            }
            return number.longValue();
        }
        throw new IllegalArgumentException(key + " must be an integer");
    }

    // Takes a long so that int and long fields share one check, with ints widened on the call.
    private static void requirePositive(long value, String name) {
        if (value <= 0) {
            throw new IllegalArgumentException(name + " must be positive");
        }
    }

    private static void requireNonNegative(long value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " must not be negative");
        }
    }
}
