/*
 * An Identified session that reports the SessionHolder that owns it.
 */
package com.dorlafen.msg.session;

import com.dorlafen.msg.Identified;

public abstract class OwnedSession extends Identified {
    // Return the SessionHolder
    public abstract SessionHolder getHolder();
}
