package com.selnora.companion.chat.block;

import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatHandler;
import com.selnora.companion.chat.classify.ClassifiedLine;
import com.selnora.companion.chat.classify.LineClass;
import com.selnora.companion.chat.correlate.CommandClassifier;
import com.selnora.companion.chat.correlate.CompletedResponse;
import com.selnora.companion.chat.correlate.Origin;
import com.selnora.companion.chat.correlate.PendingRequest;
import com.selnora.companion.chat.correlate.PendingRequestRegistry;
import com.selnora.companion.chat.correlate.RequestHandle;
import com.selnora.companion.chat.correlate.RequestKey;
import com.selnora.companion.chat.correlate.ResponseType;
import com.selnora.companion.chat.parse.RankStatusParser;
import com.selnora.companion.chat.parse.RegionInfoParser;
import com.selnora.companion.chat.parse.RegionListParser;
import com.selnora.companion.chat.parse.UnknownCommandParser;
import com.selnora.companion.feature.rank.QuickRank;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.LongSupplier;

/**
 * Owns the chat-correlation rule: which consecutive chat lines belong to one
 * response block, when a block completes, and whether that block is mod-owned
 * (suppressed), player-owned (rendered), or unattributed (rendered).
 *
 * <p>Each call to {@link #process(List)} consumes a batch of classified lines and
 * assigns every line a {@link LineMembership}. Parsing and request completion are
 * delegated to the injected collaborators; the lines themselves are not rendered here.
 *
 * <p><b>Not thread-safe.</b>
 */
public final class BlockAssembler {

    /**
     * Inactivity timeout: if no line arrives for the open block within this window,
     * the block is closed and finalized. Measured against the injected clock.
     */
    private static final long INACTIVITY_TIMEOUT_MS = 2000L;

    /**
     * Proximity window for handling a no-permission refusal outside any block: a
     * refusal is shown if a player command was sent within this window, and adopted
     * as mod output if a mod command was sent within it.
     */
    private static final long MOD_NOISE_ADJACENCY_MS = 3000L;

    // The keys of a plain region-info or region-list request, which names no rank.
    private static final RequestKey REGION_INFO_KEY =
            new RequestKey(ResponseType.REGION_INFO, null);
    private static final RequestKey REGION_LIST_KEY =
            new RequestKey(ResponseType.REGION_LIST, null);

    /** True if a player-owned region-info or region-list request is currently pending. */
    private boolean hasLivePlayerRegionPending() {
        return registry.hasLivePending(REGION_INFO_KEY, Origin.PLAYER)
                || registry.hasLivePending(REGION_LIST_KEY, Origin.PLAYER);
    }

    private final LongSupplier clock;  // injectable for tests
    private final PendingRequestRegistry registry;
    private final RegionInfoParser regionInfoParser;
    private final RegionListParser regionListParser;
    private final RankStatusParser rankStatusParser;
    private final UnknownCommandParser unknownCommandParser;

    /** The response block currently being assembled, or null if no open block. */
    private ResponseBlock openBlock;

    public BlockAssembler(LongSupplier clock,
                          PendingRequestRegistry registry,
                          RegionInfoParser regionInfoParser,
                          RegionListParser regionListParser,
                          RankStatusParser rankStatusParser,
                          UnknownCommandParser unknownCommandParser) {
        this.clock = clock;
        this.registry = registry;
        this.regionInfoParser = regionInfoParser;
        this.regionListParser = regionListParser;
        this.rankStatusParser = rankStatusParser;
        this.unknownCommandParser = unknownCommandParser;
    }

    /**
     * Process one batch of classified lines, in order. Closes then re-opens
     * blocks as block-start classes arrive, feeds each line to its owning parser, and
     * returns one {@link LineMembership} per input line. The clock is read once per
     * batch and that time is used for every line in it.
     */
    public List<LineMembership> process(List<ClassifiedLine> lines) {
        // Every line in the batch gets this one timestamp, so the inactivity timeout is checked
        // only at batch start. A block can never time out partway through a batch.
        long now = clock.getAsLong();

        // Inactivity timeout: close the open block if it's been idle too long, so a
        // response the server started but never finished doesn't wedge assembly.
        checkInactivityTimeout(now);

        // Sized to the batch. The result has exactly one entry per input line, blank lines
        // included.
        List<LineMembership> membership = new ArrayList<>(lines.size());
        for (ClassifiedLine line : lines) {
            membership.add(processLine(line, now));
        }
        return membership;
    }

