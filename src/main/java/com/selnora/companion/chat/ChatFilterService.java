/*
 * Turns each incoming chat message into classified lines and decides whether the message stays
 * visible. onMessage splits the text, strips formatting and classifies each line. It then lets the
 * block assembler group the lines and hand them to the region, rank and unknown-command parsers
 * alongside the pending-request registry, and feeds every line to the selection parser. Last come
 * the filter rules and then the command learner. Outgoing commands are recorded through the two
 * note methods, which enqueue request keys in the same registry. Message parsing, the next-page
 * accessors and reset share one lock, so they never interleave.
 */
package com.selnora.companion.chat;

import com.selnora.companion.chat.block.BlockAssembler;
import com.selnora.companion.chat.block.LineMembership;
import com.selnora.companion.chat.classify.ClassifiedLine;
import com.selnora.companion.chat.classify.LineClass;
import com.selnora.companion.chat.classify.MessageClassifier;
import com.selnora.companion.chat.correlate.CommandClassifier;
import com.selnora.companion.chat.correlate.Origin;
import com.selnora.companion.chat.correlate.PendingRequestRegistry;
import com.selnora.companion.chat.correlate.RequestHandle;
import com.selnora.companion.chat.correlate.RequestKey;
import com.selnora.companion.chat.correlate.ResponseType;
import com.selnora.companion.chat.filter.ChatFilterRule;
import com.selnora.companion.chat.filter.HideSelnoraBroadcastsRule;
import com.selnora.companion.chat.filter.HideHolidayMessagesRule;
import com.selnora.companion.chat.filter.ModCommandEchoRule;
import com.selnora.companion.chat.filter.PlayerBlocklistRule;
import com.selnora.companion.chat.filter.ShopMessageRule;
import com.selnora.companion.chat.filter.UnsolicitedGlobalRegionRule;
import com.selnora.companion.chat.parse.RankStatusParser;
import com.selnora.companion.chat.parse.RegionInfoParser;
import com.selnora.companion.chat.parse.RegionListParser;
import com.selnora.companion.chat.parse.UnknownCommandParser;
import com.selnora.companion.chat.parse.WorldEditSelectionParser;
import com.selnora.companion.command.CommandLearner;
import com.selnora.companion.config.CVCConfig;
import com.selnora.companion.data.RegionManager;
import com.selnora.companion.data.SelectionManager;
import com.selnora.companion.feature.rank.QuickRankStateManager;
import com.selnora.companion.util.ChatTextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.LongSupplier;
import java.util.function.Supplier;
import java.util.regex.Pattern;

public final class ChatFilterService {
    // Splits on real line breaks (`\R`) and on the two-character sequence
    // backslash-n. Each piece is parsed independently.
    private static final Pattern MESSAGE_SPLIT_PATTERN = Pattern.compile("\\R|\\\\n");

    /**
     * Time source shared with the registry and the block assembler, also used to stamp messages
     * built from plain text.
     */
    private final LongSupplier clock;
    private final Supplier<CVCConfig> config;
    private final Supplier<QuickRankStateManager> quickRankStateManager;
    private final Supplier<CommandLearner> commandLearner;
    private final BooleanSupplier serverInteractionAllowed;

    /**
     * Guards the parsers and the assembler, whose state reset clears.
     */
    private final Object parsingLock = new Object();
    private final PendingRequestRegistry registry;
    private final BlockAssembler blockAssembler;
    private final WorldEditSelectionParser worldEditSelectionParser;
    private final RegionListParser regionListParser;
    /**
     * Order matters: the first rule with a non-neutral verdict decides.
     */
    private final List<ChatFilterRule> ruleChain;

    public ChatFilterService(
        LongSupplier clock,
        Supplier<CVCConfig> config,
        Supplier<RegionManager> regionManager,
        Supplier<SelectionManager> selectionManager,
        Supplier<QuickRankStateManager> quickRankStateManager,
        Supplier<CommandLearner> commandLearner,
        Supplier<String> localPlayerName,
        Supplier<String> currentDimension
    ) {
        // Without the flag supplier, automatic interaction is treated as always allowed.
        this(clock, config, regionManager, selectionManager, quickRankStateManager,
            commandLearner, localPlayerName, currentDimension, () -> true);
    }

