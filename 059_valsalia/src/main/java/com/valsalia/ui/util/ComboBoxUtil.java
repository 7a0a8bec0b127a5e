package com.valsalia.ui.util;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComboBox;

/**
 * Fills combo boxes.
 */
public class ComboBoxUtil {

    /** Adds the item, and selects it when select is true. */
    public static void addItem(JComboBox combo, Object item, boolean select) {
        combo.addItem(item);
        if (select) combo.setSelectedItem(item);
    }

    public static void appendItem(JComboBox combo, Object item) {
        combo.addItem(item);
    }

    /** Replaces the combo's items. */
    public static void setItems(JComboBox combo, Collection items) {
        combo.removeAllItems();
        for (Iterator i = items.iterator(); i.hasNext();) combo.addItem(i.next());
    }
}
