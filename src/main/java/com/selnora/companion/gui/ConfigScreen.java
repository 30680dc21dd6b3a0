/*
 * Shows a Minecraft client screen with six tabs of settings, each a list of entry objects that
 * write straight to the shared config through setter callbacks when clicked, dragged or submitted.
 * Every build runs the same way: init adds the tab buttons, then buildEntries fills the list for
 * the current tab and has each entry add its widgets at a y shifted by scrollOffset, then init
 * adds the Done button. Scrolling, tab switches and list edits all discard every widget with
 * clearWidgets and call init again. Text drafts, feedback messages and the inline suggestion
 * therefore live on the screen rather than in widgets. Rendering and mouse routing are done by
 * hand: content widgets are clipped to a band between the tabs and the Done button, and only
 * clicks inside that band reach them.
 */
package com.selnora.companion.gui;

import com.selnora.companion.CommonClass;
import com.selnora.companion.client.PlayerNameHelper;
import com.selnora.companion.compat.ShaderPackCompat;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.gui.util.PlayerNameCompletion;
import com.selnora.companion.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Unified configuration screen for Selnora Companion.
 * Contains all settings organized by category.
 */
public class ConfigScreen extends Screen {

    /**
     * Screen that onClose returns to, instead of closing to the game.
     */
    private final Screen parent;
    /**
     * Fetched once at construction. Each rebuild reads current values from it, and every entry
     * setter writes to it immediately, so this screen has no separate apply step.
     */
    private final CVCConfig config;

    /**
     * Pixels the content is shifted upward. It is reset to 0 on a tab switch and clamped to the
     * range 0 to maxScroll by buildEntries, mouseScrolled and updateScrollFromMouse.
     */
    private int scrollOffset = 0;
    /**
     * Content height minus visible height, recomputed on every buildEntries. A value of 0 means no
     * scrollbar is drawn and wheel events fall through to the superclass.
     */
    private int maxScroll = 0;
    /**
     * Cleared and refilled for the current tab on every init, so an entry object lives only until
     * the next rebuild.
     */
    private final List<ConfigEntry> entries = new ArrayList<>();

    // Tab system
    private int currentTab = 0;
    /**
     * Array order must match the cases in buildEntries, and the array length sets the tab width in
     * init and in the underline drawn by render.
     */
    private static final String[] TABS = {"General", "Regions", "Selection", "Chat", "Colors", "Ranks"};
    private final List<Button> tabButtons = new ArrayList<>();
    /**
     * Only widgets added through addContentWidget. render and mouseClicked walk this list, and
     * rebuildKeepingFocus relies on its positions staying stable between rebuilds.
     */
    private final List<AbstractWidget> contentWidgets = new ArrayList<>();
    private Button doneButton;

    // Text-field drafts and feedback (need to survive scroll rebuilds)
    private String blockedPlayerNameInput = "";
    /**
     * Null means no feedback label row is added. Otherwise the message is shown under the add row
     * until an add succeeds.
     */
    private String blockedPlayerFeedback = null;
    /**
     * Reassigned each time the blocked-player add row builds its widgets. keyPressed and the
     * suggestion updater read it.
     */
    private EditBox blockedPlayerField = null;
    /**
     * Text completing the typed prefix, appended by Tab. It is null when there is nothing to
     * suggest.
     */
    private String blockedPlayerSuggestionRemainder = null;
    private String trustedServerInput = "";
    private String trustedServerFeedback = null;

    /**
     * Top of the clip rectangle and of the clickable content band; the tab buttons sit from y 25
     * to 45 above it.
     */
    private static final int CONTENT_TOP = 50;
    /**
     * Leaves room at the bottom for the Done button, which sits 30 pixels above the bottom edge.
     */
    private static final int CONTENT_BOTTOM_MARGIN = 35;
    /**
     * Y of the first entry at zero scroll and top of the scrollbar track, 5 pixels below the clip
     * top.
     */
    private static final int ENTRY_START_Y = 55;
    private static final int SCROLLBAR_WIDTH = 8;
    /**
     * Set by a left click on the scrollbar track and cleared on left release. While it is set,
     * mouseDragged moves the scroll position.
     */
    private boolean draggingScrollbar = false;

    public ConfigScreen(Screen parent) {
        super(Component.literal("Selnora Companion Settings"));
        this.parent = parent;
        // The config instance is taken from CommonClass rather than passed in.
        this.config = CommonClass.getConfig();
    }

    /**
     * Runs when the screen opens and again after each clearWidgets in this class. The order of
     * steps is tabs, then entries, then Done, and buildEntries both lays out the entries and
     * updates maxScroll.
     */
    @Override
    protected void init() {
        super.init();
        // The lists are cleared here because init repeats on every rebuild. Callers clear the
        // framework's own widget list with clearWidgets before calling init.
        tabButtons.clear();
        contentWidgets.clear();
        
        // Create tab buttons
        int tabWidth = (width - 40) / TABS.length;
        for (int i = 0; i < TABS.length; i++) {
            // Copied into an effectively final local so the click lambda captures this tab's index
            // rather than the loop variable.
            int tabIndex = i;
            Button tabBtn = Button.builder(Component.literal(TABS[i]), btn -> switchTab(tabIndex))
                    .bounds(20 + i * tabWidth, 25, tabWidth - 2, 20)
                    .build();
            tabButtons.add(tabBtn);
            this.addRenderableWidget(tabBtn);
        }
        
        // Build entries for current tab
        buildEntries();
        
        // Done button
        doneButton = Button.builder(Component.literal("Done"), btn -> this.onClose())
                .bounds(width / 2 - 100, height - 30, 200, 20)
                .build();
        this.addRenderableWidget(doneButton);
    }
    
