/*
 * Shares region handles between callers. getOrCreate returns the reference-counted wrapper already
 * open for the same owner, position and length, and otherwise opens one through the given
 * AbstractLobStream and records it. release takes a wrapper out of the list, and both methods run
 * under the list's lock.
 */
package com.dorlafen.io;

import com.dorlafen.global.ObjectArrayList;
import java.sql.SQLException;

public class CacheManager {
    private ObjectArrayList entries = new ObjectArrayList();

    @Override
    protected void finalize() throws SQLException {
        clear();
    }

    public void clear() throws SQLException {
        entries.clear();
    }

    public CloseableHandle getOrCreate(AbstractLobStream source, Object owner, long position, long length,
        boolean readOnly, int timeout) throws SQLException {
        // Lookup and opening share one lock, so two callers asking for the same region never both
        // open it. While openHandle waits up to timeout, other callers block here.
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                RefCountedWrapper wrapper = (RefCountedWrapper) entries.get(i);
                CloseableHandle probe = wrapper.inner;
                // Owner matches by identity, and readOnly and timeout are not compared, so a hit
                // returns the wrapper whatever access it was opened with.
                if (probe.getPayload() == owner && probe.getPosition() == position && probe.getLength() == length) {
                    wrapper.acquire();
                    return wrapper;
                }
            }
            CloseableHandle handle = source.openHandle(owner, position, length, readOnly, timeout);
            RefCountedWrapper wrapper = new RefCountedWrapper(handle, this);
            entries.append(wrapper);
            return wrapper;
        }
    }

    protected void release(RefCountedWrapper wrapper) {
        synchronized (entries) {
            // A wrapper that is not in the list is ignored.
            int index = entries.indexOf2(wrapper);
            if (index >= 0) {
                entries.removeAt(index);
            }
        }
    }
}
