/*
 * Multi-selection open dialog that can restrict the listing by filename suffix. It remembers the
 * directory of the last approved choice in a static field shared by all instances. chooseFiles
 * shows the dialog and returns the chosen files, or null when the user does not approve.
 */
package com.valsalia.dialogs;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class FileChooser
    extends JFileChooser
{
  /**
   * Shared by every FileChooser; it is updated only after an approved selection, so cancelling
   * leaves it as it was.
   */
  private static File lastDirectory = null;

  public FileChooser()
  {
    if (lastDirectory != null)
    {
      this.setCurrentDirectory(lastDirectory);
    }
    this.setMultiSelectionEnabled(true);
  }

  public FileChooser(String extension, String description)
  {
    this(new String[]
         {
         extension}
         , description);
  }

  public FileChooser(String[] extensions, String description)
  {
    this();
    this.addFileFilter(extensions, description);
  }

  public void addFileFilter(String[] extensions, String description)
  {
    this.addChoosableFileFilter(new ExtensionFileFilter(extensions, description));
  }

  public File[] chooseFiles(Component parent)
  {
    // Cancel or an error returns null, not an empty array.
    if (this.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
    {
      lastDirectory = this.getCurrentDirectory();
      File[] files = this.getSelectedFiles();
      // If the multi-selection result is empty, falls back to the single selected file.
      if (files.length == 0)
      {
        return new File[]
            {
            this.getSelectedFile()};
      }
      else
      {
        return files;
      }
    }
    return null;
  }

  class ExtensionFileFilter
      extends FileFilter
  {

    String[] extensions = null;
    private String description;

    ExtensionFileFilter(String extension, String description)
    {
      this(new String[]
           {
           extension}
           , description);
    }

    ExtensionFileFilter(String[] extensions, String description)
    {
      this.extensions = extensions;
      this.description = description;
    }

    public String getDescription()
    {
      return this.description;
    }

    /*
     * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
     */
    public boolean accept(File f)
    {
      // Directories always pass the filter so the user can still navigate into them.
      if (f.isDirectory())
      {
        return true;
      }
      // Hidden files are rejected even when their name ends with one of the extensions.
      if (f.isHidden())
      {
        return false;
      }

      String path = f.getPath();
      int i = 0;

      // The comparison is literal and case-sensitive: "txt" matches both "a.txt" and "a.mytxt",
      // while ".TXT" does not match "a.txt".
      for (; i < this.extensions.length; i++)
      {
        // Matches an extension only at the end of the full path.
        if (path.endsWith(this.extensions[i]))
        {
          return true;
        }
      }
      // without any extension every file is accepted
      return this.extensions.length == 0;
    }
  }
}