    /**
     * Discard any open block without finalizing it. After the reset, incoming lines
     * see no open block.
     */
    public void reset() {
        openBlock = null;
    }

    /** Auto-close the open block if no line has arrived for too long. */
    private void checkInactivityTimeout(long now) {
        // The comparison is strictly greater. With the last line at 10000 and a timeout of 2000,
        // now = 12000 keeps the block open and 12001 closes it.
        if (openBlock != null && now - openBlock.getLastLineAtMs() > INACTIVITY_TIMEOUT_MS) {
            closeOpenBlock(now);
        }
    }

    // ---- Per-line processing ----

    /**
     * Process one classified line in arrival order: open/continue a block, close one,
     * or classify standalone.
     */
    private LineMembership processLine(ClassifiedLine line, long now) {
        LineClass lineClass = line.lineClass();
        // A blank line neither extends nor closes the open block, so the block's idle timer keeps
        // running.
        if (lineClass == LineClass.BLANK) return LineMembership.NONE;

        BlockKind kind = kindFor(lineClass);
        if (kind != null) {
            // Block-start line. It continues the open block only if that block is of
            // the same kind, still collecting, and the line is not a header that
            // always starts a fresh block.
            boolean continuesOpenBlock = openBlock != null
                    && openBlock.getKind() == kind
                    && !openBlock.isCompleted()
                    && !isAlwaysFreshStart(lineClass);
            if (!continuesOpenBlock) {
                // The old block is finalized, completing a mod handle, before the field is
                // overwritten. Replacing it directly would drop it unfinalized.
                closeOpenBlock(now);
                openBlock = openNewBlock(kind, now);
            }
            // Refreshed on every accepted line; the inactivity timeout measures from this value.
            openBlock.setLastLineAtMs(now);
            feedLine(openBlock, lineClass, line.clean());

            // Read before any close below, because closeOpenBlock sets openBlock to null.
            LineMembership membership = openBlock.membership();
            // Closing/early-complete after feeding means the closing line is still
            // routed to the block that it's part of.
            if (lineClass == LineClass.REGION_NO_REGION) {
                closeOpenBlock(now);
            } else {
                // Early completion finalizes the block but leaves it in openBlock. Later body
                // lines fail the isCompleted check, and a same-kind start line opens a fresh
                // block.
                maybeEarlyComplete(now);
            }
            return membership;
        }

        // Not a block-start. Continues the open block if it has a body role for it.
        if (isBodyOnly(lineClass) && openBlock != null
                && !openBlock.isCompleted() && allowsBody(openBlock.getKind(), lineClass)) {
            openBlock.setLastLineAtMs(now);
            feedLine(openBlock, lineClass, line.clean());
            LineMembership membership = openBlock.membership();
            // The trailing detail/footer lines end their block: consume and close
            // immediately so the block tidies without an inactivity wait. Other body
            // lines may trigger an early completion.
            if (lineClass == LineClass.COMMAND_ERROR_DETAIL
                    || lineClass == LineClass.REGION_LIST_FOOTER) {
                closeOpenBlock(now);
            } else {
                maybeEarlyComplete(now);
            }
            return membership;
        }

        // SEPARATOR outside an accepting block closes any open block. It is MOD-tagged
        // if a mod rank probe is still pending and no player rank probe is; otherwise
        // it passes through.
        if (lineClass == LineClass.SEPARATOR) {
            // The open block is finalized whether or not the separator is then adopted.
            closeOpenBlock(now);
            // Any pending player rank probe wins, so the separator stays visible whenever the
            // player might be waiting on it.
            if (registry.hasLivePendingAmongKeys(rankStatusKeys(), Origin.MOD)
                    && !registry.hasLivePendingAmongKeys(rankStatusKeys(), Origin.PLAYER)) {
                Constants.LOG.debug(
                        "[CVC-Suppress] Adopting orphan separator into pending mod rank probe");
                return LineMembership.MOD_BLOCK;
            }
            return LineMembership.NONE;
        }

        // NO_PERMISSION outside any block. If a player region request is pending or a
        // player command was sent recently, the refusal belongs to the player and is
        // shown. Otherwise it is attributed to a pending mod region poll or a recent
        // mod command, if there is one.
        if (lineClass == LineClass.NO_PERMISSION) {
            closeOpenBlock(now);
            // Player context is checked first. With both a player command and a mod command inside
            // the window, the refusal is shown.
            if (hasLivePlayerRegionPending() || registry.playerCommandSentWithin(MOD_NOISE_ADJACENCY_MS)) {
                return LineMembership.NONE;
            }
            // Attribute the rejection to the pending mod poll if one is waiting.
            Optional<PendingRequest> pendingRegion = registry.attribute(REGION_INFO_KEY);
            // Only a mod-origin result is completed here. Otherwise the recent-mod-command check
            // below still applies.
            if (pendingRegion.isPresent() && pendingRegion.get().origin() == Origin.MOD) {
                // Server explicitly refused the region-info request: complete it with
                // NO_PERMISSION rather than waiting out the timeout.
                pendingRegion.get().handle().complete(new CompletedResponse(
                        ResponseType.REGION_INFO,
                        ChatHandler.RegionInfoResponse.NO_PERMISSION,
                        List.of()));
                Constants.LOG.info("[CVC-Suppress] Permission refusal attributed to mod region poll");
                return LineMembership.MOD_BLOCK;
            }
            // Recent mod command without a matching pending request.
            if (registry.modCommandSentWithin(MOD_NOISE_ADJACENCY_MS)) {
                Constants.LOG.info("[CVC-Suppress] Permission refusal adopted (recent mod command)");
                return LineMembership.MOD_BLOCK;
            }
            return LineMembership.NONE;
        }

        // BUILD_DISTANCE_REMINDER is always suppressed and does not touch the open block.
        if (lineClass == LineClass.BUILD_DISTANCE_REMINDER) {
            // Returns before closeOpenBlock, so a reminder in the middle of a response keeps that
            // block open. It also leaves lastLineAtMs unchanged.
            Constants.LOG.info("[CVC-Suppress] Suppressing build-distance reminder");
            return LineMembership.MOD_BLOCK;
        }

        // Any other standalone line: close any stray open block, pass through.
        closeOpenBlock(now);
        return LineMembership.NONE;
    }

