package com.valsalia.data.export.ui.util;

import java.util.Iterator;
import java.util.List;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Fills the wizard's combo boxes.
 */
public final class CatalogComboLoader {

    private CatalogComboLoader() {
    }

    public static void addItem(JComboBox combo, Object item) {
        combo.addItem(item);
    }

    /**
     * Puts the item first, selecting it when asked.
     */
    public static void insertItem(JComboBox combo, Object item, boolean select) {
        combo.insertItemAt(item, 0);
        if (select) {
            combo.setSelectedItem(item);
        }
    }

    /**
     * The combo then lists exactly the items.
     */
    public static void fillCombo(JComboBox combo, List items) {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            model.addElement(i.next());
        }
        combo.setModel(model);
    }

    public static boolean contains(JComboBox combo, Object item) {
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (item == null ? combo.getItemAt(i) == null : item.equals(combo.getItemAt(i))) {
                return true;
            }
        }
        return false;
    }
}
