package com.valsalia.sql;

/**
 * Receives row events.
 */
public interface RowListener {
    /**
     * Implementations receive a Listener for each row event.
     */
    void onRow(ResourcePool pool);
}
