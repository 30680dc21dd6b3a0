/*
 * Shows a modal prompt that fills one value into a command template, previews the resulting
 * command and sends it, with an optional dropdown of online player names. Text changes reach
 * onInputChanged through the input field's responder, and onInputChanged rebuilds the suggestion
 * list from PlayerNameHelper. The mouse, scroll and key handlers then move selectedSuggestion and
 * suggestionScroll over that list, and applySuggestion copies the chosen name into the field.
 * Drawing, click hit-testing and scrolling all take their geometry from computeSuggestionLayout,
 * so the rows drawn and the rows clicked line up. A successful Run closes to gameplay, while
 * Cancel, Escape and a Run without a connection return to the parent.
 */
package com.selnora.companion.gui;

import com.selnora.companion.Constants;
import com.selnora.companion.client.PlayerNameHelper;
import com.selnora.companion.gui.util.CommandHelper;
import com.selnora.companion.gui.util.SuggestionDropdownLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Generic screen for entering command parameters with optional player name autocomplete.
 */
public class CommandInputScreen extends Screen {

    private final Screen parent;
    private final String commandTemplate;
    private final String parameterName;
    private final boolean autocompletePlayerNames;
    private final String description;

    private EditBox inputField;
    /**
     * The names the dropdown currently shows. updatePlayerSuggestions replaces the whole list, and
     * the other methods clear it in place.
     */
    private List<String> suggestions = new ArrayList<>();
    /**
     * -1 means no row is highlighted; any other value is an index into suggestions, not a visible
     * row number.
     */
    private int selectedSuggestion = -1;
    /**
     * Index of the suggestion drawn in the dropdown's top row.
     */
    private int suggestionScroll = 0;
    private static final int MAX_VISIBLE_SUGGESTIONS = 8;
    /**
     * Set when the dropdown button opens the list, which keeps suggestions showing even while the
     * field is empty.
     */
    private boolean showPlayerDropdown = false;
    /**
     * True only while applySuggestion writes into the field, so the responder call this triggers
     * leaves the list alone.
     */
    private boolean applyingSuggestion = false;
    /**
     * Reset every time the dropdown opens, so the layout is logged on the first render after that.
     */
    private boolean loggedDropdownLayoutThisOpen = false;

    /**
     * @param parent The parent screen
     * @param commandTemplate Command template with %s for parameter
     * @param parameterName Display name for the parameter
     * @param autocompletePlayerNames Whether to enable player name autocomplete
     * @param description Optional description shown below title
     */
    public CommandInputScreen(Screen parent, String commandTemplate, String parameterName,
                              boolean autocompletePlayerNames, String description) {
        super(Component.literal("Enter " + parameterName));
        this.parent = parent;
        this.commandTemplate = commandTemplate;
        this.parameterName = parameterName;
        this.autocompletePlayerNames = autocompletePlayerNames;
        this.description = description;
    }

    @Override
    protected void init() {
        super.init();

        int centerX = width / 2;
        int centerY = height / 2;

        // Input field
        inputField = new EditBox(font, centerX - 100, centerY - 10, 200, 20, Component.literal(parameterName));
        inputField.setMaxLength(100);
        inputField.setHint(Component.literal(parameterName + "..."));
        // Every edit, including setValue called from code, goes to onInputChanged.
        inputField.setResponder(this::onInputChanged);
        addRenderableWidget(inputField);
        setInitialFocus(inputField);

        // Dropdown button (only if player autocomplete enabled)
        if (autocompletePlayerNames) {
            addRenderableWidget(Button.builder(Component.literal("\u25bc"), btn -> togglePlayerDropdown())
                    .bounds(centerX + 105, centerY - 10, 20, 20)
                    .build());
        }

        // Cancel & Run buttons
        addRenderableWidget(Button.builder(Component.literal("Cancel"), btn -> onClose())
                .bounds(centerX - 100, centerY + 20, 95, 20)
                .build());

        addRenderableWidget(Button.builder(Component.literal("Run"), btn -> executeCommand())
                .bounds(centerX + 5, centerY + 20, 95, 20)
                .build());
    }

