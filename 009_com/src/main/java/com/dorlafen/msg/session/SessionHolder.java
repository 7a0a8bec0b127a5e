/*
 * An Identified holder of a session list, whose subclasses supply the ClientSession.
 */
package com.dorlafen.msg.session;

import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.msg.ClientSession;
import com.dorlafen.msg.Identified;

public abstract class SessionHolder extends Identified {
    public abstract ClientSession getSessionChannel();

    protected LinkedObjectList sessions;

    /**
     * Scans newest to oldest under the list's lock, ignoring entries that are not an OwnedSession;
     * returns the first with a matching id, or null.
     */
    public OwnedSession findSession(int session_id) {
        OwnedSession tx = null;
        synchronized (sessions) {
            for (int idx = sessions.size() - 1; idx >= 0; idx--) {
                Object obj = sessions.get(idx);
                if (obj instanceof OwnedSession) {
                    tx = (OwnedSession) obj;
                    if (tx.getId() == session_id)
                        return tx;
                }
            }
        }
        return null;
    }

    public SessionHolder() {
        sessions = new LinkedObjectList();
    }
}
