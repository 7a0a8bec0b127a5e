/*
 * Helpers for internal frames: activating one, keeping a window-menu entry for it, and tracking
 * open frames in a caller-owned map. Listeners remove both the menu entry and the map entry when
 * the frame closes.
 */
package com.valsalia.swingutil;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class InternalFrameUtil
    extends UtilBase
{
  /**
   * A null frame is ignored. Any exception from setSelected, such as a vetoed selection, is
   * swallowed, so the frame simply stays unselected.
   */
  public static void activate(JInternalFrame frame)
  {
    if (frame == null)
    {
      return;
    }
    try
    {
      frame.setSelected(true);
    }
    catch (Exception e)
    {
    }
  }

  public static void addToWindowMenu(final JInternalFrame frame,
                                     final JMenu windowsMenu)
  {
    final JMenuItem menuItem = new JMenuItem();
    // The title is read once, so later title changes are not shown in the menu.
    menuItem.setText(frame.getTitle());
    menuItem.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        activate(frame);
      }
    });
    windowsMenu.add(menuItem);
    frame.addInternalFrameListener(new InternalFrameAdapter()
    {
      public void internalFrameClosed(InternalFrameEvent event)
      {
        windowsMenu.remove(menuItem);
      }
    });
  }

  /**
   * Returns whatever was stored under key before, or null. When replace is false and a frame is
   * already stored, the new frame is neither stored nor given a listener.
   */
  public static Object registerFrame(final HashMap frames, final Object key,
                                     final JInternalFrame frame,
                                     boolean replace)
  {
    if (key == null)
    {
      return null;
    }
    Object f;
    f = frames.get(key);

    if (replace || f == null)
    {
      frame.addInternalFrameListener(new InternalFrameAdapter()
      {
        public void internalFrameClosed(InternalFrameEvent event)
        {
          // Removes the entry only while the map still holds this frame, so closing a frame that
          // was replaced does not drop its successor.
          if (frames.get(key) == frame)
          {
            frames.remove(key);
          }
        }
      });
      frames.put(key, frame);
    }
    return f;
  }
}
