package com.valsalia.swing;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * IconListCellRenderer is a ListCellRenderer for JComboBox and JList components.
 * It shows the item's text together with an icon chosen by a ListIconProvider.
 *
 * @see IconListRenderer
 * @see ListIconProvider
 * @see SelectionIconProvider
 */

public class IconListCellRenderer extends JLabel implements ListCellRenderer
{
    /**
     * When null, items are shown as text only.
     */
    ListIconProvider iconProvider = null;

    /**
     * Create a default renderer based on the image icons for the selected and unselected state
     */
    public IconListCellRenderer(ImageIcon selected, ImageIcon normal)
    {
        this(new SelectionIconProvider(selected, normal));
    }

    /**
     * Create a default renderer based on the image icon provided
     */
    public IconListCellRenderer(ImageIcon selected)
    {
        // No normal icon, so unselected items show none.
        this(selected, null);
    }

    /**
     * Create a default renderer based on the array of image icons provided
     */
    public IconListCellRenderer(ImageIcon[] icons)
    {
        // The same icons are used for the selected and unselected states.
        this(icons, icons);
    }

    /**
     * Create a default renderer based on the array of image icons provided
     */
    public IconListCellRenderer(ImageIcon[] selected, ImageIcon[] normal)
    {
        this(new IconListRenderer(normal, selected));
    }

    /**
     * Create a default renderer based on the array of strings provided
     */
    public IconListCellRenderer(String[] selected)
    {
        this(selected, selected);
    }

    /**
     * Create a default renderer based on the array of strings provided
     */
    public IconListCellRenderer(String[] selected, String[] normal)
    {
        this(new IconListRenderer(normal, selected));
    }

    /**
     * Create a default renderer based on the ListIconProvider instance provided
     */
    public IconListCellRenderer(ListIconProvider iconProvider)
    {
        setIconProvider(iconProvider);
    }

    /**
     * Sets the ListIconProvider that chooses the icon of each list or combo item
     */
    protected void setIconProvider(ListIconProvider iconProvider)
    {
        this.iconProvider = iconProvider;
    }

    /**
     * Default implementation of the method from the interface
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // Text comes from toString, so list items must be non-null.
        setText(value.toString());
        setFont(list.getFont());

        // JComboBox passes index -1 for its closed display area, and the provider is not consulted
        // there.
        if(iconProvider != null && index >= 0) {
            setIcon(iconProvider.getIcon(list, value, index, isSelected, cellHasFocus));
        }
        else {
            setIcon(null);
        }

        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setEnabled(list.isEnabled());
        // JLabel is not opaque by default. Without this the background colours set above would not
        // be painted.
        setOpaque(true);

        // One label instance serves every cell, so each property must be set again on every call.
        return this;
    }
}
