/*
 * Handles a region list reply line by line. Each entry line updates RegionManager for the local
 * player, a footer on a mod-attributed list records the next page to request, and onClose saves
 * the manager to disk. pendingNextPage is shared between onFooter and the consume, peek and clear
 * methods; once the caller has fetched the page, it must consume or clear it so the same page is
 * not requested again.
 */
package com.selnora.companion.chat.parse;

import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatPatterns;
import com.selnora.companion.chat.block.ResponseBlock;
import com.selnora.companion.chat.classify.MessageClassifier;
import com.selnora.companion.data.Region;
import com.selnora.companion.data.RegionManager;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Matcher;

/**
 * Region list aggregator. Each entry line either adds the local player as
 * owner or member of a known region, or records a stub region (no bounds) in
 * {@link RegionManager}. The page footer of a mod-issued list queues the
 * next page to fetch.
 */
public final class RegionListParser {

    private final Supplier<RegionManager> regionManager;
    private final Supplier<String> localPlayerName;
    private final Supplier<String> currentDimension;
    /**
     * This cap limits automatic page fetching: no page beyond this number is queued.
     */
    private static final int MAX_AUTO_FETCH_PAGES = 10;

    public RegionListParser(
            Supplier<RegionManager> regionManager,
            Supplier<String> localPlayerName,
            Supplier<String> currentDimension) {
        this.regionManager = regionManager;
        this.localPlayerName = localPlayerName;
        this.currentDimension = currentDimension;
    }

    public void onEntry(String clean) {
        RegionManager manager = regionManager.get();
        if (manager == null) {
            return;
        }

        Matcher entryMatcher = ChatPatterns.REGION_LIST_ENTRY_PATTERN.matcher(clean);
        if (!entryMatcher.matches()) {
            return;
        }

        String ownershipMarker = entryMatcher.group(1);
        String regionName = entryMatcher.group(2);
        // Group 1 is the ownership marker: "+" means owned, and any other marker is treated as
        // membership.
        boolean isOwned = ownershipMarker.equals("+");

        String playerName = localPlayerName.get();
        if (playerName == null) {
            return;
        }

        Optional<Region> existingRegionOpt =
            manager.findByIdPreferring(regionName, currentDimension.get());
        if (existingRegionOpt.isPresent()) {
            Region existingRegion = existingRegionOpt.get();
            // Entries only ever add the player. An owned entry never removes an existing
            // membership, and nothing is written to disk here; onClose does the saving.
            if (isOwned && !existingRegion.isOwner(playerName)) {
                existingRegion.addOwner(playerName);
            } else if (!isOwned && !existingRegion.isMember(playerName)) {
                existingRegion.addMember(playerName);
            }
        } else {
            // An unknown region is recorded as a stub without bounds, with the player as its only
            // owner or only member.
            List<String> owners = isOwned ? List.of(playerName) : List.of();
            List<String> members = !isOwned ? List.of(playerName) : List.of();
            Region stubRegion = new Region(regionName, "unknown", owners, members);
            manager.addOrUpdateRegion(stubRegion);
        }
    }

    /**
     * Zero means no page is pending; any positive value is the page number to fetch next.
     */
    private int pendingNextPage = 0;

    public void onFooter(ResponseBlock block, String clean) {
        if (block.getAttribution() != ResponseBlock.Attribution.MOD) {
            return;
        }
        Matcher footer = MessageClassifier.REGION_LIST_FOOTER_PATTERN.matcher(clean);
        if (!footer.matches()) {
            return;
        }
        int page = Integer.parseInt(footer.group("page"));
        int total = Integer.parseInt(footer.group("total"));
        // A footer of page 3 of 12 queues page 4, while page 10 of 12 or page 12 of 12 queues
        // nothing. A footer that queues nothing leaves any earlier pending value in place.
        if (page < total && page < MAX_AUTO_FETCH_PAGES) {
            pendingNextPage = page + 1;
            Constants.LOG.debug("[CVC] Region list page {}/{} parsed, queuing fetch of page {}",
                page, total, pendingNextPage);
        }
    }

    /**
     * Returns the pending page once and resets it, so repeated calls yield a page only once per
     * footer.
     */
    public Optional<Integer> consumeNextPageRequest() {
        if (pendingNextPage <= 0) {
            return Optional.empty();
        }
        int page = pendingNextPage;
        pendingNextPage = 0;
        return Optional.of(page);
    }

    public Optional<Integer> peekNextPageRequest() {
        return pendingNextPage > 0 ? Optional.of(pendingNextPage) : Optional.empty();
    }

    public void clearNextPageRequest() {
        pendingNextPage = 0;
    }

    public void reset() {
        pendingNextPage = 0;
    }

    public void onClose() {
        RegionManager manager = regionManager.get();
        if (manager != null) {
            manager.save();
            Constants.LOG.info("[CVC] Finished parsing region list, saved to disk");
        }
    }
}
