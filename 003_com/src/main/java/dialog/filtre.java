package dialog;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File chooser filter on one extension, given with its dot (".svg"). */
public class filtre extends FileFilter {
	private final String description;
	private final String extension;

	public filtre(String description, String extension) {
		this.description = description;
		this.extension = extension.toLowerCase();
	}

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
