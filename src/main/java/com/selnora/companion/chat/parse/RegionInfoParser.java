/*
 * Turns the lines of a region info reply into a region record: each line kind has a callback that
 * stores what it parsed in the caller's ResponseBlock. Once an id and both corners are known, the
 * bounds, owners and members callbacks each upsert the region into RegionManager in memory.
 * finalizeOutcome performs a last upsert with a disk save and maps the block's flags to a
 * RegionInfoResponse. earlyCompletionReady lets the caller stop collecting lines before the reply
 * ends. A data line describing the global wilderness region marks the block as no-region instead
 * of giving it an id.
 */
package com.selnora.companion.chat.parse;

import com.selnora.companion.Constants;
import com.selnora.companion.chat.ChatHandler;
import com.selnora.companion.chat.ChatPatterns;
import com.selnora.companion.chat.block.ResponseBlock;
import com.selnora.companion.data.Region;
import com.selnora.companion.data.RegionManager;
import com.selnora.companion.util.ChatTextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the lines of a region info response into a {@link ResponseBlock}
 * and persists the resulting region into {@link RegionManager}.
 */
public final class RegionInfoParser {

    /**
     * Both suppliers are read at the moment of each upsert, so a missing manager simply turns
     * persistence into a no-op.
     */
    private final Supplier<RegionManager> regionManager;
    private final Supplier<String> currentDimension;
    private static final String GLOBAL_REGION_ID = "__global__";
    private static final String GLOBAL_REGION_TYPE = "global";

    public RegionInfoParser(Supplier<RegionManager> regionManager, Supplier<String> currentDimension) {
        this.regionManager = regionManager;
        this.currentDimension = currentDimension;
    }

    public void onHeader(ResponseBlock block) {
        // No-op: the header carries no data; the fields follow in later lines.
    }

    public void onRegionData(ResponseBlock block, String clean) {
        Matcher regionMatcher = ChatPatterns.REGION_DATA_PATTERN.matcher(clean);
        if (regionMatcher.matches()) {
            String id = regionMatcher.group("id");
            String type = regionMatcher.group("type");
            // The id comparison is exact, but the type comparison ignores case; for example, id
            // "spawn" with type "Global" is still treated as the wilderness.
            if (GLOBAL_REGION_ID.equals(id) || GLOBAL_REGION_TYPE.equalsIgnoreCase(type)) {
                block.markNoRegionSeen();
                return;
            }
            block.setRegionId(id);
            block.setRegionType(type);
        }
    }

    public void onField(ResponseBlock block, String clean) {
        // Field lines carry nothing that is persisted.
    }

    public void onBounds(ResponseBlock block, String clean) {
        Matcher boundsMatcher = ChatPatterns.REGION_BOUNDS_PATTERN.matcher(clean);
        // find() rather than matches(), so the coordinates may sit inside a longer line. A
        // coordinate outside the int range makes parseInt throw NumberFormatException out of this
        // callback.
        if (boundsMatcher.find()) {
            int[] pos1 = { Integer.parseInt(boundsMatcher.group("x1")),
                           Integer.parseInt(boundsMatcher.group("y1")),
                           Integer.parseInt(boundsMatcher.group("z1")) };
            int[] pos2 = { Integer.parseInt(boundsMatcher.group("x2")),
                           Integer.parseInt(boundsMatcher.group("y2")),
                           Integer.parseInt(boundsMatcher.group("z2")) };
            block.setBounds(pos1, pos2);
            // Persist bounds immediately (in memory, not yet saved to disk).
            upsert(block, false);
        }
    }

    public void onOwners(ResponseBlock block, String clean) {
        Matcher ownersMatcher = ChatPatterns.REGION_OWNERS_PATTERN.matcher(clean);
        if (ownersMatcher.find()) {
            // The parsed list replaces the block's owners and is then pushed to the manager at
            // once. If bounds have not arrived yet, the upsert does nothing and the owners wait in
            // the block.
            block.setOwners(parseNameList(ownersMatcher.group("owners")));
            upsert(block, false);
        }
    }

