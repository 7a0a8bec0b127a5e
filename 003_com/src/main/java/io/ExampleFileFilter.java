package io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Classe permettant de selectionner une extension de fichier dans la boite de
 * selection de fichier
 * */
public class ExampleFileFilter extends FileFilter {

	// Extensions autorisees
	private String[] extension;
	private String description;

	public ExampleFileFilter(String[] exten, String desc) {
		this.extension = exten;
		this.description = desc;
	}

	// Recherche une extension identique
	private boolean memeExtension(String ext) {
		boolean trouve = false;
		for (int i = 0; i < extension.length; i++) {
			if (ext.equals(extension[i])) {
				trouve = true;
			}
		}
		return trouve;
	}

	public boolean accept(File f) {
		// Directories are always accepted so the chooser can still navigate.
		if (f.isDirectory()) {
			return true;
		}
		String extensions = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');
		// i > 0 rejects names starting with a dot, and a trailing dot leaves no extension. For
		// example, "Blason.SVG" gives "svg".
		if (i > 0 && i < s.length() - 1) {
			extensions = s.substring(i + 1).toLowerCase();
		}
		if (extensions != null) {
			if (memeExtension(extensions)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	public String getDescription() {
		return description;
	}
}
