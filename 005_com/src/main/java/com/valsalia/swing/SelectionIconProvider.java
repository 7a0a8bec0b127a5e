package com.valsalia.swing;

import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * Class SelectionIconProvider defines a simple ListIconProvider implementation based on the selection or unselection of the list item.
 */
 class SelectionIconProvider implements ListIconProvider {
    ImageIcon selectedIcon = null;
    ImageIcon normalIcon = null;

    public SelectionIconProvider(ImageIcon selectedIcon, ImageIcon normalIcon){
        this.selectedIcon = selectedIcon;
        this.normalIcon = normalIcon;
    }

    public SelectionIconProvider(ImageIcon selectedIcon){
        // Only selected items get an icon.
        this(selectedIcon, null);
    }

    public ImageIcon getIcon(JList list, Object object, int i, boolean isSelected, boolean cellHasFocus){
        // Only the selection state is used. Either icon may be null, in which case that state
        // shows no icon.
        return isSelected ? selectedIcon: normalIcon;
    }
}
