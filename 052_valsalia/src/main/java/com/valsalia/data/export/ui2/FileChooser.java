/*
 * Extends JFileChooser with suffix-based file filters. A static field, shared by all instances,
 * remembers the directory of the last approved open or save, so each new chooser starts there.
 * chooseFiles and chooseSaveFile return null when the user cancels.
 */
package com.valsalia.data.export.ui2;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileChooser extends JFileChooser {
	/**
	 * Matches an extension only at the end of the path.
	 */
	static class ExtensionFilter extends FileFilter {
		/**
		 * Matching is a plain string suffix test on the full path, so "xml" also matches
		 * "a.fooxml". Passing ".xml" requires the dot.
		 */
		String[] extensions = null;

		private String description;
		private final FileChooser owner;

		ExtensionFilter(FileChooser fileChooser, String extension,
				String description) {
			this(fileChooser, new String[] { extension }, description);
		}

		ExtensionFilter(FileChooser fileChooser, String[] extensions,
				String description) {
			owner = fileChooser;
			this.extensions = extensions;
			this.description = description;
		}

		public String getDescription() {
			return description;
		}

		public boolean accept(File f) {
			// Directories always pass so the user can move between folders. Hidden files are
			// rejected before any suffix test.
			if (f.isDirectory()) {
				return true;
			}

			if (f.isHidden()) {
				return false;
			}

			String fileName = f.getPath();
			for (int i = 0; i < extensions.length; i++) {
				if (fileName.endsWith(extensions[i])) {
					return true;
				}
			}

			// With no extensions given every file is accepted.
			return extensions.length == 0;
		}
	}

	/**
	 * Updated only after an approved dialog, and shared by every chooser in the JVM.
	 */
	private static File lastDirectory = null;

	public FileChooser() {
		if (lastDirectory != null) {
			setCurrentDirectory(lastDirectory);
		}

		setMultiSelectionEnabled(true);
	}

	public FileChooser(String extension, String description) {
		this(new String[] { extension }, description);
	}

	public FileChooser(String[] extensions, String description) {
		this(extensions, description, true);
	}

	public FileChooser(String[] extensions, String description,
			boolean multiSelection) {
		// this() first applies lastDirectory and turns multi-selection on; the argument then
		// overrides that setting.
		this();
		setMultiSelectionEnabled(multiSelection);
		addExtensionFilter(extensions, description);
	}

	public void addExtensionFilter(String[] extensions, String description) {
		ExtensionFilter filter = new ExtensionFilter(this, extensions,
				description);
		addChoosableFileFilter(filter);
	}

	public File[] chooseFiles(Component owner) {
		if (showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
			lastDirectory = getCurrentDirectory();
			File[] selected = getSelectedFiles();
			// An empty multi-selection result falls back to the single selected file, wrapped in a
			// one-element array.
			if (selected.length == 0) {
				return new File[] { getSelectedFile() };
			} else {
				return selected;
			}
		} else {
			return null;
		}
	}

	public File chooseSaveFile(Component owner) {
		if (showSaveDialog(owner) == APPROVE_OPTION) {
			lastDirectory = getCurrentDirectory();
			return getSelectedFile();
		} else {
			return null;
		}
	}
}
