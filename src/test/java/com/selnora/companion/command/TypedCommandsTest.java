package com.selnora.companion.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selnora.companion.example.HostSession;

import org.junit.jupiter.api.Test;

/** Typed commands and the server's command tree under the Fabric start. */
class TypedCommandsTest {
    @Test
    void typedCommandsAndCompletionsReachTheMod() throws Exception {
        HostSession session = new HostSession("fabric");
        session.run("tick", "tab Steve", "tab Bob", "tab Zed Zedd_Z");

        String ignore = session.run("say /companion ignore Steve");
        assertEquals("[chat] §a[CVC] Ignoring Steve -- their chat will be hidden\n", ignore);
        assertTrue(session.run("say /companion ignorelist").contains("§fsteve"));
        assertTrue(session.run("complete /companion unignore ").contains("[suggestions] steve"));
        assertTrue(session.run("complete /companion ignore ").contains("[suggestions] Bob, Zed, Zedd_Z\n"));
        assertTrue(session.run("say /companion unignore Steve").contains("No longer ignoring Steve"));
        assertTrue(session.run("say /companion ignore x").contains("Invalid player name"));

        // The player's own command reaches the server.
        assertTrue(session.run("say /me waves").contains("> /me waves"));

        // A new tree from the server gets the mod's nodes merged in.
        String completions = session.run("tree rg spawn", "complete /companion ", "complete /rg ", "complete ");
        assertTrue(completions.contains("[suggestions] ignore, ignorelist, unignore"), completions);
        assertTrue(completions.contains("addmember"), completions);
        assertTrue(completions.contains("[suggestions] companion, group, level, lwc, money, rank, rg, spawn, trade\n"), completions);

        // On a host that is not trusted only the /companion completions are added.
        String other = session.run("disconnect", "connect other.example", "tree rg", "complete /rg ", "complete /companion ");
        assertTrue(other.contains("[suggestions] \n"), other);
        assertFalse(other.contains("addmember"), other);
        assertTrue(other.contains("[suggestions] ignore, ignorelist, unignore"), other);
    }
}
