/*
 * One-slot mailbox a requester keeps for its CompletedResponse; complete stores a result and poll
 * takes it out, both under the handle's own lock.
 */
package com.selnora.companion.chat.correlate;

import java.util.Optional;

public final class RequestHandle {

    private final RequestKey key;
    private final Origin origin;
    private final Object lock = new Object();
    private CompletedResponse completedResponse;

    /**
     * Package-private, so handles come from inside this package, such as
     * PendingRequestRegistry.enqueue.
     */
    RequestHandle(RequestKey key, Origin origin) {
        this.key = key;
        this.origin = origin;
    }

    public RequestKey key() {
        return key;
    }

    public Origin origin() {
        return origin;
    }

    public boolean isComplete() {
        synchronized (lock) {
            return completedResponse != null;
        }
    }

    /**
     * Taking the result empties the slot, so a second poll is empty and isComplete turns false.
     */
    public Optional<CompletedResponse> poll() {
        synchronized (lock) {
            if (completedResponse == null) {
                return Optional.empty();
            }
            CompletedResponse out = completedResponse;
            completedResponse = null;
            return Optional.of(out);
        }
    }

    /**
     * Overwrites any result not yet polled.
     */
    public void complete(CompletedResponse response) {
        synchronized (lock) {
            this.completedResponse = response;
        }
    }
}