    /** Block kind a line class opens, or null if it is not a block-start class. */
    private static BlockKind kindFor(LineClass lineClass) {
        // These classes are tested before isBodyOnly, so a class in both lists is always handled
        // as a block start. Non-header starts such as REGION_DATA or RANK_STATUS_LINE can open a
        // block on their own when no same-kind block is collecting.
        return switch (lineClass) {
            case REGION_INFO_HEADER, REGION_DATA, REGION_NO_REGION,
                 REGION_MULTI_PROMPT, REGION_MULTI_CURRENT -> BlockKind.REGION_INFO;
            case REGION_LIST_HEADER -> BlockKind.REGION_LIST;
            case GROUP_LINE -> BlockKind.GROUP_LIST;
            case RANK_HEADER, RANK_STATUS_LINE -> BlockKind.RANK_STATUS;
            case UNKNOWN_COMMAND_HEADER -> BlockKind.UNKNOWN_COMMAND;
            default -> null;
        };
    }

    /**
     * True for block-start classes that should always open a fresh block, closing any
     * prior same-kind block.
     */
    private static boolean isAlwaysFreshStart(LineClass lineClass) {
        // Each class here must also map in kindFor, or it never reaches the fresh-start check. For
        // example, two region-info headers in a row give two blocks even if the first never
        // completed.
        return switch (lineClass) {
            case REGION_INFO_HEADER, REGION_LIST_HEADER, RANK_HEADER,
                 UNKNOWN_COMMAND_HEADER -> true;
            default -> false;
        };
    }

