/*
 * Builds a client-side input screen that collects a region command's parameters in one to three
 * text boxes, offers autocomplete lists for owned regions, online players, flag names and flag
 * values, previews the resulting command and sends it. init chooses the fields and dropdown
 * buttons from paramType; the toggle methods and the field responders fill one shared suggestion
 * list for the field that activeFieldIndex points at. render, mouseClicked and mouseScrolled all
 * size that list through computeSuggestionLayout, so drawing and hit-testing agree. A chosen row
 * goes through applySuggestion, and executeCommand formats and sends the command before closing
 * every screen.
 */
package com.selnora.companion.gui;

import com.selnora.companion.CommonClass;
import com.selnora.companion.Constants;
import com.selnora.companion.client.PlayerNameHelper;
import com.selnora.companion.data.Region;
import com.selnora.companion.gui.util.CommandHelper;
import com.selnora.companion.gui.util.SuggestionDropdownLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Input screen for entering region command parameters with autocomplete.
 * Supports: region (owned only), region+player, region+flag (with flag autocomplete + descriptions)
 */
public class RegionCommandInputScreen extends Screen {
    /**
     * Screen restored by onClose, so Cancel, Escape and a lost connection all return here rather
     * than to the game.
     */
    private final Screen parent;
    /**
     * Format string filled with String.format for every type except region_flag, whose command is
     * built from a fixed "/rg flag" pattern instead.
     */
    private final String commandTemplate;
    /**
     * Selects the layout and behaviour: "region" gives one field, "region_flag" gives region, flag
     * and value fields, "region_player" gives a player dropdown on the second field, "player_text"
     * gives a player dropdown on the first field, and any other value gives two plain fields.
     */
    private final String paramType;
    /**
     * Pipe-separated labels such as "Region|Flag|Value", used for the hints, the field labels and
     * the placeholders in the command preview.
     */
    private final String paramNames;
    private final String description;

    /**
     * Always created by init; it holds the region id, or the player name for player_text.
     */
    private EditBox regionField;
    /**
     * Stays null for the "region" type, which is why every use of it checks for null first.
     */
    private EditBox secondField;
    private EditBox valueField;  // For flag values (allow/deny, etc.)

    /**
     * One list serves every dropdown; activeFieldIndex decides which field it belongs to. Some
     * fill methods replace the list object and others clear it in place, so always read the field
     * and never keep a reference to the list.
     */
    private List<String> suggestions = new ArrayList<>();
    /**
     * Index into suggestions of the row highlighted by the arrow keys, or -1 when no row is
     * highlighted.
     */
    private int selectedSuggestion = -1;
    /**
     * Index of the first suggestion drawn; rows from suggestionScroll up to suggestionScroll plus
     * the visible-row limit are shown.
     */
    private int suggestionScroll = 0;
    private int activeFieldIndex = 0;  // 0=region, 1=second, 2=value
    /**
     * Rows shown at once for the region, player and value lists; the wider flag list shows fewer,
     * taller rows.
     */
    private static final int MAX_VISIBLE_SUGGESTIONS = 10;
    private static final int MAX_VISIBLE_FLAG_SUGGESTIONS = 8;
    /**
     * Set only while applySuggestion writes into a field, so the responder that setValue triggers
     * returns at once instead of rebuilding the list it is closing.
     */
    private boolean applyingSuggestion = false;
    /**
     * At most one of the four show flags is true at a time, because every toggle clears the other
     * three; a true flag keeps the dropdown box drawn even when suggestions is empty.
     */
    private boolean showFlagDropdown = false;  // Controlled by dropdown button
    private boolean showRegionDropdown = false;  // Owned regions dropdown for first field
    private boolean showPlayerDropdown = false; // Online players dropdown (first or second field)
    private boolean showValueDropdown = false; // Values dropdown for flag value field
    private boolean showFlagHelp = false;
    private int helpScroll = 0;
    /**
     * Cleared each time a dropdown opens and set after the first render logs that dropdown's
     * layout, so each opening writes one debug line rather than one per frame.
     */
    private boolean loggedDropdownLayoutThisOpen = false;

    // Known region flags with descriptions
    private static final String[][] FLAG_DATA = {
        {"greeting", "Message displayed when entering region"},
        {"farewell", "Message displayed when leaving region"},
        {"block-break", "Allow/deny breaking blocks (allow/deny)"},
        {"block-place", "Allow/deny placing blocks (allow/deny)"},
        {"build", "Allow/deny all building actions (allow/deny)"},
        {"chest-access", "Allow/deny opening containers (allow/deny)"},
        {"damage-animals", "Allow/deny harming friendly animals (allow/deny)"},
        {"interact", "Allow/deny using blocks/entities like doors, vehicles (allow/deny)"},
        {"pistons", "Allow/deny piston use (allow/deny)"},
        {"sleep", "Allow/deny sleeping in beds (allow/deny)"},
        {"use", "Allow/deny doors, levers, redstone (allow/deny)"},
        {"vehicle-destroy", "Allow/deny destroying boats/minecarts (allow/deny)"},
        {"vehicle-place", "Allow/deny placing boats/minecarts (allow/deny)"}
    };

    /**
     * Stores the arguments only; the widgets are built in init, which runs whenever the screen is
     * shown or resized.
     */
    public RegionCommandInputScreen(Screen parent, String commandTemplate, String paramType, String paramNames, String description) {
        super(Component.literal("Enter Parameters"));
        this.parent = parent;
        this.commandTemplate = commandTemplate;
        this.paramType = paramType;
        this.paramNames = paramNames;
        this.description = description;
    }