    public void onMembers(ResponseBlock block, String clean) {
        Matcher membersMatcher = ChatPatterns.REGION_MEMBERS_PATTERN.matcher(clean);
        if (membersMatcher.find()) {
            block.setMembers(parseNameList(membersMatcher.group("members")));
            upsert(block, false);
        }
    }

    public void onNoRegion(ResponseBlock block) {
        block.markNoRegionSeen();
    }

    public void onMultiPrompt(ResponseBlock block) {
        block.markMultiSeen();
    }

    public void onMultiCurrent(ResponseBlock block, String clean) {
        Matcher currentRegionsMatcher = ChatPatterns.REGION_MULTI_CURRENT_PATTERN.matcher(clean);
        if (currentRegionsMatcher.matches()) {
            // Requires a full-line match; setting the multi-current flag here makes
            // earlyCompletionReady return true.
            block.addOverlapCandidates(parseRegionIdList(currentRegionsMatcher.group("list")));
            block.markMultiCurrentSeen();
        }
    }

    public void onMultiCandidate(ResponseBlock block, String clean) {
        Matcher bullet = ChatPatterns.REGION_MULTI_CANDIDATE_BULLET_PATTERN.matcher(clean);
        Matcher numbered = ChatPatterns.REGION_MULTI_CANDIDATE_NUMBERED_PATTERN.matcher(clean);
        String id = null;
        // The bullet form is tried first and the numbered form second; each candidate line also
        // counts as evidence of a multi-region reply.
        if (bullet.matches()) {
            id = bullet.group("id");
        } else if (numbered.matches()) {
            id = numbered.group("id");
        }
        if (id != null) {
            block.addOverlapCandidate(id);
            block.markMultiSeen();
        }
    }

    /**
     * True once bounds and either the owners or the members list have arrived,
     * or once the current-regions line of a multi-region reply has been seen.
     */
    public boolean earlyCompletionReady(ResponseBlock block) {
        if (block.isBoundsSeen() && (block.isOwnersSeen() || block.isMembersSeen())) {
            return true;
        }
        return block.isMultiCurrentSeen();
    }

    /**
     * Saves the region if bounds were seen and it hasn't been saved yet, then
     * reports the outcome of the response.
     */
    public ChatHandler.RegionInfoResponse finalizeOutcome(ResponseBlock block) {
        // Upserts in this class mark the block saved only when they save, so this runs once per
        // block whenever bounds and an id exist. It rewrites the region and writes it to disk.
        if (block.isBoundsSeen() && block.getRegionId() != null && !block.isRegionSaved()) {
            upsert(block, true);
        }
        // Precedence is multiple, then no-region, then bounds. A block that saw candidate lines
        // and bounds reports MULTIPLE, even though the region was still saved above.
        if (block.isMultiSeen()) {
            return ChatHandler.RegionInfoResponse.MULTIPLE;
        }
        if (block.isNoRegionSeen()) {
            return ChatHandler.RegionInfoResponse.NO_REGION;
        }
        if (block.isBoundsSeen()) {
            return ChatHandler.RegionInfoResponse.HAS_BOUNDS;
        }
        // A reply in which none of the flags was seen is also reported as having no region.
        return ChatHandler.RegionInfoResponse.NO_REGION;
    }

