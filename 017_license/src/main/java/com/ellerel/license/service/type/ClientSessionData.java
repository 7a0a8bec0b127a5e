/*
 * Records when a client session was opened and when it was last refreshed. updateTime moves only
 * the refresh stamp. The elapsed-seconds getter and compareTo both read that stamp, so sessions
 * sort from least to most recently refreshed.
 */
package com.ellerel.license.service.type;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Objects;

/**
 * Hold connection data
 */
public class ClientSessionData implements Comparable
{
    private LocalDateTime connected = LocalDateTime.now();
    /**
     * Starts equal to connected, so a new session reports zero elapsed seconds until time passes.
     */
    private LocalDateTime updated = connected;

    public LocalDateTime getConnected()
    {
        return connected;
    }

    public LocalDateTime getUpdated()
    {
        return updated;
    }

    public void updateTime()
    {
        updated = LocalDateTime.now();
    }

    /**
     * @return seconds from last update
     */
    public long getSpentSecondsFromLastUpdate()
    {
        // getSeconds keeps only whole seconds, so 2.9 seconds since the last update yields 2.
        return Duration.between(updated, LocalDateTime.now()).getSeconds();
    }

    @Override
    public int compareTo(Object o)
    {
        return getUpdated().compareTo(((ClientSessionData)o).getUpdated());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        ClientSessionData that = (ClientSessionData)o;
        return Objects.equals(connected, that.connected) && Objects.equals(updated, that.updated);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(connected, updated);
    }

    @Override
    public String toString()
    {
        return "{" + "connected=" + connected + ", updated=" + updated + '}';
    }
}
