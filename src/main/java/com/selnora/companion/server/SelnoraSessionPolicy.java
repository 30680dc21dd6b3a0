/*
 * Decides whether the mod may send commands to the current server. It allows this only for a
 * non-singleplayer connection whose normalized host is in the config's additional trusted servers,
 * or is the built-in host or one of its subdomains while the config enables that. Session data
 * comes from a supplier, by default the live client's connection, singleplayer flag and server
 * address, so another source can be passed in. The last decision is cached, keyed on connection
 * object identity, normalized host and config revision. A change to any of these recomputes it,
 * and resetConnectionCache forces that.
 */
package com.selnora.companion.server;

import com.selnora.companion.config.CVCConfig;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

public final class SelnoraSessionPolicy {
    private static final String SELNORA_HOST = "selnora.org";

    private final Supplier<CVCConfig> configSupplier;
    private final Supplier<SessionContext> sessionContextSupplier;
    /**
     * Compared by reference, so a new connection object invalidates the cache even when the host
     * is unchanged.
     */
    private Object cachedConnectionIdentity;
    private String cachedNormalizedHost;
    /**
     * -1 is also the revision used for a missing config, so a null cachedDecision, not this value,
     * is what marks the cache as empty.
     */
    private long cachedConfigRevision = -1L;
    private Boolean cachedDecision;

    public record SessionContext(Object connectionIdentity, boolean singleplayer, String host) {
    }

    public SelnoraSessionPolicy(Supplier<CVCConfig> configSupplier) {
        this(configSupplier, SelnoraSessionPolicy::resolveCurrentSession);
    }

    public SelnoraSessionPolicy(Supplier<CVCConfig> configSupplier,
            Supplier<SessionContext> sessionContextSupplier) {
        this.configSupplier = Objects.requireNonNull(configSupplier, "configSupplier");
        this.sessionContextSupplier = Objects.requireNonNull(sessionContextSupplier, "sessionContextSupplier");
    }

    public boolean isServerInteractionAllowed() {
        SessionContext session = sessionContextSupplier.get();
        // Singleplayer sessions and sessions without a connection are refused before any host or
        // config work, and the refusal is not cached.
        if (session == null || session.singleplayer() || session.connectionIdentity() == null) {
            return false;
        }

        CVCConfig config = configSupplier.get();
        long configRevision = config != null ? config.getServerPolicyRevision() : -1L;
        String normalizedHost = normalizeHost(session.host());
        if (normalizedHost == null) {
            return false;
        }

        synchronized (this) {
            if (session.connectionIdentity() == cachedConnectionIdentity
                    && normalizedHost.equals(cachedNormalizedHost)
                    && configRevision == cachedConfigRevision
                    && cachedDecision != null) {
                return cachedDecision;
            }
        }

        // Evaluated outside the lock, so concurrent callers may each compute a decision; the later
        // store is the one kept.
        boolean decision = evaluateNormalizedHost(normalizedHost, config);
        synchronized (this) {
            cachedConnectionIdentity = session.connectionIdentity();
            cachedNormalizedHost = normalizedHost;
            cachedConfigRevision = configRevision;
            cachedDecision = decision;
        }
        return decision;
    }

    public synchronized void resetConnectionCache() {
        cachedConnectionIdentity = null;
        cachedNormalizedHost = null;
        cachedConfigRevision = -1L;
        cachedDecision = null;
    }

    /**
     * Applies the same host rules as isServerInteractionAllowed, without the session checks or the
     * cache.
     */
    public static boolean evaluateHost(String host, CVCConfig config) {
        String normalizedHost = normalizeHost(host);
        if (normalizedHost == null) {
            return false;
        }
        return evaluateNormalizedHost(normalizedHost, config);
    }

    private static boolean evaluateNormalizedHost(String normalizedHost, CVCConfig config) {
        if (config == null) {
            return false;
        }

        List<String> trustedServers = config.getAdditionalTrustedServers();
        // Matched by exact string equality against the normalized host, so an entry such as
        // "Mc.Example.net:25565" never matches; entries must already be lowercase and have no
        // port.
        if (trustedServers.contains(normalizedHost)) {
            return true;
        }

        // A trusted-list match returns true before this line, so listed hosts are allowed even
        // when the built-in host is disabled.
        return config.isEnabledOnSelnora() && isSelnoraHost(normalizedHost);
    }

    /**
     * " Play.Selnora.org:25565 " becomes "play.selnora.org" and "[::1]:25565" becomes "::1". A
     * bare "::1" has several colons, so it is kept whole. Returns null for null, blank or
     * empty-after-stripping input.
     */
    public static String normalizeHost(String host) {
        if (host == null) {
            return null;
        }

        String normalized = host.trim().toLowerCase(Locale.ROOT);
        if (normalized.isEmpty()) {
            return null;
        }

        if (normalized.startsWith("[")) {
            int closingBracket = normalized.indexOf(']');
            // Requires at least one character inside the brackets; "[]" or a missing ']' leaves
            // the string with its bracket.
            if (closingBracket > 1) {
                normalized = normalized.substring(1, closingBracket);
            }
        } else {
            int firstColon = normalized.indexOf(':');
            int lastColon = normalized.lastIndexOf(':');
            // Exactly one colon is read as host:port. A leading colon such as ":25565" is kept
            // whole, since firstColon must be above zero.
            if (firstColon > 0 && firstColon == lastColon) {
                normalized = normalized.substring(0, firstColon);
            }
        }

        // A single trailing dot is dropped, so "mc.example.net." matches "mc.example.net".
        if (normalized.endsWith(".")) {
            normalized = normalized.substring(0, normalized.length() - 1);
        }

        // For example, "[ ]" becomes " " after bracket stripping and returns null here.
        return normalized.isBlank() ? null : normalized;
    }

    private static boolean isSelnoraHost(String normalizedHost) {
        // The leading dot in the suffix rejects hosts like "notselnora.org".
        return SELNORA_HOST.equals(normalizedHost) || normalizedHost.endsWith(".selnora.org");
    }

    private static SessionContext resolveCurrentSession() {
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return null;
        }

        // The connection object serves as the cache identity; the host is the current server
        // entry's address, or null when there is none.
        Object connection = client.getConnection();
        ServerData currentServer = client.getCurrentServer();
        String host = currentServer != null ? currentServer.ip : null;
        return new SessionContext(connection, client.hasSingleplayerServer(), host);
    }
}
