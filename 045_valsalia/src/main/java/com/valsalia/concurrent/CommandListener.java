package com.valsalia.concurrent;

/**
 * What a long-running command on a table or file (a query read, an index build) is reported to,
 * as the statement that started it hands it on.
 */
public interface CommandListener {
}
