package com.valsalia.data.export.ui.util;

import java.util.Iterator;
import java.util.List;
import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Changes the items of the wizard's lists, whose models are DefaultListModels.
 */
public final class ListModelHelper {

    private ListModelHelper() {
    }

    private static DefaultListModel model(JList list) {
        return (DefaultListModel) list.getModel();
    }

    public static void addItem(JList list, Object item) {
        model(list).addElement(item);
    }

    public static void addElements(JList list, List items) {
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            model(list).addElement(i.next());
        }
    }

    public static void addElementArray(JList list, Object[] items) {
        for (int i = 0; i < items.length; i++) {
            model(list).addElement(items[i]);
        }
    }

    public static void removeItem(JList list, Object item) {
        model(list).removeElement(item);
    }

    /**
     * Removes the items the predicate answers 0 for.
     */
    public static void removeMatching(JList list, Comparable predicate) {
        DefaultListModel model = model(list);
        for (int i = model.getSize() - 1; i >= 0; i--) {
            if (predicate.compareTo(model.getElementAt(i)) == 0) {
                model.removeElementAt(i);
            }
        }
    }

    public static boolean contains(JList list, Object item) {
        return model(list).contains(item);
    }

    public static void clear(JList list) {
        model(list).clear();
    }

    public static int getSize(JList list) {
        return list.getModel().getSize();
    }

    public static Object getElementAt(JList list, int index) {
        return list.getModel().getElementAt(index);
    }

    public static Object[] getAllElements(JList list) {
        return model(list).toArray();
    }
}