    /** True for classes that only continue (never open) a block. */
    private static boolean isBodyOnly(LineClass lineClass) {
        return switch (lineClass) {
            case REGION_BOUNDS, REGION_OWNERS, REGION_MEMBERS, REGION_FIELD,
                 REGION_MULTI_CANDIDATE, REGION_LIST_ENTRY, REGION_LIST_FOOTER,
                 RANK_AVAILABLE_HEADER, RANK_AVAILABLE_ENTRY, COMMAND_ERROR_DETAIL
                 -> true;
            // SEPARATOR joins an open block that accepts it; outside such a block it is
            // handled as a standalone line.
            case SEPARATOR -> true;
            default -> false;
        };
    }

    /** True if the given block kind accepts this body-only line class. */
    private static boolean allowsBody(BlockKind kind, LineClass lineClass) {
        // There is no default branch, so adding a BlockKind fails to compile until its body rule
        // is written here. GROUP_LIST takes no body lines, so each group line continues the block
        // as a start line instead.
        return switch (kind) {
            case REGION_INFO -> switch (lineClass) {
                case REGION_BOUNDS, REGION_OWNERS, REGION_MEMBERS, REGION_FIELD,
                     REGION_MULTI_CANDIDATE, SEPARATOR -> true;
                default -> false;
            };
            case REGION_LIST -> switch (lineClass) {
                case REGION_LIST_ENTRY, REGION_LIST_FOOTER, SEPARATOR -> true;
                default -> false;
            };
            case GROUP_LIST -> false;
            case RANK_STATUS -> switch (lineClass) {
                case RANK_AVAILABLE_HEADER, RANK_AVAILABLE_ENTRY, SEPARATOR -> true;
                default -> false;
            };
            case UNKNOWN_COMMAND -> lineClass == LineClass.COMMAND_ERROR_DETAIL;
        };
    }

    /** Open a new block, attributing it from the pending-request registry. */
    private ResponseBlock openNewBlock(BlockKind kind, long now) {
        // Must come before the generic path, because toResponseType returns null for this kind.
        if (kind == BlockKind.UNKNOWN_COMMAND) {
            return openUnknownCommandBlock(now);
        }
        // Rank-status checks all rank-keyed pendings as a group.
        if (kind == BlockKind.RANK_STATUS) {
            // Any QuickRank's pending request can own the block; the oldest across all rank keys
            // is chosen.
            Optional<PendingRequest> pending = registry.attributeOldestAmongKeys(rankStatusKeys());
            return blockFromPending(kind, pending, now);
        }
        // Other kinds (REGION_INFO, REGION_LIST, GROUP_LIST): attribute a pending
        // request for this response type.
        RequestKey key = new RequestKey(kind.toResponseType(), null);
        Optional<PendingRequest> pending = registry.attribute(key);
        return blockFromPending(kind, pending, now);
    }

    /** Build a {@link ResponseBlock} from an optional pending-request attribution result. */
    private ResponseBlock blockFromPending(BlockKind kind, Optional<PendingRequest> pending, long now) {
        if (pending.isEmpty()) {
            Constants.LOG.info(
                    "[CVC-Suppress] {} block opened UNATTRIBUTED (live pendings: mod={}, player={}) -- showing",
                    kind,
                    registry.countLivePendings(Origin.MOD),
                    registry.countLivePendings(Origin.PLAYER));
            return new ResponseBlock(kind, ResponseBlock.Attribution.UNATTRIBUTED, null, now);
        }
        PendingRequest request = pending.get();
        // A mod block carries its handle so it can be completed on finalize; a player
        // block carries none.
        ResponseBlock.Attribution attribution = (request.origin() == Origin.MOD)
                ? ResponseBlock.Attribution.MOD
                : ResponseBlock.Attribution.PLAYER;
        // A player block gets no handle, so finalizing it never completes the player's request.
        RequestHandle handle = (request.origin() == Origin.MOD) ? request.handle() : null;
        return new ResponseBlock(kind, attribution, handle, now);
    }

