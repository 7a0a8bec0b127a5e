/*
 * Static helpers that read and change a JList through its DefaultListModel: adding, removing,
 * counting, fetching and selecting items. Every model operation first goes through ensureModel,
 * which returns the list's model as a DefaultListModel. Item lookup and single removal use the
 * model's equality-based search. Matching removal and selection helpers compare items through a
 * caller-supplied Comparable instead.
 */
package com.valsalia.data.export.swing;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class ListUtil extends UtilBase {
	 
	private static DefaultListModel ensureModel (JList jList) {
		// The cast requires the list to hold a DefaultListModel. The null branch installs an empty
		// one so later calls have a model to work on.
		DefaultListModel model = (DefaultListModel) jList.getModel ();
		if (model == null) {
			model = new DefaultListModel ();
			jList.setModel (model);
		}
		return model;
	}
	
	private static void appendItem (DefaultListModel model, Object obj) {
		model.addElement (obj);
	}
	
	
	public static boolean containsItem (JList jList, Object item) {
		boolean flag = false;
		DefaultListModel model = ensureModel (jList);
		// Uses the model's equals-based search; the flag is true only when at least one element
		// matches.
		if (model.contains (item)) {
			flag = true;
		}
		return flag;
	}
	
	public static int indexOfItem (JList jList, Object item) {
		DefaultListModel model = ensureModel (jList);
		// Returns -1 when no element equals the item.
		return model.indexOf (item);
	}
	
	public static void removeItem (JList jList, Object obj) {
		DefaultListModel model = ensureModel (jList);
		model.removeElement (obj);
	}
	
	/**
	 * Removes every item for which the matcher compares as equal.
	 */
	public static void removeMatching (JList jList, Comparable matcher) {
		DefaultListModel model = ensureModel (jList);
		// Walks from the end so that removing index i does not shift the indices still to be
		// checked. Example: with [a, b, a] and a matcher equal to a, index 2 is removed and then
		// index 0, leaving [b].
		for (int i = model.getSize () - 1; i>= 0; i--) {
			if (matcher.compareTo(model.get (i)) == 0) {
				model.remove (i);
			}
		}
	}

	/**
	 * Removes a set of items from the list.
	 */
	public static void removeItems (JList jList, Object[] objs) {

		DefaultListModel model = ensureModel (jList);
		for (int i=0; i < objs.length; i++) {
			// Each call removes only the first equal element, so one array entry removes one
			// duplicate.
			model.removeElement (objs[i]);
		}
	}
	
	/**
	 * Removes a set of items from the list.
	 */
	public static void removeItems (JList jList, List list) {

		DefaultListModel model = ensureModel (jList);
		for (int i = 0; i < list.size (); i++) {
			model.removeElement (list.get (i));
		}
	}
	
	/**
	 * Adds an item
	 */
	public static void addItem (JList jList, Object obj) {
		ListUtil.addItemAndSelect (jList, obj, false);
	}
	 
	public static boolean isSelectedIndex (JList jList, int index) {
		boolean flag = false;
		int[] selectedIndexs = jList.getSelectedIndices ();
		// Linear scan of the current selection; an empty selection always gives false.
		for (int i=0; i< selectedIndexs.length; i++) {
			if (selectedIndexs[i] == index) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * Adds an item and optionally selects it
	 */
	public static void addItemAndSelect (JList jList, Object obj, boolean selected) {
		DefaultListModel model = ensureModel (jList);
		model.addElement (obj);

		if (selected) {
			// After addElement the new item sits at size-1. Example: a list of 3 items grows to 4
			// and index 3 is selected.
			jList.setSelectedIndex (model.getSize () - 1);
		}
	}

	/**
	 * Adds a set of items to the list.
	 */
	public static void addItems (JList jList, String[] objs) {

		DefaultListModel model = ensureModel (jList);
		for (int i=0; i < objs.length; i++) {
			appendItem (model, objs[i]);
		}
	}
	
	
	/**
	 * Adds a set of items to the list.
	 */
	public static void addItems (JList jList, List list) {
		addItems (jList, list.iterator ());
	}
	
	/**
	 * Adds a set of items to the list.
	 */
	public static void addItems (JList jList, Object[] objs) {

		DefaultListModel model = ensureModel (jList);
		for (int i=0; i < objs.length; i++) {
			appendItem (model, objs[i]);
		}
	}
	
	/**
	 * Adds a set of items to the list.
	 */
	public static void addItems (JList jList, Iterator iterator) {

		DefaultListModel model = ensureModel (jList);
		Object o;
		while (iterator.hasNext()) {
			o = iterator.next();
			appendItem (model, o);
		}
	}

	/**
	 * Clears the list of its current items
	 */
	public static void clear (JList jList) {
		DefaultListModel model = ensureModel (jList);
		model.removeAllElements ();
	}
	
	public static int size (JList jList) {
		DefaultListModel model = ensureModel (jList);
		return model.size ();
	}
	
	public static Object getItem (JList jList, int i) {
		DefaultListModel model = ensureModel (jList);
		return model.get (i);
	}
	
	public static Object[] getItems (JList jList) {
		DefaultListModel model = ensureModel (jList);
		// Copies the elements into a new array of the current size; an empty list yields a
		// zero-length array.
		Object[] oo = new Object[model.getSize ()];
		for (int i =0; i < model.getSize (); i++) {
			oo[i] = model.getElementAt (i);
		}
		return oo;
	}
	
	public static void removeItemAt (JList jList, int i) {
		DefaultListModel model = ensureModel (jList);
		model.removeElementAt (i);
	}
}
