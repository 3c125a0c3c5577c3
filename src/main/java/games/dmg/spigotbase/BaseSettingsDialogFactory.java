/*
 * Builds the base-settings menu as a Paper dialog tree. The first step turns player state,
 * pocket-base state and plugin settings into a tree of immutable records: lists, multi-action
 * menus, confirmations and notices. The second step, render, walks that tree recursively and turns
 * each node into a Paper Dialog or ActionButton. Every button only runs a "/basesettings …" chat
 * command, so the dialog itself changes no state. Nested dialogs get a Back button that runs
 * "/basesettings ui", and the root dialog does not.
 */
package games.dmg.spigotbase;

import io.papermc.paper.dialog.Dialog;
import io.papermc.paper.registry.RegistryKey;
import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.action.DialogAction;
import io.papermc.paper.registry.data.dialog.body.DialogBody;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import io.papermc.paper.registry.set.RegistrySet;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;

final class BaseSettingsDialogFactory {
    /**
     * Width given to the plain-message body of every dialog, whether root or nested.
     */
    private static final int DIALOG_WIDTH = 420;

    private final PluginSettings settings;

    BaseSettingsDialogFactory(PluginSettings settings) {
        this.settings = settings;
    }

    /**
     * Builds the specification tree and renders it as the root, so the top level gets no Back
     * button.
     */
    Dialog create(PlayerState owner, PocketBaseState pocket) {
        return render(specification(owner, pocket));
    }

    /**
     * Returns the unrendered tree. The root is a two-column list of four child dialogs with
     * 190-wide buttons. Its body summarises progress, e.g. base 2, size 1, flight 0 gives "Base
     * 2/4 • Size 1/3 • Flight 0/3", followed by the pocket level and the humanized biome name.
     */
    DialogSpec specification(PlayerState owner, PocketBaseState pocket) {
        List<DialogSpec> dialogs = List.of(
                generalSettings(owner),
                progressReport(),
                baseUpgrade(owner),
                pocketSettings(owner, pocket)
        );
        return new ListSpec(
                content(
                        "Base Settings",
                        "Base Settings",
                        "Base " + owner.baseLevel() + "/4"
                                + " • Size " + owner.sizeLevel() + "/3"
                                + " • Flight " + owner.flightLevel() + "/3"
                                + "\nPocket Base " + pocket.level() + " • "
                                + humanize(pocket.biome().commandName())
                ),
                dialogs,
                2,
                190
        );
    }

    /**
     * Each toggle's command names the opposite of the current state, so clicking flips it. For
     * example, navigationEnabled true yields "basesettings navigation disable". Visitors uses
     * "blocked"/"allowed" instead of enable/disable. A locked toggle still carries its command;
     * only its label and tooltip change.
     */
    private DialogSpec generalSettings(PlayerState owner) {
        List<ButtonSpec> actions = List.of(
                toggle(
                        "Visitors",
                        owner.baseLevel() >= 4,
                        owner.visitorsEnabled(),
                        "Allowed",
                        "Blocked",
                        "basesettings visitors " + (owner.visitorsEnabled() ? "blocked" : "allowed")
                ),
                toggle(
                        "Navigation",
                        owner.baseLevel() >= 2,
                        owner.navigationEnabled(),
                        "Enabled",
                        "Disabled",
                        "basesettings navigation " + mode(!owner.navigationEnabled())
                ),
                toggle(
                        "Flight",
                        owner.flightLevel() >= 1,
                        owner.flightEnabled(),
                        "Enabled",
                        "Disabled",
                        "basesettings flight " + mode(!owner.flightEnabled())
                ),
                toggle(
                        "Border",
                        owner.baseLevel() >= 1 && owner.base().isPresent(),
                        owner.borderEnabled(),
                        "Enabled",
                        "Disabled",
                        "basesettings border " + mode(!owner.borderEnabled())
                ),
                toggle(
                        "Spawnable Overlay",
                        owner.baseLevel() >= 1
                                && owner.base().isPresent()
                                && owner.totalBlocksPlaced() >= settings.spawnableOverlayUnlockPlacements(),
                        owner.spawnableOverlayEnabled(),
                        "Enabled",
                        "Disabled",
                        "basesettings spawnable " + mode(!owner.spawnableOverlayEnabled())
                ),
                toggle(
                        "Progress Boss Bar",
                        true,
                        owner.bossBarEnabled(),
                        "Enabled",
                        "Disabled",
                        "basesettings bossbar " + mode(!owner.bossBarEnabled())
                )
        );
        // Six toggles laid out in two columns give three rows.
        return new MultiSpec(
                content(
                        "Base Controls",
                        "Base Controls",
                        "Select a setting to change it. Locked controls remain visible and explain their "
                                + "requirement in chat when selected."
                ),
                actions,
                2
        );
    }