    /**
     * Attribute an unknown-command block as one unit: MOD when only mod requests are
     * pending, PLAYER when a player request is pending (alone or alongside mod ones),
     * otherwise UNATTRIBUTED.
     */
    private ResponseBlock openUnknownCommandBlock(long now) {
        boolean modLive = registry.hasAnyLivePending(Origin.MOD);
        boolean playerLive = registry.hasAnyLivePending(Origin.PLAYER);
        ResponseBlock.Attribution attribution;
        // A live player request outranks mod ones, so a mixed case is rendered rather than hidden.
        if (modLive && !playerLive) {
            attribution = ResponseBlock.Attribution.MOD;
        } else if (playerLive) {
            attribution = ResponseBlock.Attribution.PLAYER;
        } else {
            attribution = ResponseBlock.Attribution.UNATTRIBUTED;
        }
        // Unknown-command blocks carry no handle -- the detail line resolves the
        // failed request in feedUnknownCommand.
        return new ResponseBlock(BlockKind.UNKNOWN_COMMAND, attribution, null, now);
    }

    /**
     * All rank-scoped {@link RequestKey}s (one per {@link QuickRank}), used as a group
     * for rank-status checks in the orphan-separator path and block attribution.
     */
    private static List<RequestKey> rankStatusKeys() {
        // A fresh list is built on every call, in QuickRank.values() order.
        List<RequestKey> keys = new ArrayList<>(QuickRank.values().length);
        for (QuickRank rank : QuickRank.values()) {
            keys.add(new RequestKey(ResponseType.RANK_STATUS, rank));
        }
        return keys;
    }

    /** Close the open block (if any) and finalize it. */
    private void closeOpenBlock(long now) {
        // Returns at once when there is no open block, so callers may close unconditionally.
        if (openBlock == null) return;
        finalizeIfNeeded(openBlock, now);
        openBlock = null;
    }

    /** Early-complete the open region-info block when the region parser signals it. */
    private void maybeEarlyComplete(long now) {
        if (openBlock == null || openBlock.isCompleted()) return;
        if (openBlock.getKind() != BlockKind.REGION_INFO) return;
        if (regionInfoParser.earlyCompletionReady(openBlock)) {
            // The block stays in openBlock. Its later close reaches finalizeIfNeeded again and
            // returns at the guard.
            finalizeIfNeeded(openBlock, now);
        }
    }

    /**
     * Finalize a block: run region-list close-flush, and complete the request handle
     * for a MOD block. PLAYER/UNATTRIBUTED blocks have no handle. Idempotent via the
     * completed guard.
     */
    private void finalizeIfNeeded(ResponseBlock block, long now) {
        // Closing after an early completion calls this a second time. The guard keeps the handle
        // from being completed twice and the list flush from running twice.
        if (block.isCompleted()) return;
        // Set before the side effects below, so a repeated call returns at the guard even while
        // they run.
        block.setCompleted(true);

        // Flush a still-collecting region list (inactivity/early/newer-block close).
        if (block.getKind() == BlockKind.REGION_LIST) {
            // Runs for every region-list block, whatever its attribution, because entries from
            // every such block are fed to the parser.
            regionListParser.onClose();
        }

        // A MOD block completes its attributed handle with the parsed outcome.
        if (block.getAttribution() == ResponseBlock.Attribution.MOD
                && block.getHandle() != null) {
            block.getHandle().complete(defaultCompletion(block));
        }
    }

    /**
     * Build the CompletedResponse for a MOD block close. For region-info blocks this
     * delegates to {@link RegionInfoParser#finalizeOutcome} and includes the overlap
     * candidates; for other block kinds the outcome is NONE with no candidates.
     */
    private CompletedResponse defaultCompletion(ResponseBlock block) {
        ResponseType type = block.getKind().toResponseType();
        if (type == ResponseType.REGION_INFO) {
            // The outcome is derived from the state the parser accumulated on this block.
            ChatHandler.RegionInfoResponse outcome = regionInfoParser.finalizeOutcome(block);
            return new CompletedResponse(type, outcome, block.getOverlapCandidates());
        }
        // Non-region-info MOD blocks: empty/NONE defaults.
        return new CompletedResponse(type, ChatHandler.RegionInfoResponse.NONE, List.of());
    }

