/*
 * Static Swing helpers: replacing every default UI font, finding a component's enclosing Frame,
 * and building a dialog around a panel.
 */
package com.valsalia.data.export.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * <p>SwingUtil</p>
 */
public class SwingUtil {
	
	/**
	 * 设置所有组件的缺省字体
	 * 
	 * @param font
	 *            字体
	 */
	public static void setDefaultFont(javax.swing.plaf.FontUIResource font) {
		java.util.Enumeration keys = javax.swing.UIManager.getDefaults().keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			Object value = javax.swing.UIManager.get(key);
			// Only defaults whose current value is a FontUIResource are replaced; all other
			// default entries are left as they are.
			if (value instanceof javax.swing.plaf.FontUIResource) {
				javax.swing.UIManager.put(key, font);
			}
		}
	}

	private SwingUtil() {
		/* not instantiable */
	}

	public static Frame getOwnerFrame(Component comp) {
		Class c = java.awt.Component.class;
		// False for a null argument, so null input returns null.
		if (c.isInstance(comp)) {
			Component parent = comp;
			// A Frame passed in is returned as it is. Otherwise the loop climbs parents until it
			// finds a Frame or runs out at the top, giving null.
			while (!(parent instanceof Frame)) {
				parent = parent.getParent();
				if (parent == null) {
					break;
				}
			}
			return (parent != null) ? (Frame) parent : null;
		}
		return null;
	}

	public static JDialog createDialog(Frame frame, JPanel panel, String title) {
		JDialog dialog = null;
		if (frame == null) {
			// Without an owner frame the dialog is created unowned.
			dialog = new JDialog();
		} else {
			dialog = new JDialog(frame);
		}
		dialog.setTitle(title);
		// The panel goes into the content pane, whose layout is set to a BorderLayout.
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		// The dialog is returned unsized and not yet visible; the caller must size and show it.
		return dialog;
	}

}
