package com.valsalia.data.export.swing;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxUtil {

	/**
	 * The combo box must use a DefaultComboBoxModel; any other model type fails this cast with
	 * ClassCastException.
	 */
	private static DefaultComboBoxModel ensureModel (JComboBox jcb) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) jcb.getModel ();
		if (model == null) {
			model = new DefaultComboBoxModel ();
			jcb.setModel (model);
		}
		return model;
	}
	
	
	private static void appendItem (DefaultComboBoxModel model, Object obj) {
		model.addElement (obj);
	}
	
	
	public static boolean containsItem (JComboBox jcb, Object item) {
		boolean flag = false;
		// A null item is reported as absent without touching the model.
		if (item == null) {
			return flag;
		}
		DefaultComboBoxModel model = ensureModel (jcb);
		int index = model.getIndexOf (item);
		if (index >= 0) {
			flag = true;
		}
		return flag;
	}
	
	
	public static void removeItem (JComboBox jcb, Object obj) {
		DefaultComboBoxModel model = ensureModel (jcb);
		model.removeElement (obj);
	}
	
	
	/**
	 * Removes every item for which the matcher compares as equal.
	 */
	public static void removeMatching (JComboBox jcb, Comparable matcher) {
		DefaultComboBoxModel model = ensureModel (jcb);
		// Walks backward so that removing index i does not shift the indices still to be visited.
		for (int i = model.getSize () - 1; i>= 0; i--) {
			// The matcher is the receiver, so its compareTo must accept every item type held in
			// the model.
			if (matcher.compareTo(model.getElementAt (i)) == 0) {
				model.removeElementAt (i);
			}
		}
	}
	
	
	/**
	 * Adds an item
	 */
	public static void addItem (JComboBox jcb, Object obj) {
		ComboBoxUtil.addItemAndSelect (jcb, obj, false);
	}
	
	/**
	 * Adds an item and optionally selects it
	 */
	public static void addItemAndSelect (JComboBox jcb, Object obj, boolean selected) {
		DefaultComboBoxModel model = ensureModel (jcb);
		model.addElement (obj);

		if (selected) {
			// The new item is last, so with 3 items before the add it selects index 3.
			jcb.setSelectedIndex (model.getSize () - 1);
		}
	}

	/**
	 * Adds a set of items to the combo box.
	 */
	public static void addItems (JComboBox jcb, Object[] objs) {

		DefaultComboBoxModel model = ensureModel (jcb);
		for (int i=0; i < objs.length; i++) {
			appendItem (model, objs[i]);
		}
	}
	
	
	/**
	 * Adds a set of items to the combo box.
	 */
	public static void addItems (JComboBox jcb, List list) {
		addItems (jcb, list.iterator ());
	}
	
	/**
	 * Adds a set of items to the combo box.
	 */
	public static void addItems (JComboBox jcb, Iterator iterator) {

		DefaultComboBoxModel model = ensureModel (jcb);
		Object o;
		while (iterator.hasNext()) {
			o = iterator.next();
			appendItem (model, o);
		}
	}

	/**
	 * Clears the combo box of its current items
	 */
	public static void clear (JComboBox jcb) {
		DefaultComboBoxModel model = ensureModel (jcb);
		model.removeAllElements ();
	}
	
	public static int size (JComboBox jcb) {
		DefaultComboBoxModel model = ensureModel (jcb);
		return model.getSize ();
	}

	/**
	 * Selects the first matching item in the combo box, or clears the selection if none matches
	 */
	public static int selectItem (JComboBox jcb, Comparable matcher) {
		int selectedIndex = -1;
		// Works through the combo box itself rather than ensureModel, so any model type is
		// accepted here.
		for (int i = 0; i < jcb.getItemCount (); i++) {
			if (matcher.compareTo (jcb.getItemAt(i)) == 0) {
				selectedIndex = i;
				jcb.setSelectedIndex (selectedIndex);
				break;
			}
		}
		// With no match, -1 clears the selection and is also returned to the caller.
		if (selectedIndex < 0) {
			jcb.setSelectedIndex (-1);
		}
		return selectedIndex;
	}
}
