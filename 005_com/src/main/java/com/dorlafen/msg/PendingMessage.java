/*
 * Describes a message waiting on a channel, with its id, owner, text, credentials, expiry test and
 * cancellation.
 */
package com.dorlafen.msg;

import java.sql.SQLException;

public interface PendingMessage extends Endpoint {
    int getId();

    AbstractChannel getChannel();

    String getMessageText();

    String getLabel();

    String getSchema();

    String getUser();

    String getPassword();

    boolean isExpired();

    void cancel() throws SQLException;
}