    public ChatFilterService(
        LongSupplier clock,
        Supplier<CVCConfig> config,
        Supplier<RegionManager> regionManager,
        Supplier<SelectionManager> selectionManager,
        Supplier<QuickRankStateManager> quickRankStateManager,
        Supplier<CommandLearner> commandLearner,
        Supplier<String> localPlayerName,
        Supplier<String> currentDimension,
        BooleanSupplier serverInteractionAllowed
    ) {
        this.clock = clock;
        this.config = config;
        this.quickRankStateManager = quickRankStateManager;
        this.commandLearner = commandLearner;
        this.serverInteractionAllowed = serverInteractionAllowed;
        this.registry = new PendingRequestRegistry(clock);
        RegionInfoParser regionInfoParser = new RegionInfoParser(regionManager, currentDimension);
        this.regionListParser = new RegionListParser(regionManager, localPlayerName, currentDimension);
        RankStatusParser rankStatusParser = new RankStatusParser(quickRankStateManager);
        UnknownCommandParser unknownCommandParser = new UnknownCommandParser(quickRankStateManager, serverInteractionAllowed);
        this.worldEditSelectionParser = new WorldEditSelectionParser(selectionManager);
        // The assembler receives the registry and the four block parsers; the selection parser is
        // kept apart and fed every line.
        this.blockAssembler = new BlockAssembler(
            clock, registry, regionInfoParser, regionListParser, rankStatusParser, unknownCommandParser
        );

        this.ruleChain = List.of(
            new ShopMessageRule(),
            new PlayerBlocklistRule(config),
            new HideSelnoraBroadcastsRule(config),
            new HideHolidayMessagesRule(config),
            new ModCommandEchoRule(),
            new UnsolicitedGlobalRegionRule()
        );
    }

    public boolean onMessage(ChatMessageContext ctx) {
        String messageText = ctx.plainText();
        // Null or empty text is shown unchanged and touches no parser state.
        if (messageText == null || messageText.isEmpty()) return true;

        synchronized (parsingLock) {
            // Split, strip formatting codes and classify in one pass; the
            // consumers below work off the cached `clean` field.
            String[] rawLines = MESSAGE_SPLIT_PATTERN.split(messageText);
            List<ClassifiedLine> classified = new ArrayList<>(rawLines.length);
            for (String raw : rawLines) {
                String clean = ChatTextHelper.stripFormattingCodes(raw);
                // Blank lines are tagged BLANK without running the classifier.
                LineClass lineClass = clean.isBlank() ? LineClass.BLANK : MessageClassifier.classify(clean);
                classified.add(new ClassifiedLine(raw, clean, lineClass));
            }

            // Block assembly runs before the rules, whatever their verdict.
            List<LineMembership> membership = blockAssembler.process(classified);

            // Feed every raw line to the WorldEdit selection parser.
            for (ClassifiedLine line : classified) {
                // Uses the raw line, formatting codes included, not the stripped one.
                worldEditSelectionParser.parse(line.raw());
            }

            ChatFilterRule.Verdict verdict = ChatFilterRule.Verdict.NEUTRAL;
            // Read once so every rule in this pass sees the same answer.
            boolean automaticInteractionAllowed = serverInteractionAllowed.getAsBoolean();
            for (ChatFilterRule rule : ruleChain) {
                // With interaction disallowed, the echo and unsolicited-region rules are skipped,
                // so lines they would hide stay visible.
                if (!automaticInteractionAllowed && isAutomaticSelnoraSuppressionRule(rule)) {
                    continue;
                }
                verdict = rule.evaluate(ctx, classified, membership);
                // First non-neutral verdict wins: if the shop rule returns SUPPRESS, the blocklist
                // and later rules never run.
                if (verdict != ChatFilterRule.Verdict.NEUTRAL) break;
            }

            CommandLearner learner = commandLearner.get();
            // The learner sees the raw lines even when the message is about to be suppressed, but
            // only while interaction is allowed.
            if (automaticInteractionAllowed && learner != null) {
                for (String text : rawLines) {
                    learner.onChatMessage(text);
                }
            }

            // Only SUPPRESS hides the message; neutral and any other verdict keep it.
            return verdict != ChatFilterRule.Verdict.SUPPRESS;
        }
    }