    private void onInputChanged(String text) {
        // Don't regenerate suggestions if we're just applying a selection
        // (prevents losing full list when dropdown is open)
        if (applyingSuggestion) {
            return;
        }

        // With autocomplete off, the list is always emptied. With it on, typing 'ab' filters names
        // by that prefix, and clearing the field empties the list unless the dropdown was opened
        // explicitly.
        if (autocompletePlayerNames) {
            // If dropdown was explicitly opened, keep showing all matching players
            // Otherwise, only show suggestions when there's text
            if (showPlayerDropdown || !text.isEmpty()) {
                updatePlayerSuggestions(text);
            } else {
                suggestions.clear();
            }
        } else {
            suggestions.clear();
        }
        // The list has just changed, so an old highlight or scroll offset could point past its
        // end.
        selectedSuggestion = -1;
        suggestionScroll = 0;
    }

    private void togglePlayerDropdown() {
        if (!autocompletePlayerNames) return;

        if (showPlayerDropdown) {
            Constants.LOG.debug("[CVC] Closing player dropdown, had {} suggestions", suggestions.size());
            showPlayerDropdown = false;
            suggestions.clear();
        } else {
            Constants.LOG.debug("[CVC] Opening player dropdown, current field text: '{}'", inputField != null ? inputField.getValue() : "<null field>");

            showPlayerDropdown = true;
            selectedSuggestion = -1;
            suggestionScroll = 0;
            // Show all player names when dropdown toggled, filtered by current text
            updatePlayerSuggestions(inputField != null ? inputField.getValue() : "");
            Constants.LOG.debug("[CVC] After updatePlayerSuggestions, suggestions count: {}", suggestions.size());

            // Log dropdown layout once per open
            loggedDropdownLayoutThisOpen = false;
        }
    }

    private void updatePlayerSuggestions(String prefix) {
        // Copied into a fresh ArrayList, so later clear() calls act on this screen's own mutable
        // list whatever the helper returns.
        suggestions = new ArrayList<>(PlayerNameHelper.filterPlayerNames(Minecraft.getInstance(), prefix));
        Constants.LOG.debug("[CVC] Player autocomplete for '{}': {} suggestions", prefix, suggestions.size());
    }

    private void executeCommand() {
        String input = inputField.getValue().trim();
        // Input that is empty or only whitespace is ignored, and the screen stays open.
        if (input.isEmpty()) {
            return;
        }

        Minecraft client = Minecraft.getInstance();

        if (client.getConnection() != null && client.player != null) {
            // The trimmed input replaces %s, so the template 'tp %s' with the input ' abc ' sends
            // 'tp abc'.
            String command = String.format(commandTemplate, input);
            CommandHelper.execute(client, command, true);
            // Closes straight to gameplay instead of returning to the parent.
            client.setScreen(null);
        } else {
            // Without a connection or a player, nothing is sent and the parent screen comes back.
            onClose();
        }
    }

    private void applySuggestion(int index) {
        if (index >= 0 && index < suggestions.size()) {
            // The finally block resets the flag even if setValue throws; otherwise every later
            // edit would be ignored.
            applyingSuggestion = true;
            try {
                inputField.setValue(suggestions.get(index));
            } finally {
                applyingSuggestion = false;
            }
            // Picking a name closes the dropdown and drops the highlight and scroll position.
            suggestions.clear();
            selectedSuggestion = -1;
            suggestionScroll = 0;
            showPlayerDropdown = false;
        }
    }

    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // Dark background
        context.fill(0, 0, width, height, 0x90000000);

        // Modal panel
        int panelWidth = 280;
        int panelHeight = 140;
        int panelX = width / 2 - panelWidth / 2;
        // A 280 by 140 panel, centered horizontally and raised 20 px above center, so it frames
        // the input field and the buttons below it.
        int panelY = height / 2 - panelHeight / 2 - 20;

        context.fill(panelX, panelY, panelX + panelWidth, panelY + panelHeight, 0xE0222222);
        context.fill(panelX, panelY, panelX + panelWidth, panelY + 1, 0xFF00FF00);

        // Title
        context.drawCenteredString(font, title, width / 2, panelY + 10, 0xFF55FF55);

        // Command preview
        String preview = commandTemplate.replace("%s", inputField.getValue().isEmpty() ? "<" + parameterName + ">" : inputField.getValue());
        context.drawCenteredString(font, Component.literal("\u00a77Command: \u00a7f" + preview),
                width / 2, panelY + 28, 0xFFAAAAAA);