    private void upsert(ResponseBlock block, boolean save) {
        RegionManager manager = regionManager.get();
        if (manager == null) {
            return;
        }
        // Until the id and both corners are present, this returns silently. For example, an owners
        // line that comes before bounds is applied later, when the bounds upsert reads the block's
        // owners.
        if (block.getRegionId() == null || block.getPos1() == null || block.getPos2() == null) {
            return;
        }

        String dimension = Region.normalizeDimension(currentDimension.get());
        int[] pos1 = block.getPos1();
        int[] pos2 = block.getPos2();

        Optional<Region> existingExactRegion = manager.getRegion(block.getRegionId(), dimension);
        // Looks for the same id filed under the unknown dimension, such as a stub created without
        // bounds. The lookup is skipped when the current dimension is itself unknown, since that
        // would just repeat the exact lookup.
        Optional<Region> unknownStub = Region.UNKNOWN_DIMENSION.equals(dimension)
                ? Optional.empty()
                : manager.getRegion(block.getRegionId(), Region.UNKNOWN_DIMENSION);

        List<String> owners = resolvePlayerList(
                block.isOwnersSeen(),
                block.getOwners(),
                existingExactRegion,
                unknownStub,
                Region::getOwners
        );
        List<String> members = resolvePlayerList(
                block.isMembersSeen(),
                block.getMembers(),
                existingExactRegion,
                unknownStub,
                Region::getMembers
        );

        // Runs after both lists have been resolved, so the stub's owners and members are read
        // before the stub is replaced by the dimension-specific region.
        if (!Region.UNKNOWN_DIMENSION.equals(dimension)) {
            manager.removeRegion(block.getRegionId(), Region.UNKNOWN_DIMENSION);
        }

        // Each upsert builds a new Region from the block's current state; a missing type is
        // recorded as "unknown".
        Region region = new Region(
                block.getRegionId(),
                block.getRegionType() != null ? block.getRegionType() : "unknown",
                dimension,
                pos1[0], pos1[1], pos1[2],
                pos2[0], pos2[1], pos2[2],
                owners,
                members
        );

        manager.addOrUpdateRegion(region);
        if (save) {
            manager.save();
            block.markRegionSaved();
            Constants.LOG.info("Region saved: {} in {} at ({},{},{}) -> ({},{},{})",
                block.getRegionId(), dimension,
                pos1[0], pos1[1], pos1[2],
                pos2[0], pos2[1], pos2[2]);
        }
    }

    /**
     * Returns the list parsed from this reply whenever its line was seen, even if empty, so an
     * empty line clears stored names. Otherwise it returns the exact region's list if non-empty,
     * then the stub's list, then an empty list. For example, with no members line, exact members
     * [] and stub members [PlayerOne], the result is [PlayerOne].
     */
    private static List<String> resolvePlayerList(
            boolean listSeen,
            List<String> parsedValues,
            Optional<Region> existingExactRegion,
            Optional<Region> unknownStub,
            Function<Region, List<String>> accessor) {

        if (listSeen) {
            return parsedValues != null ? parsedValues : List.of();
        }

        List<String> exactValues = existingExactRegion.map(accessor).orElse(List.of());
        if (!exactValues.isEmpty()) {
            return exactValues;
        }
        return unknownStub.map(accessor).orElse(exactValues);
    }

    /**
     * Strips formatting codes, splits on commas, trims each part and drops empty ones; " a, ,b "
     * becomes [a, b].
     */
    public static List<String> parseRegionIdList(String list) {
        if (list == null || list.isBlank()) {
            return List.of();
        }
        String cleaned = ChatTextHelper.stripFormattingCodes(list).trim();
        if (cleaned.isEmpty()) {
            return List.of();
        }
        String[] parts = cleaned.split(",");
        List<String> ids = new ArrayList<>();
        for (String part : parts) {
            String id = part.trim();
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Matches runs of 3 to 16 letters, digits or underscores not touching another such character.
     * "Al" and a 17-character run both yield nothing, because the lookarounds stop a match on part
     * of the longer run.
     */
    private static final Pattern USERNAME_EXTRACT_PATTERN =
            Pattern.compile("(?<![A-Za-z0-9_])(?<name>[A-Za-z0-9_]{3,16})(?![A-Za-z0-9_])");

    public static List<String> parseNameList(String list) {
        List<String> names = new ArrayList<>();
        if (list == null || list.isEmpty() || list.equalsIgnoreCase("none")) {
            return names;
        }
        // Bracketed action labels such as "[Add]" are removed before formatting codes are
        // stripped, so their words are not taken as names.
        String cleanedList = list.replaceAll("\\[(?:Add|Rem|Clr|Flags|Info|Edit|Delete)\\]", "");
        cleanedList = ChatTextHelper.stripFormattingCodes(cleanedList);
        Matcher m = USERNAME_EXTRACT_PATTERN.matcher(cleanedList);
        while (m.find()) {
            String name = m.group("name");
            // Drops a "none" token (any case) that appears inside a longer list; a list that is
            // only "none" was already handled above.
            if (name == null || name.isBlank() || name.equalsIgnoreCase("none")) {
                continue;
            }
            names.add(name.trim());
        }
        return names;
    }
}
