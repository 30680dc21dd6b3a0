/*
 * Sends the region-list command once per server connection, and only while the session policy
 * allows server interaction. Each tick compares the current connection state with the previous
 * tick's to spot a fresh connection, which re-arms the one-shot flag. The flag is set only when
 * the sender reports the command went out, so a refused or failed attempt is retried on later
 * ticks.
 */
package com.selnora.companion.server;

import com.selnora.companion.Constants;
import com.selnora.companion.platform.Services;
import com.selnora.companion.util.ClientCommandSender;

import net.minecraft.client.Minecraft;

public final class LoginRegionListFetcher {
    private final SelnoraSessionPolicy sessionPolicy;
    private boolean hasRequestedRegionListThisSession;
    private boolean wasConnectedLastTick;

    public LoginRegionListFetcher(SelnoraSessionPolicy sessionPolicy) {
        this.sessionPolicy = sessionPolicy;
    }

    public void tick(Minecraft client) {
        if (client == null) {
            return;
        }

        boolean isConnectedNow = Services.PLATFORM.isConnectedToServer();
        boolean isInWorld = client.level != null && client.player != null;

        // A change from disconnected to connected marks a new session, so the command may go out
        // once more.
        if (isConnectedNow && !wasConnectedLastTick) {
            hasRequestedRegionListThisSession = false;
        }

        if (isConnectedNow
                && !hasRequestedRegionListThisSession
                && sessionPolicy.isServerInteractionAllowed()
                && ClientCommandSender.sendTrackedCommand(client, "rg list")) {
            hasRequestedRegionListThisSession = true;
            Constants.LOG.info("[CVC] Sent /rg list to fetch region list on login");
        }

        // Stored after the send check so the next tick can detect the connect edge against this
        // tick's state.
        wasConnectedLastTick = isConnectedNow;

        // Both must be false before clearing, so a tick that is still in a world but briefly shows
        // no connection keeps the flag.
        if (!isConnectedNow && !isInWorld) {
            reset();
        }
    }

    public void reset() {
        hasRequestedRegionListThisSession = false;
        wasConnectedLastTick = false;
    }
}
