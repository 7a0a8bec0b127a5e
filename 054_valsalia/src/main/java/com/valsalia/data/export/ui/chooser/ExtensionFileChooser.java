package com.valsalia.data.export.ui.chooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Asks the user for a file whose name ends with one of the given extensions, to open or to save.
 */
public class ExtensionFileChooser {
	private final String[] extensions;
	private final String description;
	private final boolean open;

	public ExtensionFileChooser(String[] extensions, String description, boolean open) {
		this.extensions = extensions;
		this.description = description;
		this.open = open;
	}

	/**
	 * The chosen file, or null when the user cancels.
	 */
	public File choose(Component parent) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileFilter() {
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}
				for (int i = 0; i < extensions.length; i++) {
					if (f.getName().toLowerCase().endsWith(extensions[i])) {
						return true;
					}
				}
				return false;
			}

			public String getDescription() {
				return description;
			}
		});
		int answer = open ? chooser.showOpenDialog(parent) : chooser.showSaveDialog(parent);
		return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
