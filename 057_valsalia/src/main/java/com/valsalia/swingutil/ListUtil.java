/*
 * Static helpers that edit a JList through its DefaultListModel: adding, removing by value, by
 * index or by comparison, lookups, and a check of whether an index is selected. Every helper
 * reaches the model through getOrCreateModel, and the Comparable-based removal treats compareTo ==
 * 0 as a match.
 */
package com.valsalia.swingutil;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

public class ListUtil
    extends UtilBase
{

  /**
   * The list's model must be a DefaultListModel, otherwise the cast throws ClassCastException; a
   * new empty model is installed only when getModel returns null.
   */
  private static DefaultListModel getOrCreateModel(JList list)
  {
    DefaultListModel model = (DefaultListModel) list.getModel();
    if (model == null)
    {
      model = new DefaultListModel();
      list.setModel(model);
    }
    return model;
  }

  private static void appendItem(DefaultListModel model, Object item)
  {
    model.addElement(item);
  }

  public static boolean contains(JList list, Object item)
  {
    if (getOrCreateModel(list).contains(item))
    {
      return true;
    }
    return false;
  }

  public static int indexOf(JList list, Object item)
  {
    // Uses equals and returns -1 when the item is absent.
    return getOrCreateModel(list).indexOf(item);
  }

  public static void removeItem(JList list, Object item)
  {
    getOrCreateModel(list).removeElement(item);
  }

  public static void removeMatching(JList list, Comparable comparable)
  {
    DefaultListModel model = getOrCreateModel(list);
    // Walks backwards so a removal does not shift the indexes still to check.
    for (int a = model.getSize() - 1; a >= 0; a--)
    {
      // The Comparable is the receiver and each element is the argument.
      if (comparable.compareTo(model.get(a)) == 0)
      {
        model.remove(a);
      }
    }
  }

  /**
   * Each removeElement call drops only the first equal element; for example, [a, a, b] with items
   * [a] becomes [a, b].
   */
  public static void removeItems(JList list, Object[] items)
  {
    DefaultListModel model = getOrCreateModel(list);
    for (int i = 0; i < items.length; i++)
    {
      model.removeElement(items[i]);
    }
  }

  public static void removeItems(JList list, List items)
  {
    DefaultListModel model = getOrCreateModel(list);
    for (int a = 0; a < items.size(); a++)
    {
      model.removeElement(items.get(a));
    }
  }

  public static void addItem(JList list, Object item)
  {
    addItemSelect(list, item, false);
  }

  /**
   * Linear scan of the selected indices; -1 or any index outside the list simply yields false.
   */
  public static boolean isIndexSelected(JList list, int index)
  {
    int[] indices = list.getSelectedIndices();
    for (int j = 0; j < indices.length; j++)
    {
      if (indices[j] == index)
      {
        return true;
      }
    }
    return false;
  }

  public static void addItemSelect(JList list, Object item, boolean selectIndex)
  {
    DefaultListModel model = getOrCreateModel(list);
    model.addElement(item);
    if (selectIndex)
    {
        int index=model.getSize()-1;
        // Replaces any existing selection with the newly appended last item.
        list.setSelectedIndex(index);
    }
  }

  public static void addItems(JList list, String[] items)
  {
    DefaultListModel model = getOrCreateModel(list);
    for (int i = 0; i < items.length; i++)
    {
      appendItem(model, items[i]);
    }
  }

  public static void addItems(JList list, List items)
  {
    addItems(list, items.iterator());
  }

  public static void addItems(JList list, Object[] items)
  {
    DefaultListModel model = getOrCreateModel(list);
    for (int i = 0; i < items.length; i++)
    {
      appendItem(model, items[i]);
    }
  }

  public static void addItems(JList list, Iterator iterator)
  {
    DefaultListModel model = getOrCreateModel(list);
    while (iterator.hasNext())
    {
      appendItem(model, iterator.next());
    }
  }

  public static void removeAllItems(JList list)
  {
    getOrCreateModel(list).removeAllElements();
  }

  public static int getSize(JList list)
  {
    return getOrCreateModel(list).size();
  }

  /**
   * DefaultListModel.get throws ArrayIndexOutOfBoundsException for an index outside 0..size-1.
   */
  public static Object getItem(JList list, int i)
  {
    return getOrCreateModel(list).get(i);
  }

  /**
   * Throws for an out-of-range index, like getItem.
   */
  public static void removeItemAt(JList list, int index)
  {
    getOrCreateModel(list).removeElementAt(index);
  }
}