    /**
     * A notice whose single button asks for the chat status report instead of returning to the
     * parent.
     */
    private DialogSpec progressReport() {
        return new NoticeSpec(
                content(
                        "Progress Report",
                        "Progress Report",
                        "Display the detailed progression report in chat."
                ),
                commandButton("Show in Chat", "basesettings status")
        );
    }

    /**
     * There are three outcomes. Level 4 or above shows an "already unlocked" notice. Level 3 with
     * an established base offers the purchase. Everything else, including level 3 with no base
     * yet, shows the locked notice.
     */
    private DialogSpec baseUpgrade(PlayerState owner) {
        if (owner.baseLevel() >= 4) {
            return notice("Base IV", "Base IV and visitor access are already unlocked.");
        }
        if (owner.baseLevel() >= 3 && !owner.base().isEmpty()) {
            return confirmation(
                    "Unlock Base IV",
                    "Purchase visitor access for " + settings.visitorUnlockDiamondCost() + " diamonds?",
                    "basesettings upgrade"
            );
        }
        return notice(
                "Base IV — Locked",
                "Unlock and establish Base III before purchasing Base IV visitor access."
        );
    }

    /**
     * A one-column list of four pocket sub-dialogs, each of which decides for itself whether it is
     * locked.
     */
    private DialogSpec pocketSettings(PlayerState owner, PocketBaseState pocket) {
        List<DialogSpec> dialogs = List.of(
                pocketUpgrade(owner, pocket),
                pocketFlightSettings(pocket),
                pocketMobSettings(pocket),
                pocketBiomeSettings(pocket)
        );
        // At level 0 the body only says the pocket is locked. Otherwise it shows world type/biome,
        // mob states and a three-way flight line: enabled, disabled, or not yet unlocked.
        return new ListSpec(
                content(
                        "Pocket Base",
                        "Pocket Base " + pocket.level(),
                        pocket.level() == 0
                                ? "Pocket Base is locked."
                                : "Biome: " + pocket.biome().worldType().commandName()
                                + "/" + pocket.biome().commandName()
                                + "\nHostile mobs: " + enabled(pocket.hostileMobSpawningEnabled())
                                + " • Passive mobs: " + enabled(pocket.passiveMobSpawningEnabled())
                                + "\nFlight: " + (pocket.flightUnlocked()
                                ? pocket.flightEnabled() ? "Enabled" : "Disabled"
                                : "Complete a raid to unlock")
                ),
                dialogs,
                1,
                260
        );
    }

    /**
     * Requires Base IV and an established base. Level 0 uses the unlock price and any higher level
     * uses the flat upgrade price. The title names the next level, e.g. level 2 gives "Upgrade to
     * Pocket Base 3".
     */
    private DialogSpec pocketUpgrade(PlayerState owner, PocketBaseState pocket) {
        if (owner.baseLevel() < 4 || owner.base().isEmpty()) {
            return notice("Pocket Upgrade — Locked", "Establish Base IV before purchasing a Pocket Base.");
        }
        int price = pocket.level() == 0
                ? settings.pocketBaseUnlockCost()
                : settings.pocketBaseUpgradeCost();
        String currency = humanize(settings.pocketBaseCurrencyMaterial());
        String title = pocket.level() == 0
                ? "Unlock Pocket Base I"
                : "Upgrade to Pocket Base " + (pocket.level() + 1);
        return confirmation(
                title,
                "Purchase this upgrade for " + price + " " + currency + "?",
                "basesettings pocket upgrade"
        );
    }

