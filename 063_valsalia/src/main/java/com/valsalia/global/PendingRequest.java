package com.valsalia.global;

/**
 * A delayed release scheduled by TaskScheduler: once remaining has run out, the resource id is
 * handed to its waiters, which release its type. Two requests are equal when they name the same
 * resource and type.
 */
class PendingRequest {
    final ResourceKey id;
    final int type;
    int remaining;
    final Waiters waiters;

    PendingRequest(ResourceKey id, int type, int remaining) {
        this.id = id;
        this.type = type;
        this.remaining = remaining;
        this.waiters = new Waiters(type);
    }

    public boolean equals(Object o) {
        return o instanceof PendingRequest && ((PendingRequest) o).id == id && ((PendingRequest) o).type == type;
    }

    public int hashCode() {
        return System.identityHashCode(id) + type;
    }

    /** The resources released for this request's type: a resource is released once, when added. */
    static final class Waiters {
        private final int type;
        private final java.util.List released = new java.util.ArrayList(1);

        Waiters(int type) {
            this.type = type;
        }

        synchronized boolean contains(ResourceKey key) {
            return released.contains(key);
        }

        synchronized void add(ResourceKey key) {
            if (!released.contains(key)) {
                released.add(key);
                key.releaseType(type);
            }
        }
    }
}
