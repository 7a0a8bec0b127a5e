/*
 * Listens for an internal frame closing and then drops that frame's entry from a shared map. The
 * map, key and frame are fixed at construction, so each listener serves one registration.
 */
package com.valsalia.data.export.swing;

import java.util.HashMap;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * <p>MapEntryRemover</p>
 * <p>Description: 将JInternalFrame加入HashMap，当windows被关闭时从HashMap删除</p>
 * <p>此HashMap的目的主要是防止某些窗口被重复打开（基于JInternalFrame的windows）</p>
 */
class MapEntryRemover extends InternalFrameAdapter {

	private final HashMap frameMap;
	
	private final Object key;
	
	private final JInternalFrame frame;
	
	MapEntryRemover (final HashMap frameMap, final Object key, final JInternalFrame frame) {
		this.frameMap = frameMap;
		this.key = key;
		this.frame = frame;
	}
	
	public void internalFrameClosed(final InternalFrameEvent e) {
		// Removes the entry only while the key still maps to this same frame. If a newer frame has
		// replaced it under the same key, closing the older frame leaves the newer entry in place.
		if (frameMap.get (key) == frame) {
            frameMap.remove (key);
        }
    }
}
