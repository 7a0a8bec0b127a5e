/*
 * Loads icons as class-path resources resolved relative to a named class. That class is looked up
 * once on first use and then cached in a static field.
 */
package com.valsalia.data.export.swing;

import javax.swing.ImageIcon;

public class IconLoader {

	private IconLoader() {
		// not instantiable
	}
 
	static Class imageUtilClass;

	public static ImageIcon loadIcon(String path) {
		if (imageUtilClass == null) {
			imageUtilClass = classForName ("com.valsalia.data.export.gui.util.ImageUtil");
		}
		return new ImageIcon(imageUtilClass.getResource(path));
	}
	
	
	static Class classForName (String name) {
		try {
			return Class.forName (name);
		}
		catch (ClassNotFoundException e) {
			// Converts the checked lookup failure into an error, so callers of loadIcon need no
			// try block.
			throw new NoClassDefFoundError (e.getMessage ());
		}
	}
}
