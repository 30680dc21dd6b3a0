/*
 * Drives a ChatFilterService through onMessage with a hand-set clock and a config that blocks
 * steve, checking which messages it hides (a false return) and how replies to commands the mod
 * sent itself complete a RequestHandle. A command noted through noteModCommandSent claims the
 * reply that follows it, while a later notePlayerCommandSent or enough elapsed time leaves the
 * reply visible. Each test therefore notes the command before feeding its reply.
 */
package com.selnora.companion.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.selnora.companion.chat.correlate.CompletedResponse;
import com.selnora.companion.chat.correlate.RequestHandle;
import com.selnora.companion.chat.parse.RegionInfoParser;
import com.selnora.companion.config.CVCConfig;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The parsing, filtering and mod-poll attribution rules, on a service with a hand-driven clock. */
class ChatFilterServiceTest {
    /**
     * The clock lambda reads this field on each call, so adding to it moves the service's time
     * forward between messages.
     */
    long now = 100_000;
    /**
     * Only blockedPlayers is set here; every other setting is whatever Gson and the class leave by
     * default.
     */
    final CVCConfig config = new Gson().fromJson("{\"blockedPlayers\":[\"steve\"]}", CVCConfig.class);
    /**
     * The player is "Alex", which matters for the "Regions for Alex" headers below.
     */
    final ChatFilterService chat = new ChatFilterService(() -> now, () -> config, () -> null, () -> null,
            () -> null, () -> null, () -> "Alex", () -> "minecraft:overworld");

    /**
     * Several lines joined with newlines reach the service as one multi-line message, and true
     * means it stays visible.
     */
    boolean shown(String... lines) {
        return chat.onMessage(String.join("\n", lines));
    }

    /**
     * orElseThrow fails the test when no response has been completed yet.
     */
    CompletedResponse outcome(RequestHandle handle) {
        return handle.poll().orElseThrow();
    }

    @Test
    void regionListPagingOnlyForModListsAndWithinLimits() {
        // A mod-sent list hides page 1 of 3 and queues page 2, which can be consumed once.
        chat.noteModCommandSent("rg list");
        assertFalse(shown("(FAWE) ------ Regions for **Alex** ------", "1. + home [Info]", "--- <<< Page 1 of 3 >>> ---"));
        assertEquals(Optional.of(2), chat.consumeRegionListNextPageRequest());
        assertEquals(Optional.empty(), chat.consumeRegionListNextPageRequest());
        chat.noteModCommandSent("rg list 10");
        shown("(FAWE) ------ Regions for Alex ------", "--- <<< Page 10 of 25 >>> ---");
        // The peek below shows that, once this last page of 3 is seen, no next-page request is
        // left pending.
        chat.noteModCommandSent("rg list 3");
        shown("(FAWE) ------ Regions for Alex ------", "--- <<< Page 3 of 3 >>> ---");
        assertEquals(Optional.empty(), chat.peekRegionListNextPageRequest());
        // When the player typed the list, it is shown and no paging request is queued.
        chat.notePlayerCommandSent("rg list");
        assertTrue(shown("(FAWE) ------ Regions for Alex ------", "--- <<< Page 1 of 3 >>> ---"));
        assertEquals(Optional.empty(), chat.peekRegionListNextPageRequest());
    }

    @Test
    void permissionRefusalGoesToModPollUnlessThePlayerJustAsked() {
        // A refusal right after the mod's poll is hidden and completes that poll as NO_PERMISSION.
        RequestHandle poll = chat.noteModCommandSent("rg i").orElseThrow();
        assertFalse(shown("You don't have permission."));
        assertEquals(ChatHandler.RegionInfoResponse.NO_PERMISSION, outcome(poll).regionOutcome());
        // Ten seconds later the same refusal is no longer attributed to a poll and shows.
        now += 10_000;
        assertTrue(shown("You don't have permission."));
        chat.noteModCommandSent("rg i");
        // A player command after the mod's command makes the refusal the player's own, so it
        // shows.
        chat.notePlayerCommandSent("warp secret");
        assertTrue(shown("You don't have permission."));
    }

    @Test
    void regionInfoOutcomes() {
        RequestHandle multi = chat.noteModCommandSent("rg i").orElseThrow();
        // The bare "- " and "2. " list markers are dropped, leaving plot_a and plot_b as
        // candidates. The outcome is read only after 2,001 ms have passed and another message has
        // arrived.
        assertFalse(shown("(FAWE) You are standing in several regions, pick one", "- plot_a", "2. plot_b"));
        now += 2_001;
        shown("Hello");
        CompletedResponse multiple = outcome(multi);
        assertEquals(ChatHandler.RegionInfoResponse.MULTIPLE, multiple.regionOutcome());
        assertEquals(List.of("plot_a", "plot_b"), multiple.overlapCandidates());

        RequestHandle wild = chat.noteModCommandSent("rg i").orElseThrow();
        // A region info reply naming __global__ completes the poll as NO_REGION.
        assertFalse(shown("(FAWE) ------ Region Info ------", "Region: __global__ (type=global)"));
        now += 2_001;
        shown("Hello");
        assertEquals(ChatHandler.RegionInfoResponse.NO_REGION, outcome(wild).regionOutcome());
        assertFalse(shown("You're not standing in any regions."), "unsolicited wilderness reply is hidden");
        chat.notePlayerCommandSent("rg i");
        assertTrue(shown("You're not standing in any regions."), "the player's own request is shown");

        // Only Alex and Bob come out: the bracketed tags and "ab" are left out.
        assertEquals(List.of("Alex", "Bob"), RegionInfoParser.parseNameList("[Add] Alex, Bob, ab [Rem]"));
        assertEquals(List.of(), RegionInfoParser.parseNameList("None"));
    }

    @Test
    void blocklistShopAndHideRules() {
        // Both lines name steve, despite the different case, the "[VIP]" prefix and the (G)/(L)
        // suffixes, so the whole message is hidden.
        assertFalse(shown("Steve(G): hi", "[VIP] steve(L): again"));
        assertTrue(shown("Steve(G): hi", "Bob(G): hi"), "one unblocked line keeps the message");
        assertTrue(shown("[Shop] Steve(G): selling"), "shop lines are always shown");
        // The context form is filtered by its sender name, not by the text.
        assertFalse(chat.onMessage(new ChatMessageContext("hello", "Steve", null, MessageKind.PLAYER_CHAT, now)));
        // Turning blockPlayersEnabled off shows Steve even though he stays on the list.
        CVCConfig off = new Gson().fromJson("{\"blockPlayersEnabled\":false,\"blockedPlayers\":[\"steve\"]}", CVCConfig.class);
        assertTrue(new ChatFilterService(() -> now, () -> off, () -> null, () -> null, () -> null, () -> null,
                () -> "Alex", () -> "minecraft:overworld").onMessage("Steve(G): hi"));
    }
}
