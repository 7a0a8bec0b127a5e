package com.valsalia.data.export.ui.dialog;

import java.awt.Component;
import java.io.File;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * An open dialog for files with the given extensions.
 */
public class FileChooser {

    private final String[] extensions;
    private final String description;
    private final boolean multiple;

    public FileChooser(String[] extensions, String description, boolean multiple) {
        this.extensions = extensions;
        this.description = description;
        this.multiple = multiple;
    }

    /**
     * The chosen files, or null when the dialog is cancelled.
     */
    public File[] chooseFiles(Component parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(multiple);
        chooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }
                String name = f.getName().toLowerCase();
                for (int i = 0; i < extensions.length; i++) {
                    if (name.endsWith(extensions[i].toLowerCase())) {
                        return true;
                    }
                }
                return false;
            }

            public String getDescription() {
                return description;
            }
        });
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return multiple ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
    }
}
