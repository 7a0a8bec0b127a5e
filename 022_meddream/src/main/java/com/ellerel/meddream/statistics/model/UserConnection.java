package com.ellerel.meddream.statistics.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Date;

/**
 * Statistics line written when a user logs in: the session and the count of connected users.
 */
@JsonTypeInfo(include = JsonTypeInfo.As.WRAPPER_OBJECT, use = JsonTypeInfo.Id.NAME)
public class UserConnection extends AbstractEvent {
    private final Long date;
    private final String sessionId;
    private final int connected;

    public UserConnection(String sessionId, int connected) {
        this.date = new Date().getTime();
        this.sessionId = sessionId;
        this.connected = connected;
    }

    public Long getDate() {
        return date;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getConnected() {
        return connected;
    }
}