    /**
     * Switching tabs scrolls back to the top. clearWidgets must come first, because init only adds
     * widgets and would otherwise stack them on top of the old ones.
     */
    private void switchTab(int tab) {
        currentTab = tab;
        scrollOffset = 0;
        // Remove all current widgets
        clearWidgets();
        // Re-init to set up tabs and content
        init();
    }
    
    /**
     * Fills entries for the current tab and lays them out. Each entry's y is offset by
     * -scrollOffset, and the summed heights set maxScroll.
     */
    private void buildEntries() {
        entries.clear();
        
        // A tab index without a case leaves the list empty.
        switch (currentTab) {
            case 0 -> buildGeneralEntries();
            case 1 -> buildRegionEntries();
            case 2 -> buildSelectionEntries();
            case 3 -> buildChatEntries();
            case 4 -> buildColorEntries();
            case 5 -> buildRankEntries();
        }
        
        // Create widgets for entries
        int yStart = ENTRY_START_Y;
        // Visible height of the content. For a screen height of 240 the bottom is 205, so 150
        // pixels are available.
        int availableHeight = getContentBottom() - yStart;
        int y = yStart - scrollOffset;
        // The two-column layout is only used for the General tab, and only while it has six
        // entries or fewer.
        boolean useTwoColumnGeneralLayout = currentTab == 0 && entries.size() <= 6;

        if (useTwoColumnGeneralLayout) {
            int colWidth = (width - 40) / 2 - 10;
            int col1X = width / 2 - colWidth - 5;
            int col2X = width / 2 + 5;
            // Rounds up so the left column gets the odd entry: 5 entries give 3 on the left and 2
            // on the right.
            int half = (entries.size() + 1) / 2;

            int y1 = y;
            for (int i = 0; i < half; i++) {
                ConfigEntry entry = entries.get(i);
                entry.createWidgets(this, col1X, y1, colWidth);
                y1 += entry.getHeight();
            }

            int y2 = y;
            for (int i = half; i < entries.size(); i++) {
                ConfigEntry entry = entries.get(i);
                entry.createWidgets(this, col2X, y2, colWidth);
                y2 += entry.getHeight();
            }

            // Height of the taller column, measured from the unscrolled top so that scrolling does
            // not change the result.
            int colHeight = Math.max(y1, y2) - (yStart - scrollOffset);
            maxScroll = Math.max(0, colHeight - availableHeight);
        } else {
            int contentHeight = 0;
            for (ConfigEntry entry : entries) {
                // Single-column layout: a 300-pixel column centred on the screen.
                entry.createWidgets(this, width / 2 - 150, y, 300);
                y += entry.getHeight();
                contentHeight += entry.getHeight();
            }

            maxScroll = Math.max(0, contentHeight - availableHeight);
        }

        // Clamp needed because the content can shrink between rebuilds, for example after a row is
        // removed, while scrollOffset still holds an older, larger value.
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
    }
    
    /**
     * Builds the toggles, the spawn target and the trusted-host editor. The feedback label and the
     * host rows come last, so the list grows downward as hosts are added.
     */
    private void buildGeneralEntries() {
        entries.add(new ToggleEntry("Show Notifications", 
                config.isShowNotifications(), config::setShowNotifications));
        entries.add(new ToggleEntry("Debug Mode",
                config.isDebugMode(), config::setDebugMode,
                "Enables verbose rendering/cache diagnostics in the log.\nCommand arguments remain redacted."));

        entries.add(new ToggleEntry("Quick: show /home2 + /sethome 2", config.isQuickMenuHome2Enabled(),
                config::setQuickMenuHome2Enabled));
        entries.add(new ToggleEntry("Quick: show /home3 + /sethome3", config.isQuickMenuHome3Enabled(),
                config::setQuickMenuHome3Enabled));

        // Only one option exists, so each click of the cycle button selects "spawn" again.
        String[] spawnCommands = {"spawn"};
        String currentSpawnCmd = config.getSpawnCommand();
        entries.add(new CycleEntry<>("Spawn Target", currentSpawnCmd, spawnCommands,
                config::setSpawnCommand, cmd -> "/" + cmd));
        // --- Server activation controls ---
        entries.add(new LabelEntry(""));
        // A section sign followed by a formatting code colours the rest of the label; here e gives
        // yellow and 7 gives grey.
        entries.add(new LabelEntry("\u00a7e--- Server Activation ---"));
        entries.add(new ToggleEntry(
                "Auto-Detect Selnora Hosts",
                config.isEnabledOnSelnora(),
                config::setEnabledOnSelnora,
                "When enabled, automatic Selnora-only features run on selnora.org and any\n"
                        + "subdomain of selnora.org. Trusted hosts below are always exact matches.\n"
                        + "Changes take effect immediately for the current connection."));
        entries.add(new LabelEntry(
                "\u00a77Add exact hosts to opt specific servers into automatic features."));
        entries.add(new LabelEntry(
                "\u00a77Examples: play.example.com or 203.0.113.10"));
        entries.add(new LabelEntry("\u00a77Changes take effect immediately."));
        entries.add(new TrustedServerAddEntry());
        // The error label appears only after a rejected add. It survives rebuilds because the
        // message is stored on the screen.
        if (trustedServerFeedback != null) {
            entries.add(new LabelEntry(trustedServerFeedback));
        }
        // Adds one row with a Remove button per host, in the order the config returns them.
        List<String> trustedServers = config.getAdditionalTrustedServers();
        if (trustedServers.isEmpty()) {
            entries.add(new LabelEntry("\u00a77No additional trusted servers."));
        } else {
            for (String host : trustedServers) {
                entries.add(new TrustedServerRowEntry(host));
            }
        }
    }
    