    /**
     * Gated only by flightUnlocked, not by pocket level, so this can be available independently of
     * upgrades.
     */
    private DialogSpec pocketFlightSettings(PocketBaseState pocket) {
        if (!pocket.flightUnlocked()) {
            return notice(
                    "Pocket Flight — Locked",
                    "Win a raid in your Pocket Base to unlock automatic flight."
            );
        }
        return new MultiSpec(
                content(
                        "Pocket Flight",
                        "Pocket Flight",
                        "Control automatic owner flight. Flight granted by the gold portal is unaffected."
                ),
                List.of(toggle(
                        "Automatic Flight",
                        true,
                        pocket.flightEnabled(),
                        "Enabled",
                        "Disabled",
                        "basesettings pocket flight " + mode(!pocket.flightEnabled())
                )),
                1
        );
    }

    /**
     * Both mob categories unlock together at pocket level 1 and toggle independently through
     * separate commands.
     */
    private DialogSpec pocketMobSettings(PocketBaseState pocket) {
        if (pocket.level() < 1) {
            return notice(
                    "Mob Spawning — Locked",
                    "Unlock Pocket Base I to control natural mob spawning."
            );
        }
        List<ButtonSpec> actions = List.of(
                toggle(
                        "Hostile Mobs",
                        true,
                        pocket.hostileMobSpawningEnabled(),
                        "Enabled",
                        "Disabled",
                        "basesettings pocket mobs hostile "
                                + mode(!pocket.hostileMobSpawningEnabled())
                ),
                toggle(
                        "Passive Mobs",
                        true,
                        pocket.passiveMobSpawningEnabled(),
                        "Enabled",
                        "Disabled",
                        "basesettings pocket mobs passive "
                                + mode(!pocket.passiveMobSpawningEnabled())
                )
        );
        return new MultiSpec(
                content(
                        "Mob Spawning",
                        "Mob Spawning",
                        "Control natural spawning independently for each mob category."
                ),
                actions,
                1
        );
    }

    private DialogSpec pocketBiomeSettings(PocketBaseState pocket) {
        if (pocket.level() < 1) {
            return notice(
                    "Change Biome — Locked",
                    "Unlock Pocket Base I to purchase biome changes."
            );
        }
        // One submenu per world type, in the enum's declaration order.
        List<DialogSpec> worldTypes = Arrays.stream(PocketBaseWorldType.values())
                .map(type -> pocketBiomeType(pocket, type))
                .toList();
        return new ListSpec(
                content(
                        "Change Biome",
                        "Change Biome",
                        "Current biome: " + pocket.biome().worldType().commandName()
                                + "/" + pocket.biome().commandName()
                                + "\nEach change costs " + settings.pocketBaseBiomeChangeCost() + " "
                                + humanize(settings.pocketBaseBiomeCurrencyMaterial()) + "."
                ),
                worldTypes,
                1,
                220
        );
    }

    /**
     * Keeps only the biomes belonging to this world type, in enum order, each becoming a leaf
     * dialog in a two-column list.
     */
    private DialogSpec pocketBiomeType(PocketBaseState pocket, PocketBaseWorldType worldType) {
        List<DialogSpec> biomes = Arrays.stream(PocketBaseBiome.values())
                .filter(biome -> biome.worldType() == worldType)
                .map(biome -> biomeConfirmation(pocket, biome))
                .toList();
        return new ListSpec(
                content(
                        humanize(worldType.commandName()),
                        humanize(worldType.commandName()) + " Biomes",
                        "Choose a biome subtype. The active biome is marked as selected."
                ),
                biomes,
                2,
                190
        );
    }