    @Override
    protected void init() {
        super.init();

        // All widgets are placed relative to the screen centre, with fields 30 px apart: the first
        // at centerY-35, the second at centerY-5 and the value field at centerY+25.
        int centerX = this.width / 2;
        int centerY = this.height / 2;

        // Parse parameter names
        String[] names = paramNames.split("\\|");
        String firstName = names.length > 0 ? names[0] : (paramType.equals("player_text") ? "Player" : "Region");
        String secondName = names.length > 1 ? names[1] : "Value";
        String thirdName = names.length > 2 ? names[2] : "Value";

        // First field: Region or Player (20px dropdown button on right)
        regionField = new EditBox(this.font, centerX - 100, centerY - 35, 200, 20, Component.literal(firstName));
        // Each responder runs on every edit, including the edits setValue makes, which is what
        // applyingSuggestion guards against.
        regionField.setMaxLength(100);
        regionField.setHint(Component.literal(firstName + "..."));
        regionField.setResponder(this::onRegionFieldChanged);
        addRenderableWidget(regionField);
        // The first field starts with keyboard focus, so typing and Tab work at once; keyPressed
        // relies on focus to decide whether a list is being used.
        setInitialFocus(regionField);

        // Add dropdown button for first field: Player dropdown for player_text, Owned region dropdown for region types
        if (paramType.equals("player_text")) {
            // The ▼ button sits 5 px right of the 200 px field, which spans centerX-100 to
            // centerX+100.
            addRenderableWidget(Button.builder(Component.literal("▼"), btn -> togglePlayerDropdownFirst())
                .bounds(centerX + 105, centerY - 35, 20, 20).build());
        } else {
            addRenderableWidget(Button.builder(Component.literal("▼"), btn -> toggleRegionDropdown())
                .bounds(centerX + 105, centerY - 35, 20, 20).build());
        }

        // Second field: Varies by type
        if (!paramType.equals("region")) {
            // Created for every type except "region", including player_text and unknown types;
            // those get no dropdown button and onSecondFieldChanged keeps their list empty.
            secondField = new EditBox(this.font, centerX - 100, centerY - 5, 200, 20, Component.literal(secondName));
            secondField.setMaxLength(100);
            secondField.setHint(Component.literal(secondName + "..."));
            secondField.setResponder(this::onSecondFieldChanged);
            addRenderableWidget(secondField);

            // Add dropdown button for second field too
            if (paramType.equals("region_player")) {
                // Only region_player opens the player list for this field; region_flag adds its
                // own flag list button below.
                addRenderableWidget(Button.builder(Component.literal("▼"), btn -> togglePlayerDropdown())
                    .bounds(centerX + 105, centerY - 5, 20, 20).build());
            }

            // Flag commands: flag dropdown, help button and value field
            if (paramType.equals("region_flag")) {
                // Dropdown to show all flags
                addRenderableWidget(Button.builder(Component.literal("▼"), btn -> toggleFlagDropdown())
                    .bounds(centerX + 105, centerY - 5, 20, 20).build());
                // Help popup button
                addRenderableWidget(Button.builder(Component.literal("§e?"), btn -> showFlagHelp = !showFlagHelp)
                    .bounds(centerX + 128, centerY - 5, 20, 20).build());

                // Third field for flag value
                valueField = new EditBox(this.font, centerX - 100, centerY + 25, 200, 20, Component.literal(thirdName));
                // Value boxes accept 120 characters, more than the 100 of the other boxes, since
                // greeting and farewell values are message text.
                valueField.setMaxLength(120);
                valueField.setHint(Component.literal(thirdName + "..."));
                valueField.setResponder(this::onValueFieldChanged);
                addRenderableWidget(valueField);
                addRenderableWidget(Button.builder(Component.literal("▼"), btn -> toggleValueDropdown())
                    .bounds(centerX + 105, centerY + 25, 20, 20).build());
            }
        }

        // Buttons - vary position based on how many fields
        int buttonY;
        // The Cancel and Run row sits below the last field created: 20 px below the single region
        // field, otherwise 10 px below the last box.
        if (paramType.equals("region")) {
            buttonY = centerY + 5;
        } else if (paramType.equals("region_flag")) {
            buttonY = centerY + 55;
        } else {
            buttonY = centerY + 25;
        }
        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> onClose())
            .bounds(centerX - 100, buttonY, 95, 20).build());
        // Run uses the same executeCommand as Enter, so empty required fields leave the screen
        // open without sending.
        addRenderableWidget(Button.builder(Component.literal("Run"), btn -> executeCommand())
            .bounds(centerX + 5, buttonY, 95, 20).build());
    }

    /**
     * Opens the full flag list for the second field or closes it, ignoring any text already typed;
     * typing afterwards closes it and filters by substring instead.
     */
    private void toggleFlagDropdown() {
        showRegionDropdown = false;  // Close other dropdown
        showPlayerDropdown = false; // Close player dropdown
        showValueDropdown = false; // Close value dropdown

        if (showFlagDropdown) {
            showFlagDropdown = false;
            suggestions.clear();
        } else {
            showFlagDropdown = true;
            loggedDropdownLayoutThisOpen = false;
            suggestions.clear();
            // Show ALL flags when dropdown is clicked
            for (String[] f : FLAG_DATA) {
                // Flag names are added in FLAG_DATA order rather than sorted.
                suggestions.add(f[0]);
            }
            selectedSuggestion = -1;
            suggestionScroll = 0;
            activeFieldIndex = 1;  // Second field for flag
        }
    }

    /**
     * Opens or closes the list of regions the local player owns. Unlike typed search, this shows
     * all owned regions, with no text filter and no limit of 20; the ids are deduplicated and
     * sorted case-insensitively.
     */
    private void toggleRegionDropdown() {
        showFlagDropdown = false;  // Close other dropdown
        showPlayerDropdown = false; // Close player dropdown
        showValueDropdown = false; // Close value dropdown

        if (showRegionDropdown) {
            showRegionDropdown = false;
            suggestions.clear();
        } else {
            showRegionDropdown = true;
            loggedDropdownLayoutThisOpen = false;
            activeFieldIndex = 0;  // First field for region
            selectedSuggestion = -1;
            suggestionScroll = 0;
            suggestions.clear();
            // Show owned regions when dropdown is clicked
            net.minecraft.client.Minecraft client = net.minecraft.client.Minecraft.getInstance();
            if (client != null && client.player != null) {
                String pName = client.player.getGameProfile().getName();
                // Ownership is matched by the player's profile name, and regions with null or
                // blank ids are skipped so each row is something that can be sent.
                suggestions = CommonClass.getRegionManager().getRegions().stream()
                    .filter(r -> r != null && r.isOwner(pName))
                    .map(Region::getId)
                    .filter(id -> id != null && !id.isBlank())
                    .distinct()
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .collect(Collectors.toList());
            }
        }
    }

    /**
     * Player list for the first field, used only by player_text. It filters by whatever the field
     * already contains, so a partly typed name narrows the list at once.
     */
    private void togglePlayerDropdownFirst() {
        showFlagDropdown = false;  // Close other dropdown
        showRegionDropdown = false; // Close region dropdown
        showValueDropdown = false; // Close value dropdown

        if (showPlayerDropdown) {
            Constants.LOG.debug("[CVC] [RegionInput] Closing player dropdown (first field), had {} suggestions", suggestions.size());
            showPlayerDropdown = false;
            suggestions.clear();
        } else {
            Constants.LOG.debug("[CVC] [RegionInput] Opening player dropdown (first field), field text: '{}'",
                regionField != null ? regionField.getValue() : "<null field>");
            showPlayerDropdown = true;
            loggedDropdownLayoutThisOpen = false;
            activeFieldIndex = 0;  // First field for player_text
            selectedSuggestion = -1;
            suggestionScroll = 0;
            // An empty field passes an empty prefix, so every name PlayerNameHelper returns for it
            // is listed.
            updatePlayerSuggestions(regionField != null ? regionField.getValue() : "");
            Constants.LOG.debug("[CVC] [RegionInput] After updatePlayerSuggestions (first field), suggestions count: {}", suggestions.size());
        }
    }

    /**
     * Same as the first-field version, but the list and every later pick go to the second field
     * because activeFieldIndex is 1.
     */
    private void togglePlayerDropdown() {
        showFlagDropdown = false;  // Close other dropdown
        showRegionDropdown = false; // Close region dropdown
        showValueDropdown = false; // Close value dropdown

        if (showPlayerDropdown) {
            Constants.LOG.debug("[CVC] [RegionInput] Closing player dropdown, had {} suggestions", suggestions.size());
            showPlayerDropdown = false;
            suggestions.clear();
        } else {
            Constants.LOG.debug("[CVC] [RegionInput] Opening player dropdown, field text: '{}'",
                secondField != null ? secondField.getValue() : "<null field>");
            showPlayerDropdown = true;
            loggedDropdownLayoutThisOpen = false;
            activeFieldIndex = 1;  // Second field for player
            selectedSuggestion = -1;
            suggestionScroll = 0;
            updatePlayerSuggestions(secondField != null ? secondField.getValue() : "");
            Constants.LOG.debug("[CVC] [RegionInput] After updatePlayerSuggestions, suggestions count: {}", suggestions.size());
        }
    }

    /**
     * Opens allow/deny choices for the value field; the options depend on the flag already typed
     * in the second field, so opening it with no flag or a message flag gives an empty list and
     * the "No preset values" message.
     */
    private void toggleValueDropdown() {
        showFlagDropdown = false;  // Close other dropdown
        showRegionDropdown = false; // Close region dropdown
        showPlayerDropdown = false; // Close player dropdown

        if (showValueDropdown) {
            showValueDropdown = false;
            suggestions.clear();
        } else {
            showValueDropdown = true;
            loggedDropdownLayoutThisOpen = false;
            // The value list is filtered by the current value text, so a value field holding "al"
            // opens with only "allow".
            activeFieldIndex = 2;  // Third field for values
            selectedSuggestion = -1;
            suggestionScroll = 0;
            // Show all possible values for the flag
            updateFlagValueSuggestions(valueField != null ? valueField.getValue() : "");
        }
    }

    /**
     * The region list is the one dropdown not closed here, so while it is toggled open, typing
     * re-filters owned regions even when the box becomes empty.
     */
    private void onRegionFieldChanged(String text) {
        // Skip if we're applying a suggestion (prevents dropdown refresh)
        if (applyingSuggestion) return;

        // Close dropdowns when user starts typing (let them filter)
        showFlagDropdown = false;
        showPlayerDropdown = false;
        showValueDropdown = false;
        // Typing moves the list to this field even if another field's dropdown was open.
        activeFieldIndex = 0;

        // For player_text: the player list was closed above, so it shows only when text is present
        if (paramType.equals("player_text")) {
            // showPlayerDropdown is always false at this point, so the test reduces to an
            // empty-text check: clearing the box hides the list, and any text filters players.
            if (!showPlayerDropdown && text.isEmpty()) {
                suggestions.clear();
            } else {
                updatePlayerSuggestions(text);
            }
        } else {
            // For owned region type, show dropdown if it's toggled open, otherwise only when text present
            if (showRegionDropdown) {
                // With the region dropdown open, an empty query still matches every owned region,
                // because every id contains the empty string.
                updateOwnedRegionSuggestions(text);
            } else if (!text.isEmpty()) {
                updateOwnedRegionSuggestions(text);
            } else {
                suggestions.clear();
            }
        }
        // The row set changed, so the old highlight and scroll position no longer point at the
        // same entries.
        selectedSuggestion = -1;
        suggestionScroll = 0;
    }

    /**
     * The player list is the one dropdown not closed here; an open player list keeps listing all
     * players when the box is emptied, while the flag list closes and empties.
     */
    private void onSecondFieldChanged(String text) {
        // Skip if we're applying a suggestion (prevents dropdown refresh)
        if (applyingSuggestion) return;

        // Close other dropdowns when user starts typing (let them filter)
        showFlagDropdown = false;
        showRegionDropdown = false;
        showValueDropdown = false;
        activeFieldIndex = 1;

        if (paramType.equals("region_player")) {
            // Show dropdown if it's toggled open, otherwise only when text present
            if (!showPlayerDropdown && text.isEmpty()) {
                // For region_player, "ex" shows every online name containing or starting with
                // "ex", as PlayerNameHelper decides.
                suggestions.clear();
            } else {
                updatePlayerSuggestions(text);
            }
        } else if (paramType.equals("region_flag")) {
            // The flag list was closed above, so it shows only when text is present
            if (!showFlagDropdown && text.isEmpty()) {
                suggestions.clear();
            } else {
                updateFlagSuggestions(text);
            }
        } else {
            suggestions.clear();
        }
        selectedSuggestion = -1;
        suggestionScroll = 0;
    }

    /**
     * The value list stays open while typing, so its allow/deny choices re-filter as each letter
     * is entered.
     */
    private void onValueFieldChanged(String text) {
        // Skip if we're applying a suggestion (prevents dropdown refresh)
        if (applyingSuggestion) return;

        // Close other dropdowns when user starts typing (let them filter)
        showFlagDropdown = false;
        showRegionDropdown = false;
        showPlayerDropdown = false;
        activeFieldIndex = 2;

        // Every type other than region_flag has no value field, so this branch is the one that
        // normally runs.
        if (paramType.equals("region_flag")) {
            // Show dropdown if it's toggled open, otherwise only when text present
            if (!showValueDropdown && text.isEmpty()) {
                suggestions.clear();
            } else {
                updateFlagValueSuggestions(text);
            }
        } else {
            suggestions.clear();
        }
        selectedSuggestion = -1;
        suggestionScroll = 0;
    }

    /**
     * Rebuilds the list with owned region ids that contain the query, ignoring case, sorted
     * case-insensitively and cut to the first 20 after sorting.
     */
    private void updateOwnedRegionSuggestions(String query) {
        Minecraft client = Minecraft.getInstance();
        suggestions.clear();
        if (client == null || client.player == null) {
            Constants.LOG.debug("[CVC] Cannot get region suggestions - client or player null");
            return;
        }
        // Only owned regions whose id matches the query
        String pName = client.player.getGameProfile().getName();
        // Lower-casing both sides makes the match case-insensitive; for query "Ba", the ids "base"
        // and "ArenaBase" both match and come out as "ArenaBase", "base".
        String lowerQuery = query.toLowerCase();
        Collection<Region> allRegions = CommonClass.getRegionManager().getRegions();
        Constants.LOG.debug("[CVC] Region autocomplete: searching {} regions for query '{}'", allRegions.size(), query);
        // Filters run in order: owned by this player, non-blank id, text match, duplicates
        // removed, then sorted before the limit so the 20 kept are the alphabetically first.
        suggestions = allRegions.stream()
            .filter(r -> r != null && r.isOwner(pName))
            .map(Region::getId)
            .filter(id -> id != null && !id.isBlank())
            .filter(id -> {
                String lowerId = id.toLowerCase();
                return lowerId.startsWith(lowerQuery) || lowerId.contains(lowerQuery);
            })
            .distinct()
            .sorted(String.CASE_INSENSITIVE_ORDER)
            .limit(20)
            .collect(Collectors.toList());
        Constants.LOG.debug("[CVC] Region autocomplete for '{}': found {} owned regions", query, suggestions.size());
    }

    /**
     * Copies the helper's result into a fresh ArrayList, so later clear() calls on suggestions act
     * only on this screen's list.
     */
    private void updatePlayerSuggestions(String prefix) {
        // Use centralized player name filtering
        suggestions = new ArrayList<>(PlayerNameHelper.filterPlayerNames(Minecraft.getInstance(), prefix));
        Constants.LOG.debug("[CVC] [RegionInput] Player autocomplete for '{}': {} suggestions",
            prefix, suggestions.size());
    }

    /**
     * Keeps FLAG_DATA order; a prefix matches anywhere in the name, so "pl" yields "block-place"
     * and "vehicle-place", and an empty prefix yields all 13 flags.
     */
    private void updateFlagSuggestions(String prefix) {
        suggestions.clear();
        String lowerPrefix = prefix.toLowerCase();
        for (String[] flag : FLAG_DATA) {
            // startsWith is already covered by contains, so in effect this is a case-insensitive
            // substring test.
            if (flag[0].toLowerCase().startsWith(lowerPrefix) || flag[0].toLowerCase().contains(lowerPrefix)) {
                suggestions.add(flag[0]);
            }
        }
    }

    /**
     * The choices depend on the flag typed in the second field, so the value list must be rebuilt
     * when the flag changes.
     */
    private void updateFlagValueSuggestions(String prefix) {
        suggestions.clear();
        // Without a flag field there is no flag to look up, and the list stays empty.
        if (secondField == null) return;

        // The flag name is trimmed and lower-cased, so " Build " is treated as "build".
        String flagName = secondField.getValue().trim().toLowerCase();
        if (flagName.isEmpty()) return;

        // For message flags, no dropdown
        boolean isMessageFlag = flagName.equals("greeting") || flagName.equals("farewell");
        // greeting and farewell take free text, so they have no presets; render then shows "No
        // preset values for this flag" when the value dropdown is open.
        if (isMessageFlag) {
            return;  // No suggestions for message text
        }

        // For permission flags, show allow/deny
        List<String> options = List.of("allow", "deny");
        // Any other non-empty flag name, even one missing from FLAG_DATA, is offered allow and
        // deny.
        String lowerPrefix = prefix.toLowerCase();
        // The empty prefix passes both options; "d" keeps only "deny" and "l" keeps only "allow".
        suggestions = options.stream()
            .filter(opt -> lowerPrefix.isEmpty() || opt.startsWith(lowerPrefix) || opt.contains(lowerPrefix))
            .collect(Collectors.toList());
    }

    /**
     * Exact, case-sensitive lookup of the second column; an empty result makes the flag dropdown
     * draw the bare flag name.
     */
    private String getFlagDescription(String flagName) {
        for (String[] flag : FLAG_DATA) {
            if (flag[0].equals(flagName)) {
                return flag[1];
            }
        }
        return "";
    }

    /**
     * A missing required field returns quietly with the screen still open; a successful send
     * closes every screen instead of returning to the parent.
     */
    private void executeCommand() {
        String regionName = regionField.getValue().trim();
        // The first field is required for every type; whitespace-only input counts as empty after
        // trim.
        if (regionName.isEmpty()) return;

        Minecraft client = Minecraft.getInstance();
        // With no connection or player there is nothing to send to, so the screen goes back to its
        // parent.
        if (client.getConnection() == null || client.player == null) {
            this.onClose();
            return;
        }

        String command;

        // The template for "region" must have one %s; String.format throws when the template has
        // more placeholders than the values passed.
        if (paramType.equals("region")) {
            command = String.format(commandTemplate, regionName);
        } else if (paramType.equals("region_flag")) {
            // region_flag requires a flag name; the value is optional and is left out entirely
            // when blank, giving a two-argument "/rg flag" command.
            String flagName = secondField != null ? secondField.getValue().trim() : "";
            if (flagName.isEmpty()) return;

            // Check if we have a value (3 fields) or just flag (2 fields)
            String flagValue = valueField != null ? valueField.getValue().trim() : "";
            // For example, region "home", flag "build" and value "deny" give "/rg flag home build
            // deny", and an empty value gives "/rg flag home build".
            if (flagValue.isEmpty()) {
                command = String.format("/rg flag %s %s", regionName, flagName);
            } else {
                command = String.format("/rg flag %s %s %s", regionName, flagName, flagValue);
            }
        } else {
            // Region plus second parameter
            String secondValue = secondField != null ? secondField.getValue().trim() : "";
            // region_player, player_text and any other type require the second value; the template
            // receives the first and second values in that order.
            if (secondValue.isEmpty()) return;
            // With template "/rg addmember %s %s", "home" and "player1" become "/rg addmember home
            // player1".
            command = String.format(commandTemplate, regionName, secondValue);
        }

        // Screen text is passed to String.format as arguments rather than as the format, so a '%'
        // typed by the user is not read as a placeholder.
        CommandHelper.execute(client, command, false);
        // setScreen(null) returns straight to the game, skipping the parent screen.
        client.setScreen(null);
    }

    /**
     * Writes row index into the field activeFieldIndex names, then empties the list and closes all
     * four dropdowns.
     */
    private void applySuggestion(int index) {
        if (index < 0 || index >= suggestions.size()) return;

        String suggestion = suggestions.get(index);
        // setValue fires the field's responder; the flag makes that responder return so the list
        // is not rebuilt from the new text, and finally resets the flag even when setValue throws.
        applyingSuggestion = true;
        try {
            if (activeFieldIndex == 0 && regionField != null) {
                regionField.setValue(suggestion);
            } else if (activeFieldIndex == 1 && secondField != null) {
                secondField.setValue(suggestion);
            } else if (activeFieldIndex == 2 && valueField != null) {
                valueField.setValue(suggestion);
            } else {
                // If the active field does not exist, the early return leaves the list and
                // dropdown state untouched; finally still resets the guard.
                return;
            }
        } finally {
            applyingSuggestion = false;
        }
        // Explicitly clear suggestions and close all dropdowns
        suggestions.clear();
        // Clearing after setValue leaves the chosen text in place with no list reopening for it.
        selectedSuggestion = -1;
        suggestionScroll = 0;
        showFlagDropdown = false;
        showRegionDropdown = false;
        showPlayerDropdown = false;
        showValueDropdown = false;
    }

    /**
     * Draws in layers: dim backdrop, panel, preview and labels, then widgets, then the dropdown
     * and help popup last so they cover the widgets.
     */
    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // Background
        context.fill(0, 0, this.width, this.height, 0x90000000);

        // Panel height follows the field count: 130 for one field, 180 for two and 220 for three.
        int panelWidth = 300;
        int panelHeight;
        if (paramType.equals("region")) {
            panelHeight = 130;
        } else if (paramType.equals("region_flag")) {
            panelHeight = 220;  // Taller for three fields
        } else {
            panelHeight = 180;
        }
        int panelX = this.width / 2 - panelWidth / 2;
        // The panel is centred, then raised 10 px to sit over the fields that init placed around
        // the centre.
        int panelY = this.height / 2 - panelHeight / 2 - 10;

        // Panel background
        context.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xD0222222);
        context.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF00FF00);

        // Title
        context.drawCenteredString(this.font, this.title, this.width / 2, panelY + 10, 0xFF55FF55);

        // Build preview. A single parameter name gets init's default for the second one.
        String[] names = paramNames.split("\\|");
        String secondName = names.length > 1 ? names[1] : "Value";
        // split always yields at least one element, so names[0] exists even for an empty
        // paramNames string; an empty field shows "<Region>" in the preview.
        String regionText = regionField.getValue().isEmpty() ? "<" + names[0] + ">" : regionField.getValue();
        String preview;
        if (paramType.equals("region")) {
            // Plain replace is used instead of String.format, so the preview shows the template
            // with the field text or placeholder inserted.
            preview = commandTemplate.replace("%s", regionText);
        } else if (paramType.equals("region_flag")) {
            String flagText = secondField != null && !secondField.getValue().isEmpty()
                ? secondField.getValue()
                : "<" + secondName + ">";
            String valueText = valueField != null && !valueField.getValue().isEmpty()
                ? valueField.getValue()
                : "[optional]";
            // Matches executeCommand: the value appears only when non-empty, so the preview shows
            // the exact two- or three-argument command.
            if (valueField != null && !valueField.getValue().isEmpty()) {
                preview = "/rg flag " + regionText + " " + flagText + " " + valueText;
            } else {
                preview = "/rg flag " + regionText + " " + flagText;
            }
        } else {
            String secondText = secondField != null && !secondField.getValue().isEmpty()
                ? secondField.getValue()
                : "<" + secondName + ">";
            // The preview uses the same template and argument order as executeCommand, with
            // angle-bracket placeholders for empty fields.
            preview = String.format(commandTemplate, regionText, secondText);
        }
        // The description line at panelY+38 is skipped when empty, so the panel does not reserve
        // space for it.
        context.drawCenteredString(this.font, Component.literal("§7Command: §f" + preview),
            this.width / 2, panelY + 25, 0xFFAAAAAA);

        if (description != null && !description.isEmpty()) {
            context.drawCenteredString(this.font, Component.literal("§8" + description),
                this.width / 2, panelY + 38, 0xFF888888);
        }

        // Field labels
        // Labels sit 13px above their fields. For example, the first field is at height/2-35 and
        // its label at -48.
        context.drawString(this.font, Component.literal("§e" + names[0] + ":"),
            this.width / 2 - 100, this.height / 2 - 48, 0xFFFFFF55);

        // A label needs both the field and a matching name; with a single name in paramNames the
        // second box keeps its hint but gets no label.
        if (secondField != null && names.length > 1) {
            String label = paramType.equals("region_flag") ? names[1] + " (click ▼ for list):" : names[1] + ":";
            context.drawString(this.font, Component.literal("§e" + label),
                this.width / 2 - 100, this.height / 2 - 18, 0xFFFFFF55);
        }

        // The value label sits 13 px above the value field at height/2+25, like the other labels.
        if (valueField != null && names.length > 2) {
            String label = names[2] + " (optional):";
            context.drawString(this.font, Component.literal("§e" + label),
                this.width / 2 - 100, this.height / 2 + 12, 0xFFFFFF55);
        }

        // Widgets
        super.render(context, mouseX, mouseY, delta);

        // Suggestions dropdown (when there are suggestions or a dropdown is open)
        if ((!suggestions.isEmpty() || showFlagDropdown || showRegionDropdown || showPlayerDropdown || showValueDropdown)) {
            // Called when suggestions exist or any dropdown is open, so an opened but empty
            // dropdown can still show its message.
            renderSuggestions(context, mouseX, mouseY);
        }

        // Flag help popup
        if (showFlagHelp && paramType.equals("region_flag")) {
            // Drawn after the dropdown so the help popup covers it.
            renderFlagHelpPopup(context, mouseX, mouseY);
        }
    }

    /**
     * Lays out 16 scrollable lines: the information header, its flags, a blank line, the
     * restriction header and the remaining flags, all in FLAG_DATA order.
     */
    private void renderFlagHelpPopup(GuiGraphics context, int mouseX, int mouseY) {
        int popupWidth = Math.min(400, this.width - 40);
        int lineHeight = 14;
        int headerHeight = 25;
        int footerHeight = 20;

        // Cap height to available screen height (minus margins)
        int maxPopupHeight = Math.max(120, this.height - 20);
        // The popup aims for 25 + 140 + 20 = 185 px but may not exceed the screen height minus 20,
        // with a floor of 120.
        int desiredContentHeight = 140;
        int popupHeight = Math.min(maxPopupHeight, headerHeight + desiredContentHeight + footerHeight);
        // For a 240 px screen the popup stays 185 px with 140 px of content, giving 10 visible
        // lines and a maximum scroll of 6; for a 150 px screen it shrinks to 130 px, 85 px of
        // content, 6 lines and a maximum scroll of 10.
        int contentHeight = Math.max(60, popupHeight - headerHeight - footerHeight);

        int popupX = this.width / 2 - popupWidth / 2;
        // The popup is kept at least 10 px from the top edge.
        int popupY = Math.max(10, this.height / 2 - popupHeight / 2);

        // Dark background
        context.fill(popupX, popupY, popupX + popupWidth, popupY + popupHeight, 0xF0111111);
        // Green border
        context.fill(popupX, popupY, popupX + popupWidth, popupY + 2, 0xFF00AA00);

        // Title
        context.drawCenteredString(this.font, Component.literal("§a§lRegion Flags Help"),
            this.width / 2, popupY + 8, 0xFF55FF55);

        // Scrollable area: info header, blank line, restriction header and one line per flag
        int totalLines = 16;
        // Integer division drops a partly visible last line, so only whole lines are drawn.
        int visibleLines = contentHeight / lineHeight;
        int maxScroll = Math.max(0, totalLines - visibleLines);
        // Clamped on every frame, so a resize that shows more lines pulls an old scroll position
        // back into range.
        helpScroll = Math.max(0, Math.min(helpScroll, maxScroll));

        int contentY = popupY + headerHeight;
        // Info flags subheader
        int lineIndex = 0;
        // A line is drawn only when its index lies in [helpScroll, helpScroll + visibleLines), and
        // it is drawn visibleLines rows at most from the top.
        if (lineIndex >= helpScroll && lineIndex < helpScroll + visibleLines) {
            context.drawString(this.font, Component.literal("§e§lInformation Flags:"),
                popupX + 10, contentY + (lineIndex - helpScroll) * lineHeight, 0xFFFFFF55);
        }
        lineIndex++;
        for (String[] flag : FLAG_DATA) {
            // The restriction header is inserted before "block-break", so the two flags listed
            // ahead of it in FLAG_DATA count as information flags; reordering FLAG_DATA changes
            // the grouping.
            if (flag[0].equals("block-break")) {
                // Restriction flags subheader
                lineIndex++;
                if (lineIndex >= helpScroll && lineIndex < helpScroll + visibleLines) {
                    context.drawString(this.font, Component.literal("§e§lRestriction Flags (allow/deny):"),
                        popupX + 10, contentY + (lineIndex - helpScroll) * lineHeight, 0xFFFFFF55);
                }
                lineIndex++;
            }
            if (lineIndex >= helpScroll && lineIndex < helpScroll + visibleLines) {
                int y = contentY + (lineIndex - helpScroll) * lineHeight;
                context.drawString(this.font, Component.literal("§b" + flag[0]),
                    popupX + 15, y, 0xFF55FFFF);
                // Truncate description to fit
                String desc = flag[1];
                // Descriptions are first cut to 47 characters plus "...", then to the pixel width
                // left after the 120 px name column.
                if (desc.length() > 50) desc = desc.substring(0, 47) + "...";
                // A 400 px popup leaves 260 px for descriptions, from x+120 to 20 px short of the
                // right edge.
                int maxDescWidth = popupWidth - 140;
                if (this.font.width(desc) > maxDescWidth) {
                    desc = this.font.plainSubstrByWidth(desc, maxDescWidth) + "...";
                }
                context.drawString(this.font, Component.literal("§7" + desc),
                    popupX + 120, y, 0xFFAAAAAA);
            }
            lineIndex++;
        }

        // Scrollbar
        if (totalLines > visibleLines) {
            // This branch runs only when totalLines exceeds visibleLines, so maxScroll is at least
            // 1 and the division below never has a zero divisor.
            int scrollbarX = popupX + popupWidth - 6;
            int scrollbarHeight = contentHeight;
            // The thumb height is the visible share of the track: 10 of 16 lines over 140 px gives
            // 87 px, and it is never below 20 px.
            int thumbHeight = Math.max(20, (int)((float)visibleLines / totalLines * scrollbarHeight));
            // The thumb's offset is the scroll fraction of the free track, so scroll 0 sits at the
            // top and maxScroll sits at the bottom.
            int thumbY = contentY + (int)((float)helpScroll / maxScroll * (scrollbarHeight - thumbHeight));
            context.fill(scrollbarX, contentY, scrollbarX + 4, contentY + scrollbarHeight, 0x40000000);
            context.fill(scrollbarX, thumbY, scrollbarX + 4, thumbY + thumbHeight, 0xFF888888);
        }

        // Footer hint
        int footerY = popupY + popupHeight - 15;
        context.drawCenteredString(this.font, Component.literal("§8Click §e?§8 again to close • Scroll for more"),
            this.width / 2, footerY, 0xFF666666);
    }

    /**
     * Draws the shared suggestion list under the active field, or an empty-state message for an
     * open dropdown with nothing to list.
     */
    private void renderSuggestions(GuiGraphics context, int mouseX, int mouseY) {
        // activeFieldIndex 2 maps to valueField, which is null outside region_flag, and that case
        // draws nothing.
        EditBox targetField = activeFieldIndex == 0 ? regionField :
                            activeFieldIndex == 1 ? secondField :
                            valueField;
        if (targetField == null) return;

        // The flag styling, with wider rows and descriptions, applies to any list on the
        // region_flag second field, whether opened by the button or by typing.
        boolean isFlagDropdown = paramType.equals("region_flag") && activeFieldIndex == 1;
        boolean isRegionDropdown = activeFieldIndex == 0 && showRegionDropdown;
        boolean shouldShowEmptyMessage =
            isRegionDropdown || (activeFieldIndex == 1 && showPlayerDropdown) || (activeFieldIndex == 2 && showValueDropdown);
        // An open region, second-field player or value dropdown still shows its empty message. An
        // open flag dropdown with no matches draws only an empty box.
        boolean hasSuggestions = !suggestions.isEmpty();

        // Nothing to show without suggestions unless a dropdown is open
        if (!hasSuggestions && !shouldShowEmptyMessage && !showFlagDropdown) {
            return;
        }

        // The layout gets a count of zero when empty, so the box is sized for the single message
        // line.
        SuggestionDropdownLayout.Layout layout = computeSuggestionLayout(targetField, isFlagDropdown, hasSuggestions);
        int suggX = layout.x();
        int suggY = layout.y();
        int lineHeight = layout.lineHeight();
        int suggWidth = layout.width();
        int maxVisible = layout.maxVisible();
        int visibleCount = layout.visibleCount();
        int suggHeight = layout.height();

        // The kind string is only for the debug line; a dropdown flag set for a different field
        // than activeFieldIndex is logged as player, value or unknown.
        if (!loggedDropdownLayoutThisOpen && (showFlagDropdown || showRegionDropdown || showPlayerDropdown || showValueDropdown)) {
            String kind;
            if (showFlagDropdown && isFlagDropdown) {
                kind = "flag";
            } else if (showRegionDropdown && isRegionDropdown) {
                kind = "region";
            } else if (showPlayerDropdown) {
                kind = "player";
            } else if (showValueDropdown) {
                kind = "value";
            } else {
                kind = "unknown";
            }
            Constants.LOG.debug("[CVC] [RegionInput] Dropdown opened: kind={} fieldIndex={} hasItems={} items={} scroll={} layout=({},{} {}x{} lineH={} visible={} maxVisible={}) screen={}x{}",
                kind,
                activeFieldIndex,
                hasSuggestions,
                suggestions.size(),
                suggestionScroll,
                suggX, suggY, suggWidth, suggHeight,
                lineHeight, visibleCount, maxVisible,
                width, height);
            // Set after the first log so later frames of the same opening skip it; every toggle
            // that opens a list clears it again.
            loggedDropdownLayoutThisOpen = true;
        }

        // Background
        context.fill(suggX, suggY, suggX + suggWidth, suggY + suggHeight, 0xF0222222);
        context.fill(suggX, suggY, suggX + suggWidth, suggY + 1, 0xFF555555);

        if (hasSuggestions) {
            // visibleCount comes from the layout; the break below also stops when the scrolled
            // window runs past the end of the list.
            for (int i = 0; i < visibleCount; i++) {
                int index = i + suggestionScroll;
                if (index >= suggestions.size()) break;

                String suggestion = suggestions.get(index);
                // Rows start 2 px below the box top, which matches the 2 px offset mouseClicked
                // subtracts.
                int y = suggY + 2 + i * lineHeight;

                // Hover/selected highlight
                boolean hovered = mouseX >= suggX && mouseX < suggX + suggWidth &&
                                 mouseY >= y && mouseY < y + lineHeight;
                // A row can be hovered and selected at once; the selected green wins over the
                // hover yellow.
                boolean selected = index == selectedSuggestion;

                if (hovered || selected) {
                    context.fill(suggX + 1, y, suggX + suggWidth - 1, y + lineHeight, 0x40FFFFFF);
                }

                // Text
                int color = selected ? 0xFF55FF55 : (hovered ? 0xFFFFFF55 : 0xFFFFFFFF);

                // Flag rows show "name - description", with the description cut to 47 characters
                // plus "..." and then to the row width less 20 px.
                String displayText = suggestion;
                if (isFlagDropdown) {
                    String desc = getFlagDescription(suggestion);
                    if (!desc.isEmpty()) {
                        if (desc.length() > 50) desc = desc.substring(0, 47) + "...";
                        int maxTextWidth = suggWidth - 20;
                        String fullText = suggestion + " §7- " + desc;
                        if (this.font.width(fullText) > maxTextWidth) {
                            fullText = this.font.plainSubstrByWidth(fullText, maxTextWidth) + "...";
                        }
                        displayText = fullText;
                    }
                }
                // Text is drawn 3 px down in 14 px flag rows and 2 px down in 12 px rows, so it
                // sits near the middle of each row.
                context.drawString(this.font, Component.literal(displayText), suggX + 4, y + (isFlagDropdown ? 3 : 2), color);
            }
        } else {
            // Dropdown opened but no suggestions available
            int y = suggY + 2;
            // The empty messages cover the region list, the second-field player list and the value
            // list; an empty flag list or first-field player list has no message.
            if (isRegionDropdown) {
                context.drawString(this.font, Component.literal("§7No owned regions loaded"), suggX + 4, y + 2, 0xFFAAAAAA);
            } else if (activeFieldIndex == 1 && showPlayerDropdown) {
                context.drawString(this.font, Component.literal("§7No online players"), suggX + 4, y + 2, 0xFFAAAAAA);
            } else if (activeFieldIndex == 2 && showValueDropdown) {
                context.drawString(this.font, Component.literal("§7No preset values for this flag"), suggX + 4, y + 2, 0xFFAAAAAA);
            }
        }

        // Scroll indicators
        if (hasSuggestions) {
            // The ▲ marks rows scrolled off the top; the ▼ marks rows below, so with 13 flags and
            // 8 visible, scroll 0 shows only ▼ and scroll 5 shows only ▲.
            if (suggestionScroll > 0) {
                context.drawString(this.font, Component.literal("§7▲"), suggX + suggWidth - 15, suggY + 2, 0xFF888888);
            }
            if (suggestionScroll + maxVisible < suggestions.size()) {
                context.drawString(this.font, Component.literal("§7▼"), suggX + suggWidth - 15, suggY + suggHeight - 10, 0xFF888888);
            }
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Check suggestion click
        if (button == 0 && !suggestions.isEmpty()) {
            // Hit-testing rebuilds the same layout as render, so a click lands on the row drawn
            // under the pointer.
            EditBox targetField = activeFieldIndex == 0 ? regionField :
                                activeFieldIndex == 1 ? secondField :
                                valueField;
            if (targetField != null) {
                boolean isFlagDropdown = paramType.equals("region_flag") && activeFieldIndex == 1;
                // hasSuggestions is true because this branch runs only with a non-empty list,
                // which also gives the same box render drew.
                SuggestionDropdownLayout.Layout layout = computeSuggestionLayout(targetField, isFlagDropdown, true);
                int suggX = layout.x();
                int suggY = layout.y();
                int lineHeight = layout.lineHeight();
                int suggWidth = layout.width();
                int suggHeight = layout.height();

                if (mouseX >= suggX && mouseX < suggX + suggWidth &&
                    mouseY >= suggY && mouseY < suggY + suggHeight) {
                    // Subtracting the 2 px top padding maps the click to a row: with 12 px rows, a
                    // click 30 px below the box top gives 28 / 12 = row 2, plus the scroll offset.
                    int relY = (int)(mouseY - suggY - 2);
                    if (relY >= 0) {
                        int clickedIndex = relY / lineHeight + suggestionScroll;
                        // A click in the box below the last row does not pick anything and falls
                        // through to the widgets.
                        if (clickedIndex < suggestions.size()) {
                            applySuggestion(clickedIndex);
                            return true;
                        }
                    }
                }
            }
        }

        // Widgets, including the ▼ and ? buttons, get the click before the close-on-outside logic,
        // so pressing a toggle button is handled by the toggle itself.
        boolean result = super.mouseClicked(mouseX, mouseY, button);
        if (result) return true;

        // Close open dropdowns if clicked elsewhere
        if (button == 0) {
            // Reached only when no widget took the click, so clicking empty panel space closes
            // whichever dropdown is open and empties its list.
            if (showFlagDropdown) {
                showFlagDropdown = false;
                suggestions.clear();
            }
            if (showRegionDropdown) {
                showRegionDropdown = false;
                suggestions.clear();
            }
            if (showPlayerDropdown) {
                showPlayerDropdown = false;
                suggestions.clear();
            }
            if (showValueDropdown) {
                showValueDropdown = false;
                suggestions.clear();
            }
        }

        // Close help if clicked outside
        if (button == 0 && showFlagHelp) {
            // The popup size repeats renderFlagHelpPopup's arithmetic; if one changes, the other
            // must change to keep the hit area matching the drawn popup.
            int popupWidth = Math.min(400, this.width - 40);
            int headerHeight = 25;
            int contentHeight = 140;
            // Capped to the screen as render caps it, so a click below the drawn popup closes it.
            int popupHeight = Math.min(Math.max(120, this.height - 20), headerHeight + contentHeight + 20);
            int popupX = this.width / 2 - popupWidth / 2;
            int popupY = Math.max(10, this.height / 2 - popupHeight / 2);

            // Edges count as inside, so a click exactly on the border keeps the popup open.
            if (mouseX < popupX || mouseX > popupX + popupWidth ||
                mouseY < popupY || mouseY > popupY + popupHeight) {
                showFlagHelp = false;
            }
        }

        return false;
    }

    /**
     * The help popup gets the wheel first when the pointer is over it, then the suggestion box,
     * then the default handling.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Handle help popup scrolling
        if (showFlagHelp) {
            // Same size arithmetic as renderFlagHelpPopup, so the scroll area matches the drawn
            // popup.
            int popupWidth = Math.min(400, this.width - 40);
            int headerHeight = 25;
            int footerHeight = 20;
            int maxPopupHeight = Math.max(120, this.height - 20);
            int desiredContentHeight = 140;
            int popupHeight = Math.min(maxPopupHeight, headerHeight + desiredContentHeight + footerHeight);

            int popupX = this.width / 2 - popupWidth / 2;
            int popupY = Math.max(10, this.height / 2 - popupHeight / 2);

            // Positive verticalAmount is a wheel-up, which moves one line back toward the top;
            // each notch moves one line either way, clamped to 0..maxScroll.
            if (mouseX >= popupX && mouseX <= popupX + popupWidth &&
                mouseY >= popupY && mouseY <= popupY + popupHeight) {
                // Scroll help content
                int totalLines = 16;
                int contentHeight = Math.max(60, popupHeight - headerHeight - footerHeight);
                int visibleLines = contentHeight / 14;
                int maxScroll = Math.max(0, totalLines - visibleLines);
                // maxScroll is recomputed from the current screen height, and render clamps again
                // if the height changes before the next frame.
                if (verticalAmount > 0) {
                    helpScroll = Math.max(0, helpScroll - 1);
                } else {
                    helpScroll = Math.min(maxScroll, helpScroll + 1);
                }
                return true;
            }
        }

        // The suggestion box scrolls only while the pointer is over it, so the wheel elsewhere
        // keeps its normal behaviour.
        if (!suggestions.isEmpty()) {
            EditBox targetField = activeFieldIndex == 0 ? regionField :
                                activeFieldIndex == 1 ? secondField :
                                valueField;
            if (targetField != null) {
                boolean isFlagDropdown = paramType.equals("region_flag") && activeFieldIndex == 1;
                SuggestionDropdownLayout.Layout layout = computeSuggestionLayout(targetField, isFlagDropdown, true);
                int suggX = layout.x();
                int suggY = layout.y();
                int suggWidth = layout.width();
                int suggHeight = layout.height();
                int maxVisible = layout.maxVisible();

                if (mouseX >= suggX && mouseX < suggX + suggWidth &&
                    mouseY >= suggY && mouseY < suggY + suggHeight) {
                    if (verticalAmount > 0) {
                        suggestionScroll = Math.max(0, suggestionScroll - 1);
                    } else {
                        // The furthest scroll is the list size minus the visible rows: 13 flags
                        // with 8 visible stop at 5, and a list shorter than the window cannot
                        // scroll.
                        suggestionScroll = Math.min(Math.max(0, suggestions.size() - maxVisible), suggestionScroll + 1);
                    }
                    return true;
                }
            }
        }

        // Outside both popups the default screen scrolling applies.
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * The single source of dropdown geometry for render, mouseClicked and mouseScrolled; the flag
     * list uses 14 px rows, at most 8 rows and a centred fixed width of 280, and the other lists
     * pass 12 px rows, at most 10 rows and width 0.
     */
    private SuggestionDropdownLayout.Layout computeSuggestionLayout(EditBox targetField, boolean isFlagDropdown, boolean hasSuggestions) {
        int margin = 10;
        int lineHeight = isFlagDropdown ? 14 : 12;
        int maxVisible = isFlagDropdown ? MAX_VISIBLE_FLAG_SUGGESTIONS : MAX_VISIBLE_SUGGESTIONS;
        int fixedWidth = isFlagDropdown ? 280 : 0;
        boolean centerWhenFixed = isFlagDropdown;
        // Passing zero items lets the empty-state box be sized as well as a filled one.
        int suggestionCount = hasSuggestions ? suggestions.size() : 0;

        // Screen size, field bounds and the current scroll all go in, so the box follows the field
        // it belongs to and the rows it currently shows.
        return SuggestionDropdownLayout.compute(
            width,
            height,
            targetField.getX(),
            targetField.getY(),
            targetField.getWidth(),
            targetField.getHeight(),
            fixedWidth,
            centerWhenFixed,
            margin,
            lineHeight,
            maxVisible,
            suggestionCount,
            suggestionScroll
        );
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tab navigation - move between fields
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            // If the active field is focused and suggestions are showing, apply one
            boolean hasFocus = (activeFieldIndex == 0 && regionField != null && regionField.isFocused()) ||
                             (activeFieldIndex == 1 && secondField != null && secondField.isFocused()) ||
                             (activeFieldIndex == 2 && valueField != null && valueField.isFocused());

            // Tab on the field that owns a non-empty list accepts the highlighted row, or the
            // first row when none is highlighted.
            if (!suggestions.isEmpty() && hasFocus) {
                if (selectedSuggestion == -1) {
                    selectedSuggestion = 0;
                }
                applySuggestion(selectedSuggestion);
                return true;
            }

            // Move to next field
            // For region_flag: first -> second (flag) -> value -> first
            // For other types: region -> second -> region
            // A list still showing belongs to a field that lost focus by a click; it is dropped so
            // the next Tab does not write it into the new field.
            suggestions.clear();
            // Focus cycles region → second → value → region for region_flag, and region → second →
            // region otherwise; when no field has focus, Tab is consumed without moving focus.
            if (regionField != null && regionField.isFocused()) {
                if (secondField != null) {
                    setFocused(secondField);
                    activeFieldIndex = 1;
                }
            } else if (secondField != null && secondField.isFocused()) {
                if (valueField != null) {
                    // Move to value field
                    setFocused(valueField);
                    activeFieldIndex = 2;
                } else {
                    setFocused(regionField);
                    activeFieldIndex = 0;
                }
            } else if (valueField != null && valueField.isFocused()) {
                setFocused(regionField);
                activeFieldIndex = 0;
            }
            // Tab is always consumed so the default focus cycling never also moves focus to a
            // button.
            return true;
        }

        // Check if focused on a field with suggestions showing
        boolean hasFocus = (activeFieldIndex == 0 && regionField != null && regionField.isFocused()) ||
                         (activeFieldIndex == 1 && secondField != null && secondField.isFocused()) ||
                         (activeFieldIndex == 2 && valueField != null && valueField.isFocused());

        // Arrow keys to navigate dropdown (when suggestions are showing and field is focused)
        if (!suggestions.isEmpty() && hasFocus) {
            // As many rows as the drawn dropdown (see computeSuggestionLayout).
            int maxVisible = paramType.equals("region_flag") && activeFieldIndex == 1
                ? MAX_VISIBLE_FLAG_SUGGESTIONS : MAX_VISIBLE_SUGGESTIONS;
            // Arrow keys act only while the field owning the list has focus, so they do not steer
            // a list left behind by a field that lost focus.
            if (keyCode == GLFW.GLFW_KEY_UP) {
                if (selectedSuggestion > 0) {
                    selectedSuggestion--;
                    if (selectedSuggestion < suggestionScroll) {
                        suggestionScroll = selectedSuggestion;
                    }
                } else if (selectedSuggestion == -1) {
                    // Up with nothing highlighted jumps to the last row and scrolls it into view:
                    // 13 flags with 8 visible gives row 12 and scroll 5. Up on row 0 keeps row 0.
                    selectedSuggestion = suggestions.size() - 1;
                    suggestionScroll = Math.max(0, suggestions.size() - maxVisible);
                }
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_DOWN) {
                // Down moves one row and scrolls once the row leaves the window: from row 7 with
                // scroll 0 and 8 visible, row 8 makes the scroll 1.
                if (selectedSuggestion < suggestions.size() - 1) {
                    selectedSuggestion++;
                    if (selectedSuggestion >= suggestionScroll + maxVisible) {
                        suggestionScroll++;
                    }
                } else {
                    // Down past the last row removes the highlight and returns to the top, so
                    // Enter then runs the command rather than picking a row.
                    selectedSuggestion = -1;
                    suggestionScroll = 0;
                }
                return true;
            }
        }

        // Enter to submit (or select suggestion if one is highlighted)
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            // Enter picks a row only when one is highlighted; otherwise it submits, even while an
            // unhighlighted list is showing.
            if (selectedSuggestion >= 0 && selectedSuggestion < suggestions.size()) {
                applySuggestion(selectedSuggestion);
            } else {
                executeCommand();
            }
            return true;
        }

        // Escape - close dropdown or screen
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // The first Escape closes a showing list; the next closes the screen. An open dropdown
            // with an empty list closes the screen at once.
            if (!suggestions.isEmpty()) {
                suggestions.clear();
                selectedSuggestion = -1;
                showFlagDropdown = showRegionDropdown = showPlayerDropdown = showValueDropdown = false;
                return true;
            }
            this.onClose();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            // Goes back to the screen that opened this one instead of closing all screens; only a
            // successful executeCommand closes everything.
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the screen is open.
        return false;
    }
}
