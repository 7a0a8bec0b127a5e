/*
 * Supplies list-cell icons by position, taking them from one array for selected cells and another
 * for unselected cells. Constructors take either icon arrays or resource paths loaded through
 * IconLoader; the one-array forms use the same array for both states.
 */
package com.valsalia.swing;

import javax.swing.ImageIcon;
import javax.swing.JList;

class IconListRenderer implements ListIconProvider {

  ImageIcon[] unselectedIcons = null;
  ImageIcon[] selectedIcons = null;

  public IconListRenderer(ImageIcon[] icons){
    unselectedIcons = icons;
    selectedIcons = unselectedIcons;

  }
  public IconListRenderer(ImageIcon[] unselectedIcons, ImageIcon[] selectedIcons){
    this.unselectedIcons = unselectedIcons;
    this.selectedIcons = selectedIcons;
  }
  public IconListRenderer(String[] icons){
    unselectedIcons = loadIcons(icons);
    selectedIcons = unselectedIcons;
  }
  /**
   * A null path array gives a null array. Otherwise each path is loaded in turn, and a path that
   * fails to load leaves a null entry.
   */
  private ImageIcon[] loadIcons(String[] icons) {
    if(icons == null)
      return null;
    ImageIcon[] ret = new ImageIcon[icons.length];
    for (int i = 0; i < icons.length; i++) {
      ret[i] = IconLoader.loadIcon(icons[i]);
    }
    return ret;
  }
  public IconListRenderer(String[] unselectedIcons, String[] selectedIcons){
    this.unselectedIcons = loadIcons(unselectedIcons);
    this.selectedIcons = loadIcons(selectedIcons);
  }
  /**
   * An index at or past the end of the chosen array yields null, so rows beyond the array show no
   * icon.
   */
  public ImageIcon getIcon(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    if(isSelected){
      if(selectedIcons.length>index)
        return selectedIcons[index];
      else
        return null;
    }
    else{
      if(unselectedIcons.length>index)
        return unselectedIcons[index];
      else
        return null;

    }
  }

}