        if (description != null && !description.isEmpty()) {
            context.drawCenteredString(font, Component.literal("\u00a78" + description),
                    width / 2, panelY + 42, 0xFF888888);
        }

        // Widgets are drawn after the panel so they appear on top of it, and before the dropdown
        // so the list covers the Cancel and Run buttons.
        super.render(context, mouseX, mouseY, delta);

        // Render suggestions dropdown (render even when open to show "No players" message)
        if (showPlayerDropdown || !suggestions.isEmpty()) {
            renderSuggestions(context, mouseX, mouseY);
        }
    }

    private void renderSuggestions(GuiGraphics context, int mouseX, int mouseY) {
        SuggestionDropdownLayout.Layout layout = computeSuggestionLayout();
        int suggX = layout.x();
        int suggY = layout.y();
        int suggWidth = layout.width();
        int lineHeight = layout.lineHeight();
        int visibleCount = layout.visibleCount();
        int dropdownHeight = layout.height();

        if (!loggedDropdownLayoutThisOpen) {
            Constants.LOG.debug(
                    "[CVC] Player dropdown layout: x={} y={} w={} h={} visible={} total={} scroll={} screen={}x{}",
                    suggX, suggY, suggWidth, dropdownHeight, visibleCount, suggestions.size(), suggestionScroll, width, height
            );
            loggedDropdownLayoutThisOpen = true;
        }

        // Background
        context.fill(suggX, suggY, suggX + suggWidth, suggY + dropdownHeight, 0xF0333333);
        context.fill(suggX, suggY, suggX + suggWidth, suggY + 1, 0xFF555555);

        if (suggestions.isEmpty()) {
            context.drawString(font, Component.literal("\u00a77No online players"), suggX + 4, suggY + 4, 0xFFAAAAAA);
            return;
        }

        // Row i shows suggestions[i + suggestionScroll], so with a scroll of 3 the top row is the
        // fourth name. The loop stops early when the list ends before visibleCount rows.
        for (int i = 0; i < visibleCount; i++) {
            int index = i + suggestionScroll;
            if (index >= suggestions.size()) break;

            String suggestion = suggestions.get(index);
            // Rows start 2 px below the dropdown's top edge; mouseClicked subtracts the same 2 px.
            int y = suggY + 2 + (i * lineHeight);

            boolean isHovered = mouseX >= suggX && mouseX < suggX + suggWidth &&
                    mouseY >= y && mouseY < y + lineHeight;
            boolean isSelected = index == selectedSuggestion;

            if (isHovered || isSelected) {
                context.fill(suggX + 1, y, suggX + suggWidth - 1, y + lineHeight, 0x60FFFFFF);
            }

            // Keyboard selection wins over hover: the row is green when selected, yellow when only
            // hovered and white otherwise.
            int color = isSelected ? 0xFF55FF55 : (isHovered ? 0xFFFFFF55 : 0xFFFFFFFF);
            context.drawString(font, Component.literal(suggestion), suggX + 4, y + 2, color);
        }

        // Scroll indicators
        if (suggestionScroll > 0) {
            context.drawString(font, Component.literal("\u25b2"), suggX + suggWidth - 10, suggY + 2, 0xFF888888);
        }
        if (suggestionScroll + layout.maxVisible() < suggestions.size()) {
            context.drawString(font, Component.literal("\u25bc"), suggX + suggWidth - 10, suggY + dropdownHeight - 10, 0xFF888888);
        }
    }

    private SuggestionDropdownLayout.Layout computeSuggestionLayout() {
        // Layout knobs
        final int margin = 10;
        final int lineHeight = 12;
        final int maxVisible = MAX_VISIBLE_SUGGESTIONS;

        // render, mouseClicked and mouseScrolled all call this, so the drawn rows and the hit
        // areas come from the same numbers.
        return SuggestionDropdownLayout.compute(
                width,
                height,
                inputField.getX(),
                inputField.getY(),
                inputField.getWidth(),
                inputField.getHeight(),
                0,
                false,
                margin,
                lineHeight,
                maxVisible,
                suggestions.size(),
                suggestionScroll
        );
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks on a non-empty list are tested here; every other click goes to the
        // widgets.
        if (button == 0 && !suggestions.isEmpty()) {
            SuggestionDropdownLayout.Layout layout = computeSuggestionLayout();
            int suggX = layout.x();
            int suggY = layout.y();
            int suggWidth = layout.width();
            int lineHeight = layout.lineHeight();
            int dropdownHeight = layout.height();

            if (mouseX >= suggX && mouseX < suggX + suggWidth &&
                    mouseY >= suggY && mouseY < suggY + dropdownHeight) {
                // With lineHeight 12 and a scroll of 2, a click 30 px below the dropdown top gives
                // relY 28, row 2 and index 4. Clicks in the 2 px top padding or below the last
                // name fall through to the widgets.
                int relY = (int)(mouseY - suggY - 2);
                if (relY >= 0) {
                    int clickedIndex = (relY / lineHeight) + suggestionScroll;
                    if (clickedIndex < suggestions.size()) {
                        applySuggestion(clickedIndex);
                        return true;
                    }
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!suggestions.isEmpty()) {
            SuggestionDropdownLayout.Layout layout = computeSuggestionLayout();
            int suggX = layout.x();
            int suggY = layout.y();
            int suggWidth = layout.width();
            int dropdownHeight = layout.height();
            int maxVisible = layout.maxVisible();

            if (mouseX >= suggX && mouseX < suggX + suggWidth &&
                    mouseY >= suggY && mouseY < suggY + dropdownHeight) {
                // A positive vertical amount scrolls toward the top. Scrolling down is capped at
                // size minus maxVisible, so 12 names with 8 visible allow offsets 0 to 4.
                if (verticalAmount > 0) {
                    suggestionScroll = Math.max(0, suggestionScroll - 1);
                } else {
                    suggestionScroll = Math.min(Math.max(0, suggestions.size() - maxVisible), suggestionScroll + 1);
                }
                // The scroll is consumed only when the pointer is over the dropdown.
                return true;
            }
        }

        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tab autocompletes the first match or the selected one
        if (keyCode == GLFW.GLFW_KEY_TAB && !suggestions.isEmpty()) {
            if (selectedSuggestion == -1) {
                selectedSuggestion = 0;
            }
            applySuggestion(selectedSuggestion);
            return true;
        }

        // Navigate suggestions with arrow keys
        if (!suggestions.isEmpty()) {
            if (keyCode == GLFW.GLFW_KEY_UP) {
                // Up on row 0 stays there. Up with nothing highlighted jumps to the last name and
                // scrolls so it is visible: 12 names give selection 11 and offset 4.
                if (selectedSuggestion > 0) {
                    selectedSuggestion--;
                    if (selectedSuggestion < suggestionScroll) {
                        suggestionScroll = selectedSuggestion;
                    }
                } else if (selectedSuggestion == -1) {
                    selectedSuggestion = suggestions.size() - 1;
                    suggestionScroll = Math.max(0, suggestions.size() - MAX_VISIBLE_SUGGESTIONS);
                }
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_DOWN) {
                // Down scrolls one row when the highlight passes the last visible row. Pressing
                // down on the last name clears the highlight and scrolls back to the top.
                if (selectedSuggestion < suggestions.size() - 1) {
                    selectedSuggestion++;
                    if (selectedSuggestion >= suggestionScroll + MAX_VISIBLE_SUGGESTIONS) {
                        suggestionScroll++;
                    }
                } else {
                    selectedSuggestion = -1;
                    suggestionScroll = 0;
                }
                return true;
            }
        }

        // ENTER
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            // Enter fills in a highlighted name first; a second Enter then runs the command.
            if (selectedSuggestion >= 0 && selectedSuggestion < suggestions.size()) {
                applySuggestion(selectedSuggestion);
            } else {
                executeCommand();
            }
            return true;
        }

        // ESC
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape first closes an open list and closes the screen only when no list is showing.
            if (!suggestions.isEmpty()) {
                suggestions.clear();
                selectedSuggestion = -1;
                showPlayerDropdown = false;
                return true;
            }
            onClose();
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps a singleplayer world running while the prompt is open.
        return false;
    }
}