    /** Feed one line to the owning sub-parser, per the block's kind. */
    private void feedLine(ResponseBlock block, LineClass lineClass, String clean) {
        switch (block.getKind()) {
            case REGION_INFO -> feedRegionInfo(block, lineClass, clean);
            case REGION_LIST -> feedRegionList(block, lineClass, clean);
            // The rank parser gets no block reference, so its accumulated state lives in the
            // parser, not the block.
            case RANK_STATUS -> feedRankStatus(lineClass, clean);
            case UNKNOWN_COMMAND -> feedUnknownCommand(block, lineClass, clean);
            case GROUP_LIST -> {
                // Group-list lines have no parser.
            }
        }
    }

    private void feedRegionInfo(ResponseBlock block, LineClass lineClass, String clean) {
        switch (lineClass) {
            case REGION_INFO_HEADER -> regionInfoParser.onHeader(block);
            case REGION_DATA -> regionInfoParser.onRegionData(block, clean);
            case REGION_NO_REGION -> regionInfoParser.onNoRegion(block);
            case REGION_MULTI_PROMPT -> regionInfoParser.onMultiPrompt(block);
            case REGION_MULTI_CURRENT -> regionInfoParser.onMultiCurrent(block, clean);
            case REGION_BOUNDS -> regionInfoParser.onBounds(block, clean);
            case REGION_OWNERS -> regionInfoParser.onOwners(block, clean);
            case REGION_MEMBERS -> regionInfoParser.onMembers(block, clean);
            case REGION_FIELD -> regionInfoParser.onField(block, clean);
            case REGION_MULTI_CANDIDATE -> regionInfoParser.onMultiCandidate(block, clean);
            default -> { /* e.g. SEPARATOR: nothing to parse */ }
        }
    }

    private void feedRegionList(ResponseBlock block, LineClass lineClass, String clean) {
        if (lineClass == LineClass.REGION_LIST_ENTRY) {
            regionListParser.onEntry(clean);
        } else if (lineClass == LineClass.REGION_LIST_FOOTER) {
            regionListParser.onFooter(block, clean);
        }
    }

    private void feedRankStatus(LineClass lineClass, String clean) {
        if (lineClass == LineClass.RANK_STATUS_LINE) {
            rankStatusParser.onStatusLine(clean);
        }
        // Other rank-status body lines (e.g. RANK_AVAILABLE_HEADER / ENTRY) take the
        // block's membership; no parser feed needed.
    }

    private void feedUnknownCommand(ResponseBlock block, LineClass lineClass, String clean) {
        if (lineClass != LineClass.COMMAND_ERROR_DETAIL) return;
        // A non-null QuickRank means the failed command was a rank command. Null falls back to
        // classifying the command text.
        QuickRank failedRank = unknownCommandParser.onDetail(clean);
        // Determine the RequestKey for the failed request. For a rank command we know
        // the QuickRank directly; for any other failed command we classify the command
        // text. A null key attributes nothing.
        RequestKey key = null;
        if (failedRank != null) {
            key = new RequestKey(ResponseType.RANK_STATUS, failedRank);
        } else {
            String failingCommand = UnknownCommandParser.extractFailingCommand(clean);
            if (failingCommand != null) {
                key = CommandClassifier.classify(failingCommand);
            }
        }
        // With no key, nothing is attributed and the log below reports consumed=false.
        Optional<PendingRequest> attributedPending = key != null
                ? registry.attribute(key) : Optional.empty();
        attributedPending.ifPresent(pending -> {
            // A player-origin result is left uncompleted.
            if (pending.origin() == Origin.MOD) {
                // A failed region-info request completes as NO_REGION; anything else
                // completes as NONE.
                ResponseType type = pending.key().type();
                CompletedResponse completion;
                if (type == ResponseType.REGION_INFO) {
                    completion = new CompletedResponse(type,
                            ChatHandler.RegionInfoResponse.NO_REGION, List.of());
                } else {
                    completion = new CompletedResponse(type,
                            ChatHandler.RegionInfoResponse.NONE, List.of());
                }
                pending.handle().complete(completion);
            }
        });
        Constants.LOG.info("[CVC-Suppress] Unknown-command detail resolved rank={} key={} consumed={}",
                failedRank, key, attributedPending.isPresent());
    }
}
