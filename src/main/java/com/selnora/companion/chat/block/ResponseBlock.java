package com.selnora.companion.chat.block;

import com.selnora.companion.chat.correlate.RequestHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * A response block in progress: open and accumulating body lines, OR completed
 * and awaiting close (held on {@link BlockAssembler}'s open-block field until the
 * next block-start line or the inactivity timeout closes it).
 *
 * <p>Not thread-safe.
 */
public final class ResponseBlock {
    private final BlockKind kind;
    private final Attribution attribution;  // attributed at open time
    // The pending request this block completes when finalized. Non-null only for
    // MOD-attributed blocks; PLAYER/UNATTRIBUTED blocks carry null (their body is
    // still fed to the parsers, but there is no future to complete).
    private final RequestHandle handle;
    private final long openedAtMs;
    private long lastLineAtMs;
    private boolean completed;

    // Accumulated parse state, driven by the per-kind parsers.
    private String regionId;
    private String regionType;
    /**
     * Stored as the given array reference and returned as-is; no copy is made.
     */
    private int[] pos1;
    private int[] pos2;
    /**
     * These are empty lists, not null, until the owners or members line arrives. The matching seen
     * flag tells "not reported" apart from "reported empty".
     */
    private List<String> owners = List.of();
    private List<String> members = List.of();
    private boolean boundsSeen;
    private boolean ownersSeen;
    private boolean membersSeen;
    private boolean noRegionSeen;
    private boolean multiSeen;
    private boolean multiCurrentSeen;
    /** Overlap candidate region IDs, in insertion order, without duplicates. */
    private final List<String> overlapCandidates = new ArrayList<>();
    /** True once the region has been marked saved for this block. */
    private boolean saved;

    /**
     * Package-private; blocks are created only inside this package.
     */
    ResponseBlock(BlockKind kind, Attribution attribution, RequestHandle handle, long now) {
        this.kind = kind;
        this.attribution = attribution;
        this.handle = handle;
        this.openedAtMs = now;
        // The idle timer starts at open, so a block whose start line is its only line times out
        // one inactivity window after opening.
        this.lastLineAtMs = now;
    }

    public BlockKind getKind() { return kind; }
    public Attribution getAttribution() { return attribution; }
    /** The pending request this block completes on finalize (MOD blocks), or null. */
    public RequestHandle getHandle() { return handle; }
    public long getOpenedAtMs() { return openedAtMs; }
    public long getLastLineAtMs() { return lastLineAtMs; }
    void setLastLineAtMs(long now) { this.lastLineAtMs = now; }
    public boolean isCompleted() { return completed; }
    /**
     * Package-private. Only the assembler marks completion, and it never clears it.
     */
    void setCompleted(boolean completed) { this.completed = completed; }

    /** The line-membership verdict this block stamps on every one of its lines. */
    public LineMembership membership() {
        // Exhaustive over Attribution, so every line of one block gets the same verdict, fixed at
        // open time.
        return switch (attribution) {
            case MOD -> LineMembership.MOD_BLOCK;
            case PLAYER -> LineMembership.PLAYER_BLOCK;
            case UNATTRIBUTED -> LineMembership.UNATTRIBUTED_BLOCK;
        };
    }

    // --- Region-info accumulated fields. Driven by RegionInfoParser. ---

    public String getRegionId() { return regionId; }
    public void setRegionId(String regionId) { this.regionId = regionId; }

    public String getRegionType() { return regionType; }
    public void setRegionType(String regionType) { this.regionType = regionType; }

    public int[] getPos1() { return pos1; }
    public int[] getPos2() { return pos2; }
    public void setBounds(int[] pos1, int[] pos2) {
        this.pos1 = pos1;
        this.pos2 = pos2;
        this.boundsSeen = true;
    }

    public List<String> getOwners() { return owners; }
    public void setOwners(List<String> owners) {
        this.owners = owners;
        this.ownersSeen = true;
    }

    public List<String> getMembers() { return members; }
    public void setMembers(List<String> members) {
        this.members = members;
        this.membersSeen = true;
    }

    public boolean isBoundsSeen() { return boundsSeen; }
    public boolean isOwnersSeen() { return ownersSeen; }
    public boolean isMembersSeen() { return membersSeen; }

    public boolean isNoRegionSeen() { return noRegionSeen; }
    public void markNoRegionSeen() { this.noRegionSeen = true; }

    public boolean isMultiSeen() { return multiSeen; }
    public void markMultiSeen() { this.multiSeen = true; }

    public boolean isMultiCurrentSeen() { return multiCurrentSeen; }
    public void markMultiCurrentSeen() {
        // Seeing the current-region line implies a multi-region prompt, so both flags are set.
        this.multiSeen = true;
        this.multiCurrentSeen = true;
    }

    /** Overlap candidate region IDs collected for this block. */
    public List<String> getOverlapCandidates() { return overlapCandidates; }

    /**
     * Add a single candidate ID. Deduplicates.
     * Null, blank and whitespace-only IDs are ignored.
     */
    public void addOverlapCandidate(String id) {
        // This does a linear contains check per add. For example, adding "a", "a", " ", null
        // leaves ["a"].
        if (id != null && !id.isBlank() && !overlapCandidates.contains(id)) {
            overlapCandidates.add(id);
        }
    }

    /**
     * Add all candidate IDs from a list. Deduplicates; blank IDs are ignored.
     * A null list is ignored.
     */
    public void addOverlapCandidates(List<String> ids) {
        // Each element goes through addOverlapCandidate, so null elements are skipped too.
        if (ids == null) return;
        for (String id : ids) {
            addOverlapCandidate(id);
        }
    }

    public boolean isRegionSaved() { return saved; }
    /**
     * Never cleared; once set, it holds for the life of the block.
     */
    public void markRegionSaved() { this.saved = true; }

    /**
     * Block-level attribution captured at block-open time. The whole block shares
     * its owning attribution: a block opened under a mod poll is MOD even if a
     * player command is later sent before the block closes.
     */
    public enum Attribution {
        /** Mod-initiated: suppressed, fed to mod-side parsers, future completed on close. */
        MOD,
        /** Player-initiated: rendered; mod-side parsers still consume the body. */
        PLAYER,
        /** No pending request of either kind at open: rendered. */
        UNATTRIBUTED;
    }
}