    public boolean onMessage(String messageText) {
        return onMessage(ChatMessageContext.system(messageText, clock.getAsLong()));
    }

    /**
     * Marks a mod send even for commands the classifier does not recognise; those return an empty
     * handle, and the rest are enqueued with mod origin.
     */
    public Optional<RequestHandle> noteModCommandSent(String command) {
        registry.markModCommandSent();
        RequestKey key = CommandClassifier.classify(command);
        if (key == null) return Optional.empty();
        return Optional.of(registry.enqueue(key, Origin.MOD));
    }

    /**
     * A null command is ignored; otherwise emotes are saved, a recognised command is enqueued with
     * player origin, and an explicit rank toggle goes to the rank manager.
     */
    public void notePlayerCommandSent(String command) {
        if (command == null) return;
        registry.markPlayerCommandSent();
        String normalized = command.trim();
        // Matched after trimming and case-insensitively: " ME  waves " saves "/me waves", while a
        // bare "me" has no trailing space after trimming and saves nothing.
        if (normalized.toLowerCase(Locale.ROOT).startsWith("me ")) {
            String emoteText = normalized.substring(3).trim();
            if (!emoteText.isEmpty() && config.get() != null) {
                config.get().addSavedEmote("/me " + emoteText);
            }
        }
        // Classified from the untrimmed command, unlike the emote check.
        RequestKey key = CommandClassifier.classify(command);
        if (key != null) {
            registry.enqueue(key, Origin.PLAYER);
        }

        // Checked whether or not a request key was found.
        CommandClassifier.RankToggleCommand toggle = CommandClassifier.classifyExplicitRankToggle(command);
        if (toggle != null) {
            QuickRankStateManager manager = quickRankStateManager.get();
            if (manager != null) {
                manager.noteExplicitToggleCommand(toggle.rank(), toggle.enabled());
            }
        }
    }

    /**
     * Whether a player-issued region-info or region-list request is still
     * pending in the registry.
     */
    public boolean hasLivePlayerRegionPending() {
        // Checks region-info first, then region-list; a live player request of either kind makes
        // this true.
        return registry.hasLivePending(new RequestKey(ResponseType.REGION_INFO, null), Origin.PLAYER)
            || registry.hasLivePending(new RequestKey(ResponseType.REGION_LIST, null), Origin.PLAYER);
    }

    /**
     * The three page accessors take the parsing lock so they never run while a message is
     * mid-parse.
     */
    public Optional<Integer> consumeRegionListNextPageRequest() {
        synchronized (parsingLock) {
            return regionListParser.consumeNextPageRequest();
        }
    }

    public Optional<Integer> peekRegionListNextPageRequest() {
        synchronized (parsingLock) {
            return regionListParser.peekNextPageRequest();
        }
    }

    public void clearRegionListNextPageRequest() {
        synchronized (parsingLock) {
            regionListParser.clearNextPageRequest();
        }
    }

    /**
     * Resets the registry, the assembler and the region-list parser under the lock; ChatHandler
     * calls it on disconnect.
     */
    public void reset() {
        synchronized (parsingLock) {
            registry.reset();
            blockAssembler.reset();
            regionListParser.reset();
        }
    }

    /**
     * The rules onMessage skips while server interaction is disallowed; every other rule still
     * runs.
     */
    private static boolean isAutomaticSelnoraSuppressionRule(ChatFilterRule rule) {
        return rule instanceof ModCommandEchoRule
            || rule instanceof UnsolicitedGlobalRegionRule;
    }
}
