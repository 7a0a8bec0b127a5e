package com.dorlafen.msg.base;

import java.sql.Statement;

/**
 * A statement whose results travel as messages between a client and the driver's server.
 */
public interface MsgStatement extends Statement {
}