    private void buildRankEntries() {
        // Informational text only; the toggles below each write one boolean flag through their
        // setter.
        entries.add(new LabelEntry("\u00a77Enable only the rank quick-toggle buttons you own."));
        entries.add(new LabelEntry("\u00a77These appear on the Quick tab in the bottom-right block."));
        entries.add(new LabelEntry(""));
        entries.add(new ToggleEntry("Insta-Smelter (/smelt)",
                config.isRankSmeltEnabled(), config::setRankSmeltEnabled));
        entries.add(new ToggleEntry("Night Stalker (/ns)",
                config.isRankNsEnabled(), config::setRankNsEnabled));
        entries.add(new ToggleEntry("Stonemason (/mason)",
                config.isRankMasonEnabled(), config::setRankMasonEnabled));
        entries.add(new ToggleEntry("Mush Gardener (/mush)",
                config.isRankMushEnabled(), config::setRankMushEnabled));
        entries.add(new ToggleEntry("Brick Layer (/brick)",
                config.isRankBrickEnabled(), config::setRankBrickEnabled));
        entries.add(new ToggleEntry("Master Carpenter (/carp)",
                config.isRankCarpEnabled(), config::setRankCarpEnabled));
        entries.add(new ToggleEntry("Scuba (/scuba)",
                config.isRankScubaEnabled(), config::setRankScubaEnabled));
    }

    /**
     * Adds a two-line warning plus a spacer only when ShaderPackCompat reports a shader pack in
     * use. On the other tabs it adds nothing.
     */
    private void addShaderPackWarningIfPresent() {
        if (!ShaderPackCompat.isShaderPackInUse()) {
            return;
        }

        entries.add(new LabelEntry("§6⚠ A shader pack is active (Iris/Oculus)"));
        entries.add(new LabelEntry("§7Overlays below may not display correctly."));
        entries.add(new LabelEntry(""));
    }

    private void buildRegionEntries() {
        // The warning goes first here, while the Selection tab puts it after that tab's intro
        // labels.
        addShaderPackWarningIfPresent();
        entries.add(new ToggleEntry("Regions Enabled", 
                config.isRegionsEnabled(), config::setRegionsEnabled));

        entries.add(new ToggleEntry("Regions Visible", 
                config.isRegionsVisible(), config::setRegionsVisible));

        entries.add(new ToggleEntry("Show Only My Regions",
                config.isShowOnlyMyRegions(), config::setShowOnlyMyRegions));
        entries.add(new ToggleEntry("Show Region Labels",
                config.isShowRegionLabels(), config::setShowRegionLabels));
        // The slider range is fixed here at 64 to 1024; SliderEntry maps it onto its 0 to 1
        // position.
        entries.add(new SliderEntry("Render Distance",
                config.getRegionRenderDistance(), 64, 1024, " blocks", config::setRegionRenderDistance));

        entries.add(new ToggleEntry("Fill Region Faces",
                config.isRegionFillFaces(), config::setRegionFillFaces));

        // The config stores opacity as a fraction, but the slider works in whole percent. A stored
        // 0.25 shows as 25, and a slider value of 30 is written back as 0.3f.
        entries.add(new SliderEntry("Fill Opacity",
                Math.round(config.getRegionFillOpacity() * 100),
                5, 50, "%", val -> config.setRegionFillOpacity(val / 100f)));

        // Block highlight for regions
        entries.add(new LabelEntry(""));
        entries.add(new LabelEntry("§e--- Block Highlight Mode ---"));
        
        entries.add(new ToggleEntry("Highlight Blocks", 
                config.isRegionBlockHighlight(), config::setRegionBlockHighlight));
        
        entries.add(new SliderEntry("Highlight Opacity", 
                Math.round(config.getRegionBlockHighlightOpacity() * 100), 10, 100, "%", 
                val -> config.setRegionBlockHighlightOpacity(val / 100f)));
        
        entries.add(new SliderEntry("Max Highlight Size", 
                config.getBlockHighlightMaxSize(), 5, 50, " blocks", 
                config::setBlockHighlightMaxSize));

        entries.add(new SliderEntry("Highlight Render Distance",
                config.getBlockHighlightRenderDistance(), 16, 128, " blocks",
                config::setBlockHighlightRenderDistance));

        entries.add(new LabelEntry("§7(Colors blocks in small regions)"));
        entries.add(new LabelEntry(""));
        entries.add(new LabelEntry("§e--- Auto-Poll ---"));

        entries.add(new ToggleEntry("Auto-Poll Regions",
                config.isPollRegionsOnWalk(), config::setPollRegionsOnWalk));
        entries.add(new SliderEntry("Poll Distance",
                config.getRegionPollDistance(), 1, 20, " blocks",
                config::setRegionPollDistance));
    }
    
    /**
     * Intro labels, then the optional shader warning, then the selection toggles, sliders and
     * highlight settings.
     */
    private void buildSelectionEntries() {
        entries.add(new LabelEntry("§7Visualizes WorldEdit wand selections"));
        entries.add(new LabelEntry("§7(left/right click with wooden axe)"));
        entries.add(new LabelEntry(""));
        addShaderPackWarningIfPresent();
        
        entries.add(new ToggleEntry("Selection Enabled",
                config.isSelectionEnabled(), config::setSelectionEnabled));
        
        entries.add(new ToggleEntry("Show Dimensions",
                config.isShowSelectionDimensions(), config::setShowSelectionDimensions));
        
        entries.add(new SliderEntry("Size Warning Limit", 
                config.getSelectionSizeLimit(), 10, 500, " blocks", 
                config::setSelectionSizeLimit));
        
        // Block highlight for selections
        entries.add(new LabelEntry(""));
        entries.add(new LabelEntry("§e--- Block Highlight Mode ---"));
        
        entries.add(new ToggleEntry("Highlight Blocks", 
                config.isSelectionBlockHighlight(), config::setSelectionBlockHighlight));
        
        entries.add(new SliderEntry("Highlight Opacity", 
                Math.round(config.getSelectionBlockHighlightOpacity() * 100), 10, 100, "%", 
                val -> config.setSelectionBlockHighlightOpacity(val / 100f)));
        
        entries.add(new LabelEntry("§7(Colors blocks within small selections)"));
    }
    
