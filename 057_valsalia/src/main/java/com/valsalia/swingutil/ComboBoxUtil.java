/*
 * Static helpers that edit a JComboBox through its DefaultComboBoxModel: adding, removing,
 * counting, testing membership and selecting by comparison. Every helper reaches the model through
 * getOrCreateModel. Matching helpers take a Comparable and treat a compareTo result of 0 as a
 * match.
 */
package com.valsalia.swingutil;

import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ComboBoxUtil
{
  /**
   * The box's model must be a DefaultComboBoxModel, otherwise the cast throws ClassCastException;
   * a new empty model is installed only when getModel returns null.
   */
  private static DefaultComboBoxModel getOrCreateModel(JComboBox box)
  {
    DefaultComboBoxModel model = (DefaultComboBoxModel) box.getModel();
    if (model == null)
    {
      model = new DefaultComboBoxModel();
      box.setModel(model);
    }
    return model;
  }

  private static void appendItem(DefaultComboBoxModel model, Object item)
  {
    model.addElement(item);
  }

  public static boolean contains(JComboBox box, Object item)
  {
    // getIndexOf compares with equals and yields -1 when the item is absent.
    if (getOrCreateModel(box).getIndexOf(item) >= 0)
    {
      return true;
    }
    return false;
  }

  public static void removeItem(JComboBox box, Object item)
  {
    getOrCreateModel(box).removeElement(item);
  }

  public static void removeMatching(JComboBox box, Comparable comparable)
  {
    DefaultComboBoxModel model = getOrCreateModel(box);
    // Walks backwards so removing index a does not shift the indexes still to visit; for example,
    // with size 3 and matches at 1 and 2, index 2 is removed first and then index 1.
    for (int a = model.getSize() - 1; a >= 0; a--)
    {
      // The Comparable is the receiver and each element is the argument, so its compareTo must
      // accept whatever types the model holds.
      if (comparable.compareTo(model.getElementAt(a)) == 0)
      {
        model.removeElementAt(a);
      }
    }

  }

  public static void addItem(JComboBox box, Object item)
  {
    addItemSelect(box, item, false);
  }

  public static void addItemSelect(JComboBox box, Object item
                                   , boolean selectIndex)
  {
    DefaultComboBoxModel model = getOrCreateModel(box);
    model.addElement(item);
    if (selectIndex)
    {
      // After the append the new item sits at index size-1, so that index selects it.
      box.setSelectedIndex(model.getSize()-1);
    }
  }

  public static void addItems(JComboBox box, Object[] items)
  {
    DefaultComboBoxModel model = getOrCreateModel(box);
    for (int i = 0; i < items.length; i++)
    {
      appendItem(model, items[i]);
    }
  }

  public static void addItems(JComboBox box, List list)
  {
    addItems(box, list.iterator());
  }

  public static void addItems(JComboBox box, Iterator iterator)
  {
    DefaultComboBoxModel model = getOrCreateModel(box);
    while (iterator.hasNext())
    {
      appendItem(model, iterator.next());
    }
  }

  public static void removeAllItems(JComboBox box)
  {
    getOrCreateModel(box).removeAllElements();
  }

  public static int getItemCount(JComboBox box)
  {
    return getOrCreateModel(box).getSize();
  }

  /**
   * Selects the first match and returns its index; with no match the selection is cleared with -1
   * and -1 is returned.
   */
  public static int selectItem(JComboBox box, Comparable comparable)
  {
    for (int a = 0; a < box.getItemCount(); a++)
    {
      if (comparable.compareTo(box.getItemAt(a)) == 0)
      {
        box.setSelectedIndex(a);
        return a;
      }
    }
    box.setSelectedIndex( -1);
    return -1;
  }
}
