package com.dorlafen.msg;

/**
 * Something that happened to a service, a connection or a session.
 */
public interface Event {
    int getId2();

    /** The service it happened in, or null. */
    Server getServer();

    /** The settings of that service. */
    default Profile getProfile() {
        return getServer();
    }
}