    /**
     * Holds the message filters and the blocked-player editor. The editor has an add row, an
     * optional feedback label and one row per blocked name.
     */
    private void buildChatEntries() {
        entries.add(new LabelEntry("§e--- Chat Filtering ---"));

        entries.add(new ToggleEntry("Hide [Selnora] Messages",
                config.isHideSelnoraMessages(), config::setHideSelnoraMessages,
                "Hides server broadcast messages like:\n§7[Selnora] Sign up to our forums..."));

        entries.add(new ToggleEntry("Hide Holiday Messages",
                config.isHideHolidayMessages(), config::setHideHolidayMessages,
                "Hides seasonal event announcements like:\n§7Winter Festival Island is now open!\n§7Valentine's Shop is now open!"));

        entries.add(new LabelEntry(""));
        entries.add(new LabelEntry("§e--- Blocked Players ---"));
        entries.add(new LabelEntry("§7Hides public chat and /me emotes from these players."));
        entries.add(new ToggleEntry("Block Players Enabled", config.isBlockPlayersEnabled(), config::setBlockPlayersEnabled));
        // Reads the flag at build time. Clicking the toggle does not rebuild, so this hint appears
        // or disappears only on the next rebuild, such as a scroll, an add, a remove or a tab
        // switch.
        if (!config.isBlockPlayersEnabled()) {
            entries.add(new LabelEntry("§7Disabled -- the list below is kept but not applied."));
        }
        // The add row restores the typed draft into its new field, so a half-typed name survives
        // scrolling.
        entries.add(new BlockedPlayerAddEntry());
        if (blockedPlayerFeedback != null) {
            entries.add(new LabelEntry(blockedPlayerFeedback));
        }
        // Names appear in the order the config returns them, each with its own Remove button.
        List<String> blocked = config.getBlockedPlayers();
        if (blocked.isEmpty()) {
            entries.add(new LabelEntry("§7No players blocked."));
        } else {
            for (String name : blocked) {
                entries.add(new BlockedPlayerRowEntry(name));
            }
        }
    }

    /**
     * Add action for the blocked-players list: on a successful
     * {@link CVCConfig#addBlockedPlayer} the input and feedback are cleared. On a rejected
     * name, the input is kept and an error is shown instead.
     */
    private void addBlockedPlayer() {
        // On rejection the input is left as is, so the rebuilt field shows the same text for
        // correction.
        if (config.addBlockedPlayer(blockedPlayerNameInput)) {
            blockedPlayerNameInput = "";
            blockedPlayerFeedback = null;
        } else {
            blockedPlayerFeedback = "§cInvalid name (3-16 letters, digits, or underscore).";
        }
        // A rebuild is needed so that the new row, or the feedback label, becomes part of the
        // entry list.
        refreshCurrentTab();
    }

    /** Removal action for the blocked-players list; rebuilds the tab so the row disappears. */
    private void removeBlockedPlayer(String name) {
        // Removes the name through the config, then rebuilds so the row disappears.
        config.removeBlockedPlayer(name);
        refreshCurrentTab();
    }

    /** Add action for the trusted-server list; shows an error if the config rejects the host. */
    private void addTrustedServer() {
        // Same flow as the blocked-player add. The draft is cleared only when the config accepts
        // the host.
        if (config.addAdditionalTrustedServer(trustedServerInput)) {
            trustedServerInput = "";
            trustedServerFeedback = null;
        } else {
            trustedServerFeedback = "§cInvalid host. Use an exact host only; wildcards are not supported.";
        }
        refreshCurrentTab();
    }

    /** Removal action for the trusted-server list. */
    private void removeTrustedServer(String host) {
        config.removeAdditionalTrustedServer(host);
        refreshCurrentTab();
    }

    /**
     * Field responder that keeps the draft on the screen, so a rebuilt field can be refilled from
     * it.
     */
    private void updateTrustedServerInput(String typed) {
        trustedServerInput = typed;
    }

    /**
     * Records the blocked-name field's current text and (re)computes an inline completion
     * shown as ghost text after the cursor. Accept with Tab once the suggestion appears.
     * Candidates are online players other than the local player, minus anyone already blocked.
     */
    private void updateBlockedPlayerSuggestion(String typed) {
        // Stored before the null check so the draft is kept even if no field is attached yet.
        blockedPlayerNameInput = typed;
        if (blockedPlayerField == null) {
            return;
        }
        // An empty or null value clears both the stored remainder and the ghost text, so Tab does
        // nothing.
        if (typed == null || typed.isEmpty()) {
            blockedPlayerSuggestionRemainder = null;
            blockedPlayerField.setSuggestion(null);
            return;
        }
        List<String> candidates = ignorableSuggestionCandidates();
        // The same result is kept for Tab to append and passed to the field as its ghost text.
        blockedPlayerSuggestionRemainder = PlayerNameCompletion.bestCompletion(typed, candidates);
        blockedPlayerField.setSuggestion(blockedPlayerSuggestionRemainder);
    }

