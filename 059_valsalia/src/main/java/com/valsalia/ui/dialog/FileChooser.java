package com.valsalia.ui.dialog;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Lets the user pick several files with the given extensions.
 */
public class FileChooser {

    private final String[] extensions;

    private final String description;

    public FileChooser(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    /** The chosen files, or null when the user cancels. */
    public File[] chooseFiles(Component parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) return true;
                String name = f.getName().toLowerCase();
                for (int i = 0; i < extensions.length; i++) {
                    if (name.endsWith(extensions[i])) return true;
                }
                return false;
            }

            public String getDescription() {
                return description;
            }
        });
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) return null;
        return chooser.getSelectedFiles();
    }
}