    /**
     * The current biome becomes a notice titled with " — Selected", so it cannot be bought again.
     * Any other biome becomes a confirmation whose command names its world type and biome, e.g.
     * "basesettings pocket type <worldType> <biome>".
     */
    private DialogSpec biomeConfirmation(PocketBaseState pocket, PocketBaseBiome biome) {
        String title = humanize(biome.commandName()) + (pocket.biome() == biome ? " — Selected" : "");
        if (pocket.biome() == biome) {
            return notice(title, "This is your Pocket Base's current biome.");
        }
        return confirmation(
                title,
                "Change the Pocket Base biome for " + settings.pocketBaseBiomeChangeCost() + " "
                        + humanize(settings.pocketBaseBiomeCurrencyMaterial()) + "?",
                "basesettings pocket type " + biome.worldType().commandName()
                        + " " + biome.commandName()
        );
    }

    /**
     * The title doubles as the external title, so the parent list's button shows the same text as
     * the dialog header.
     */
    private static DialogSpec confirmation(String title, String message, String command) {
        return new ConfirmationSpec(
                content(title, title, message),
                commandButton("Confirm", command)
        );
    }

    /**
     * A null action makes render choose between a plain notice at the root and a Back-button
     * notice when nested.
     */
    private static DialogSpec notice(String title, String message) {
        return new NoticeSpec(content(title, title, message), null);
    }

    /**
     * The label is "name: state", where state is the active or inactive label, or "Locked" when
     * not unlocked, e.g. "Flight: Locked". The leading "/" is added because runCommand expects
     * slash-prefixed command text.
     */
    private static ButtonSpec toggle(
            String name,
            boolean unlocked,
            boolean active,
            String activeLabel,
            String inactiveLabel,
            String command
    ) {
        String state = unlocked ? active ? activeLabel : inactiveLabel : "Locked";
        String tooltip = unlocked ? "Click to change this setting." : "This setting has not been unlocked yet.";
        return new ButtonSpec(name + ": " + state, tooltip, 190, "/" + command);
    }

    /**
     * The empty tooltip tells render to attach no tooltip at all.
     */
    private static ButtonSpec commandButton(String label, String command) {
        return new ButtonSpec(label, "", 150, "/" + command);
    }

    private static DialogContent content(String title, String externalTitle, String message) {
        return new DialogContent(title, externalTitle, message);
    }

    private static Dialog render(DialogSpec specification) {
        return render(specification, true);
    }

    /**
     * Recurses through the tree. Only the top call passes root=true, so every nested dialog
     * receives a Back button.
     */
    private static Dialog render(DialogSpec specification, boolean root) {
        ActionButton back = root ? null : backButton();
        DialogType dialogType;
        // Children are rendered as non-root dialogs and passed inline as a value set, not as
        // references to registered dialog keys.
        if (specification instanceof ListSpec list) {
            List<Dialog> dialogs = list.dialogs().stream()
                    .map(child -> render(child, false))
                    .toList();
            dialogType = DialogType.dialogList(
                    RegistrySet.valueSet(RegistryKey.DIALOG, dialogs),
                    back,
                    list.columns(),
                    list.buttonWidth()
            );
        } else if (specification instanceof MultiSpec multi) {
            List<ActionButton> actions = multi.actions().stream()
                    .map(BaseSettingsDialogFactory::render)
                    .toList();
            dialogType = DialogType.multiAction(actions, back, multi.columns());
        } else if (specification instanceof ConfirmationSpec confirmation) {
            // At the root, the negative button is a plain "Cancel" with no action, which only
            // closes. When nested, the negative button is Back.
            dialogType = DialogType.confirmation(
                    render(confirmation.confirm()),
                    root ? ActionButton.builder(Component.text("Cancel")).build() : back
            );
        } else if (specification instanceof NoticeSpec notice) {
            // If a notice has its own action, that action replaces Back, so a nested notice with
            // an action offers no way back except escape.
            dialogType = notice.action() == null
                    ? root ? DialogType.notice() : DialogType.notice(back)
                    : DialogType.notice(render(notice.action()));
        } else {
            // Reaching this throw also makes dialogType definitely assigned on every path, which
            // the compiler requires for the code below.
            throw new IllegalArgumentException("Unsupported dialog specification");
        }

        DialogContent content = specification.content();
        // Every dialog can be closed with escape, does not pause the game, and closes after any
        // button action.
        DialogBase base = DialogBase.builder(Component.text(content.title()))
                .externalTitle(Component.text(content.externalTitle()))
                .body(List.of(DialogBody.plainMessage(
                        Component.text(content.message()),
                        DIALOG_WIDTH
                )))
                .canCloseWithEscape(true)
                .pause(false)
                .afterAction(DialogBase.DialogAfterAction.CLOSE)
                .build();
        return Dialog.create(factory -> factory.empty()
                .base(base)
                .type(dialogType));
    }