    /**
     * Builds the suggestion pool from online players. It skips the local player and anyone already
     * blocked, comparing names without regard to case. If the local name is null, no one is
     * skipped as self.
     */
    private List<String> ignorableSuggestionCandidates() {
        List<String> online = PlayerNameHelper.getOnlinePlayerNames(Minecraft.getInstance());
        String localName = Services.PLATFORM.getLocalPlayerName();
        List<String> blocked = config.getBlockedPlayers();
        List<String> candidates = new ArrayList<>();
        for (String name : online) {
            if (localName != null && name.equalsIgnoreCase(localName)) continue;
            if (containsIgnoreCase(blocked, name)) continue;
            candidates.add(name);
        }
        return candidates;
    }

    /**
     * Linear scan comparing without regard to case, so the blocked list need not hold names in the
     * same case as the player list.
     */
    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String item : list) {
            if (item.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** Rebuilds the current tab so entry widgets reflect the latest config state. */
    private void refreshCurrentTab() {
        // Keeps the current tab and scroll offset; buildEntries clamps the offset if the list got
        // shorter. Unlike rebuildKeepingFocus, it does not restore focus.
        clearWidgets();
        init();
    }

    /**
     * Scrolls 18 pixels per wheel step. A positive verticalAmount (wheel up) gives a negative
     * delta: 1.0 becomes -18, moving the content toward the top.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // With nothing to scroll, the event is left to the superclass.
        if (maxScroll <= 0) {
            return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
        }

        int delta = (int) Math.round(-verticalAmount * 18.0);
        // Clamped to the range 0 to maxScroll, then every widget is rebuilt at the new offset.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset + delta));
        rebuildKeepingFocus();
        return true;
    }

    /**
     * Each colour row opens a picker screen; the section labels only group the rows.
     */
    private void buildColorEntries() {
        entries.add(new LabelEntry("§e--- Region Colors ---"));
        entries.add(new ColorEntry("Own Region Color", 
                config.getOwnRegionColor(), config::setOwnRegionColor));
        entries.add(new ColorEntry("Member Region Color", 
                config.getMemberRegionColor(), config::setMemberRegionColor));
        entries.add(new ColorEntry("Other Region Color", 
                config.getOtherRegionColor(), config::setOtherRegionColor));

        entries.add(new LabelEntry(""));
        entries.add(new LabelEntry("§e--- Selection Colors ---"));
        entries.add(new ColorEntry("Selection Color", 
                config.getSelectionColor(), config::setSelectionColor));
        entries.add(new ColorEntry("Warning Color", 
                config.getSelectionWarningColor(), config::setSelectionWarningColor));
    }
    
    /**
     * Draws everything by hand instead of through the superclass. The order is title, tabs, the
     * active tab's underline, clipped content, scrollbar, then Done.
     */
    @Override
    public void render(GuiGraphics context, int mouseX, int mouseY, float delta) {
        // Title
        context.drawCenteredString(font, title, width / 2, 8, 0xFFFFFFFF);
        
        // Tab buttons
        for (Button tab : tabButtons) {
            tab.render(context, mouseX, mouseY, delta);
        }
        
        // Highlight current tab
        int tabWidth = (width - 40) / TABS.length;
        // A 2-pixel green underline below the active tab. With tab width 60 and tab 2 active, it
        // spans x 140 to 198 at y 45 to 47.
        context.fill(20 + currentTab * tabWidth, 45, 20 + (currentTab + 1) * tabWidth - 2, 47, 0xFF00FF00);
        
        // Clip content area
        context.enableScissor(0, CONTENT_TOP, width, getContentBottom());
        
        // Render content widgets
        for (AbstractWidget widget : contentWidgets) {
            widget.render(context, mouseX, mouseY, delta);
        }
        
        context.disableScissor();
        
        // Scrollbar
        renderScrollbar(context, mouseX, mouseY);
        
        // Done button
        if (doneButton != null) {
            doneButton.render(context, mouseX, mouseY, delta);
        }
    }

    /**
     * Routes clicks in priority order: scrollbar, tabs, Done, then content widgets. Content only
     * gets clicks inside the content band, so clipped widgets outside it cannot be hit.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (maxScroll > 0 && isMouseOverScrollbar(mouseX, mouseY)) {
            if (button == 0) {
                draggingScrollbar = true;
            }
            // Any button pressed on the track jumps the scroll position there, but only the left
            // button starts a drag.
            updateScrollFromMouse(mouseY);
            return true;
        }

        for (Button tab : tabButtons) {
            if (tab.mouseClicked(mouseX, mouseY, button)) {
                setFocused(tab);
                if (button == 0) {
                    // Marks a drag so the superclass's drag and release handling forwards later
                    // events to the focused widget, as sliders need.
                    setDragging(true);
                }
                return true;
            }
        }

        if (doneButton != null && doneButton.mouseClicked(mouseX, mouseY, button)) {
            setFocused(doneButton);
            if (button == 0) {
                setDragging(true);
            }
            return true;
        }

        // Clicks outside the content band are refused here, so widgets scrolled out of view cannot
        // be clicked.
        if (mouseY < CONTENT_TOP || mouseY > getContentBottom()) {
            return false;
        }

        for (AbstractWidget widget : contentWidgets) {
            if (widget.mouseClicked(mouseX, mouseY, button)) {
                setFocused(widget);
                if (button == 0) {
                    setDragging(true);
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // While the scrollbar is held, drag events only move the scroll position and never reach a
        // widget.
        if (draggingScrollbar && button == 0) {
            updateScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only a left release ends a scrollbar drag, matching how mouseClicked starts one.
        if (button == 0) {
            draggingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }
    
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Tab accepts the ghost-text suggestion: append the remainder to the field's value,
        // which also re-runs updateBlockedPlayerSuggestion via setValue's responder.
        if (keyCode == GLFW.GLFW_KEY_TAB
                && blockedPlayerField != null && blockedPlayerField.isFocused()
                && blockedPlayerSuggestionRemainder != null
                && !blockedPlayerSuggestionRemainder.isEmpty()) {
            blockedPlayerField.setValue(blockedPlayerNameInput + blockedPlayerSuggestionRemainder);
            return true;
        }
        // Close on Escape
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape returns to the parent screen through onClose.
            onClose();
            return true;
        }
        // Other keys, including typing into the focused field, go to the superclass.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    
    @Override
    public void onClose() {
        // Reopens the parent screen rather than closing to the game.
        minecraft.setScreen(parent);
    }

    /**
     * Draws nothing when there is nothing to scroll. The track runs from the first entry's y down
     * to the content bottom, 16 pixels in from the right edge.
     */
    private void renderScrollbar(GuiGraphics context, int mouseX, int mouseY) {
        if (maxScroll <= 0) return;

        int scrollbarX = width - SCROLLBAR_WIDTH - 8;
        int scrollbarY = ENTRY_START_Y;
        int scrollbarHeight = getContentBottom() - scrollbarY;

        int thumbHeight = getScrollbarThumbHeight(scrollbarHeight);
        int thumbY = getScrollbarThumbY(scrollbarY, scrollbarHeight, thumbHeight);

        boolean hovered = isMouseOverScrollbar(mouseX, mouseY);
        int trackColor = 0x40FFFFFF;
        // The thumb is lighter while the mouse is over it or while it is being dragged.
        int thumbColor = hovered || draggingScrollbar ? 0xFFAAAAAA : 0xFF666666;

        context.fill(scrollbarX, scrollbarY, scrollbarX + SCROLLBAR_WIDTH, scrollbarY + scrollbarHeight, trackColor);
        context.fill(scrollbarX + 1, thumbY, scrollbarX + SCROLLBAR_WIDTH - 1, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Thumb height is the track height scaled by the visible fraction, with a minimum of 20. A
     * 150-pixel track with maxScroll 150 gives 150 × 150 / 300 = 75. With maxScroll 1000 it would
     * be about 19, so 20 is used.
     */
    private int getScrollbarThumbHeight(int trackHeight) {
        int contentHeight = trackHeight + maxScroll;
        float viewRatio = (float) trackHeight / Math.max(1, contentHeight);
        return Math.max(20, (int)(trackHeight * viewRatio));
    }

    /**
     * Places the thumb in proportion to scrollOffset over the free track. With top 55, track 150,
     * thumb 75 and an offset of 75 out of 150, the thumb sits at 55 + 75 × 0.5 = 92.
     */
    private int getScrollbarThumbY(int top, int trackHeight, int thumbHeight) {
        if (maxScroll <= 0) return top;
        float scrollRatio = (float) scrollOffset / maxScroll;
        return top + (int)((trackHeight - thumbHeight) * scrollRatio);
    }

    /**
     * Inclusive bounds: the same column as the drawn track, with the same vertical span.
     */
    private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
        int scrollbarX = width - SCROLLBAR_WIDTH - 8;
        return mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH
                && mouseY >= ENTRY_START_Y && mouseY <= getContentBottom();
    }

    /**
     * Centres the thumb on the cursor. With top 55, track 150, thumb 75 and mouseY 130, the ratio
     * is (130 - 55 - 37.5) / 75 = 0.5, so maxScroll 150 gives an offset of 75.
     */
    private void updateScrollFromMouse(double mouseY) {
        if (maxScroll <= 0) return;
        int top = ENTRY_START_Y;
        int bottom = getContentBottom();
        int trackHeight = bottom - top;
        int thumbHeight = getScrollbarThumbHeight(trackHeight);
        // The Math.max(1, ...) keeps the divisor positive when the 20-pixel minimum thumb is as
        // tall as the track or taller.
        float scrollRatio = (float)(mouseY - top - thumbHeight / 2f) / Math.max(1, trackHeight - thumbHeight);
        // Clamped so clicks above or below the track land at the top or the bottom.
        scrollRatio = Math.max(0f, Math.min(1f, scrollRatio));
        scrollOffset = (int)(scrollRatio * maxScroll);
        rebuildKeepingFocus();
    }

    /**
     * Rebuilds the widgets at the new scroll offset. Every entry gets its widgets again in the same
     * order, so the field being typed in keeps the focus on its new widget.
     */
    private void rebuildKeepingFocus() {
        // The index must be read before clearWidgets, because init empties and refills
        // contentWidgets. A focused tab or Done button gives -1, so no focus is restored.
        int focusedIndex = contentWidgets.indexOf(getFocused());
        clearWidgets();
        init();
        if (focusedIndex >= 0) setFocused(contentWidgets.get(focusedIndex));
    }

    private int getContentBottom() {
        // Bottom of both the clip rectangle and the scrollbar track.
        return height - CONTENT_BOTTOM_MARGIN;
    }
    
    /**
     * Track content widgets for proper clearing.
     */
    public <T extends AbstractWidget> T addContentWidget(T widget) {
        // Recorded here for manual rendering, click routing and focus restoring, and also
        // registered with the screen so it joins the framework's child list.
        contentWidgets.add(widget);
        return addRenderableWidget(widget);
    }
    
    // --- Entry Classes ---
    
    private interface ConfigEntry {
        /**
         * Must add its widgets through addContentWidget at the given position, starting at x and
         * up to width wide.
         */
        void createWidgets(ConfigScreen screen, int x, int y, int width);
        /**
         * Vertical space the layout advances past this entry. Rows with 20-pixel controls return
         * 24 to leave a 4-pixel gap.
         */
        int getHeight();
    }
    
    /**
     * A 14-pixel text row. An empty string gives a blank spacer between sections.
     */
    private static class LabelEntry implements ConfigEntry {
        private final String text;
        
        LabelEntry(String text) {
            this.text = text;
        }
        
        @Override
        public void createWidgets(ConfigScreen screen, int x, int y, int width) {
            StringWidget widget = new StringWidget(x, y, width, 14,
                    Component.literal(text), screen.font);
            screen.addContentWidget(widget);
        }
        
        @Override
        public int getHeight() {
            return 14;
        }
    }
    
    /**
     * Caches the value so a click can flip it, write it through the setter and relabel the button
     * without a rebuild. The next rebuild creates a fresh entry from the config.
     */
    private static class ToggleEntry implements ConfigEntry {
        private final String label;
        private boolean value;
        private final Consumer<Boolean> setter;
        private final String tooltipText;

        ToggleEntry(String label, boolean value, Consumer<Boolean> setter) {
            this(label, value, setter, null);
        }

        ToggleEntry(String label, boolean value, Consumer<Boolean> setter, String tooltipText) {
            this.label = label;
            this.value = value;
            this.setter = setter;
            this.tooltipText = tooltipText;
        }

        @Override
        public void createWidgets(ConfigScreen screen, int x, int y, int width) {
            // The label shows the current state in green or red, for example "Debug Mode: ON".
            Button.Builder builder = Button.builder(
                    Component.literal(label + ": " + (value ? "§aON" : "§cOFF")),
                    btn -> {
                        value = !value;
                        setter.accept(value);
                        btn.setMessage(Component.literal(label + ": " + (value ? "§aON" : "§cOFF")));
                    }
            ).bounds(x, y, width, 20);
            // Only the constructor overload that takes text attaches a hover tooltip.
            if (tooltipText != null) {
                builder.tooltip(Tooltip.create(Component.literal(tooltipText)));
            }
            screen.addContentWidget(builder.build());
        }
        
        @Override
        public int getHeight() {
            return 24;
        }
    }
    
    /**
     * Maps an integer range onto the slider's 0 to 1 position. The entry keeps the last applied
     * value, while the config receives every change.
     */
    private static class SliderEntry implements ConfigEntry {
        private final String label;
        private int value;
        private final int min;
        private final int max;
        private final String suffix;
        private final Consumer<Integer> setter;
        
        SliderEntry(String label, int value, int min, int max, String suffix, Consumer<Integer> setter) {
            this.label = label;
            this.value = value;
            this.min = min;
            this.max = max;
            this.suffix = suffix;
            this.setter = setter;
        }
        
        @Override
        public void createWidgets(ConfigScreen screen, int x, int y, int width) {
            // Starting position is (value - min) / (max - min). A render distance of 256 in the
            // range 64 to 1024 starts at 192 / 960 = 0.2.
            AbstractSliderButton slider = new AbstractSliderButton(x, y, width, 20,
                    Component.literal(label + ": " + value + suffix),
                    (double)(value - min) / (max - min)) {
                @Override
                protected void updateMessage() {
                    // Inside this anonymous class, value is the slider's own 0 to 1 double, not
                    // the entry's int. 0.2 × 960 + 64 gives 256, and the cast truncates any
                    // fraction.
                    int val = (int)(value * (max - min) + min);
                    setMessage(Component.literal(label + ": " + val + suffix));
                }
                
                @Override
                protected void applyValue() {
                    int val = (int)(value * (max - min) + min);
                    // The qualified name is needed here because plain value refers to the slider's
                    // double field.
                    SliderEntry.this.value = val;
                    setter.accept(val);
                }
            };
            screen.addContentWidget(slider);
        }
        
        @Override
        public int getHeight() {
            return 24;
        }
    }
    
    /**
     * A button opens a colour picker with this screen as its parent. Its callback updates the
     * cached colour and writes it through the setter.
     */
    private static class ColorEntry implements ConfigEntry {
        private final String label;
        private int color;
        private final Consumer<Integer> setter;
        
        ColorEntry(String label, int color, Consumer<Integer> setter) {
            this.label = label;
            this.color = color;
            this.setter = setter;
        }

        @Override
        public void createWidgets(ConfigScreen screen, int x, int y, int width) {
            screen.addContentWidget(Button.builder(
                    Component.literal(label),
                    btn -> screen.minecraft.setScreen(new ColorPickerScreen(
                            screen,
                            label,
                            color,
                            newColor -> {
                                // The cached colour becomes the picker's starting value the next
                                // time this entry's button is used.
                                color = newColor;
                                setter.accept(newColor);
                            }
                    ))
            ).bounds(x, y, width - 25, 20).build());

            // The swatch sits in the right-hand 20 pixels, 5 pixels from the button. It shows the
            // colour given at creation, and a rebuild reads the new value from the config.
            screen.addContentWidget(new ColorPreviewWidget(x + width - 20, y, 20, 20, color));
        }
        
        @Override
        public int getHeight() {
            return 24;
        }
    }

    /**
     * Non-interactive swatch: a filled square with a white outline and no narration.
     */
    private static class ColorPreviewWidget extends AbstractWidget {
        private final int color;

        public ColorPreviewWidget(int x, int y, int width, int height, int color) {
            super(x, y, width, height, Component.empty());
            this.color = color;
        }

        @Override
        protected void renderWidget(GuiGraphics context, int mouseX, int mouseY, float delta) {
            // ORing in a full alpha byte makes a colour stored without alpha draw fully opaque.
            context.fill(getX(), getY(), getX() + width, getY() + height, color | 0xFF000000);
            context.renderOutline(getX(), getY(), width, height, 0xFFFFFFFF);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }
    }

    /** Single-line name input plus an "Add" button for the blocked-players list. */
    private static class BlockedPlayerAddEntry implements ConfigEntry {
        @Override
        public void createWidgets(ConfigScreen screen, int x, int y, int width) {
            int buttonWidth = 60;
            int gap = 5;
            // For a 300-pixel row, the field is 235 pixels wide and the Add button takes the last
            // 60 pixels, starting at x + 240.
            EditBox field = new EditBox(screen.font, x, y, width - buttonWidth - gap, 20,
                    Component.literal("Player name"));
            // Input is capped at 16 characters.
            field.setMaxLength(16);
            field.setHint(Component.literal("PlayerName"));
            // The responder is attached before the stored draft is restored. That way setValue
            // recomputes the suggestion for the restored text too.
            field.setResponder(screen::updateBlockedPlayerSuggestion);
            // Assigned before setValue because updateBlockedPlayerSuggestion returns early while
            // this field reference is null.
            screen.blockedPlayerField = field;
            field.setValue(screen.blockedPlayerNameInput);
            screen.addContentWidget(field);
            screen.addContentWidget(Button.builder(Component.literal("Add"),
                    btn -> screen.addBlockedPlayer()).bounds(x + width - buttonWidth, y, buttonWidth, 20).build());
        }

        @Override
        public int getHeight() {
            return 24;
        }
    }

    /** A single blocked-player row with a Remove button. */
    private static class BlockedPlayerRowEntry implements ConfigEntry {
        private final String name;

        BlockedPlayerRowEntry(String name) {
            this.name = name;
        }

        @Override
        public void createWidgets(ConfigScreen screen, int x, int y, int width) {
            int buttonWidth = 60;
            int gap = 5;
            // The 14-pixel text is moved down 3 pixels to sit centred beside the 20-pixel button.
            StringWidget label = new StringWidget(x, y + 3, width - buttonWidth - gap, 14,
                    Component.literal(name), screen.font);
            screen.addContentWidget(label);
            screen.addContentWidget(Button.builder(Component.literal("§cRemove"),
                    btn -> screen.removeBlockedPlayer(name)).bounds(x + width - buttonWidth, y, buttonWidth, 20).build());
        }

        @Override
        public int getHeight() {
            return 24;
        }
    }

    /** Single-line host input plus an "Add" button for additional trusted hosts. */
    private static class TrustedServerAddEntry implements ConfigEntry {
        @Override
        public void createWidgets(ConfigScreen screen, int x, int y, int width) {
            int buttonWidth = 60;
            int gap = 5;
            EditBox field = new EditBox(screen.font, x, y, width - buttonWidth - gap, 20,
                    Component.literal("Trusted host"));
            // Allows up to 255 characters; unlike the player field, there is no completion.
            field.setMaxLength(255);
            field.setHint(Component.literal("play.example.com"));
            // Only records the draft, so rebuilds triggered by scrolling keep the typed host.
            field.setResponder(screen::updateTrustedServerInput);
            field.setValue(screen.trustedServerInput);
            screen.addContentWidget(field);
            screen.addContentWidget(Button.builder(Component.literal("Add"),
                    btn -> screen.addTrustedServer()).bounds(x + width - buttonWidth, y, buttonWidth, 20).build());
        }

        @Override
        public int getHeight() {
            return 24;
        }
    }

    /** A single exact trusted-host row with a Remove button. */
    private static class TrustedServerRowEntry implements ConfigEntry {
        private final String host;

        TrustedServerRowEntry(String host) {
            this.host = host;
        }

        @Override
        public void createWidgets(ConfigScreen screen, int x, int y, int width) {
            int buttonWidth = 60;
            int gap = 5;
            StringWidget label = new StringWidget(x, y + 3, width - buttonWidth - gap, 14,
                    Component.literal(host), screen.font);
            screen.addContentWidget(label);
            // Removes this exact host string from the config, then rebuilds.
            screen.addContentWidget(Button.builder(Component.literal("§cRemove"),
                    btn -> screen.removeTrustedServer(host)).bounds(x + width - buttonWidth, y, buttonWidth, 20).build());
        }

        @Override
        public int getHeight() {
            return 24;
        }
    }

    /**
     * Generic cycle entry that cycles through an array of values on each click.
     */
    private static class CycleEntry<T> implements ConfigEntry {
        private final String label;
        private T value;
        private final T[] values;
        private final Consumer<T> setter;
        private final Function<T, String> nameProvider;

        CycleEntry(String label, T value, T[] values, Consumer<T> setter, Function<T, String> nameProvider) {
            this.label = label;
            this.value = value;
            this.values = values;
            this.setter = setter;
            this.nameProvider = nameProvider;
        }

        @Override
        public void createWidgets(ConfigScreen screen, int x, int y, int width) {
            screen.addContentWidget(Button.builder(
                    Component.literal(label + ": " + nameProvider.apply(value)),
                    btn -> {
                        // A value not found in the array leaves the index at -1, so the next value
                        // is the first one.
                        int index = -1;
                        for (int i = 0; i < values.length; i++) {
                            if (values[i].equals(value)) {
                                index = i;
                                break;
                            }
                        }
                        // Wraps around: with three values, index 2 moves to 0. With the single
                        // spawn option, each click selects it again.
                        int nextIndex = (index + 1) % values.length;
                        value = values[nextIndex];
                        // Writes the new value straight to the config, then relabels the button in
                        // place without a rebuild.
                        setter.accept(value);
                        btn.setMessage(Component.literal(label + ": " + nameProvider.apply(value)));
                    }
            ).bounds(x, y, width, 20).build());
        }

        @Override
        public int getHeight() {
            return 24;
        }
    }
}
