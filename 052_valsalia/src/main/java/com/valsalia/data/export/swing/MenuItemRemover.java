/*
 * Listens for an internal frame closing and then takes that frame's item out of a window menu.
 */
package com.valsalia.data.export.swing;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * <p>MenuItemRemover</p>
 * <p>Removes the window's menu item when the internal frame is closed.</p>
 */
class MenuItemRemover extends InternalFrameAdapter {
	
	private final JMenu windowMenu;
	
	private final JMenuItem menuItem;
	
	MenuItemRemover (final JMenu windowsMenu, final JMenuItem menuItem) {
		this.windowMenu = windowsMenu;
		this.menuItem = menuItem;
	}

	public void internalFrameClosed(final InternalFrameEvent e) {
        // The menu and item were captured at construction, so each listener removes exactly one
        // item.
        windowMenu.remove (menuItem);
    }
}