    private static ActionButton backButton() {
        return render(backButtonSpec());
    }

    /**
     * Package-visible so other code can reuse the exact Back label, width and command.
     */
    static ButtonSpec backButtonSpec() {
        return commandButton("Back", "basesettings ui");
    }

    /**
     * Every button gets a static click action that runs its command. A tooltip is attached only
     * when the text is non-empty.
     */
    private static ActionButton render(ButtonSpec button) {
        ActionButton.Builder builder = ActionButton.builder(Component.text(button.label()))
                .width(button.width())
                .action(DialogAction.staticAction(commandClick(button.command())));
        if (!button.tooltip().isEmpty()) {
            builder.tooltip(Component.text(button.tooltip()));
        }
        return builder.build();
    }

    static ClickEvent<ClickEvent.Payload.Text> commandClick(String command) {
        return ClickEvent.runCommand(command);
    }

    /**
     * Sealed to the four record kinds, which are exactly the cases render handles.
     */
    sealed interface DialogSpec permits ListSpec, MultiSpec, ConfirmationSpec, NoticeSpec {
        DialogContent content();
    }

    /**
     * title is the dialog header. externalTitle is the text Minecraft uses for buttons that open
     * this dialog from a parent list.
     */
    record DialogContent(String title, String externalTitle, String message) {
    }

    /**
     * columns sets the button grid, and buttonWidth applies to every child-opening button.
     */
    record ListSpec(
            DialogContent content,
            List<DialogSpec> dialogs,
            int columns,
            int buttonWidth
    ) implements DialogSpec {
    }

    record MultiSpec(
            DialogContent content,
            List<ButtonSpec> actions,
            int columns
    ) implements DialogSpec {
    }

    record ConfirmationSpec(DialogContent content, ButtonSpec confirm) implements DialogSpec {
    }

    /**
     * action may be null, meaning no custom button.
     */
    record NoticeSpec(DialogContent content, ButtonSpec action) implements DialogSpec {
    }

    /**
     * command already includes the leading "/".
     */
    record ButtonSpec(String label, String tooltip, int width, String command) {
    }

    /**
     * Produces the verb form used in commands, as opposed to the display words from enabled().
     */
    private static String mode(boolean active) {
        return active ? "enable" : "disable";
    }

    private static String enabled(boolean active) {
        return active ? "enabled" : "disabled";
    }

    /**
     * Lowercases the value, turns underscores into spaces, and capitalises the first character and
     * every character after a space. For example, "IRON_INGOT" becomes "Iron Ingot".
     */
    private static String humanize(String value) {
        String normalized = value.toLowerCase(Locale.ROOT).replace('_', ' ');
        StringBuilder result = new StringBuilder(normalized.length());
        boolean capitalize = true;
        for (int index = 0; index < normalized.length(); index++) {
            char character = normalized.charAt(index);
            result.append(capitalize ? Character.toUpperCase(character) : character);
            // A space sets the flag, so the next character is uppercased; any other character
            // clears it.
            capitalize = character == ' ';
        }
        return result.toString();
    }
}
