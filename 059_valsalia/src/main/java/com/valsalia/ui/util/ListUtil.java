package com.valsalia.ui.util;

import java.util.Collection;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * Edits the DefaultListModel of a JList.
 */
public class ListUtil {

    private static DefaultListModel model(JList list) {
        return (DefaultListModel) list.getModel();
    }

    public static void clear(JList list) {
        model(list).clear();
    }

    public static void addElement(JList list, Object value) {
        model(list).addElement(value);
    }

    public static void addAll(JList list, Collection values) {
        for (Iterator i = values.iterator(); i.hasNext();) addElement(list, i.next());
    }

    public static void addElements(JList list, Iterator values) {
        while (values.hasNext()) addElement(list, values.next());
    }

    public static void addElements(JList list, Collection values) {
        addAll(list, values);
    }

    public static void addElements(JList list, Object[] values) {
        for (int i = 0; i < values.length; i++) addElement(list, values[i]);
    }

    /** Replaces the list's elements. */
    public static void setElements(JList list, Collection values) {
        clear(list);
        addAll(list, values);
    }

    public static boolean contains(JList list, Object value) {
        return model(list).contains(value);
    }

    public static int indexOf(JList list, Object value) {
        return model(list).indexOf(value);
    }

    public static int getSize(JList list) {
        return list.getModel().getSize();
    }

    public static Object getElementAt(JList list, int index) {
        return list.getModel().getElementAt(index);
    }

    public static boolean isSelectedIndex(JList list, int index) {
        return list.isSelectedIndex(index);
    }

    public static boolean removeElement(JList list, Object value) {
        return model(list).removeElement(value);
    }

    public static void removeElementAt(JList list, int index) {
        model(list).removeElementAt(index);
    }

    /** Removes every element equal to value. */
    public static void removeMatching(JList list, Object value) {
        while (model(list).removeElement(value)) {
        }
    }

    /** Removes every element for which the matcher answers 0. */
    public static void removeMatching(JList list, Comparable matcher) {
        DefaultListModel m = model(list);
        for (int i = m.getSize() - 1; i >= 0; i--) {
            if (matcher.compareTo(m.getElementAt(i)) == 0) m.removeElementAt(i);
        }
    }
}
