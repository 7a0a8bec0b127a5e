/*
 * Changes a JFrame's window state through the shared toolkit, checking support first; maximize
 * falls back to screen size, while minimize does nothing if iconifying is unsupported.
 */
package com.valsalia.swingutil;

import javax.swing.JFrame;

public class FrameUtil
    extends UtilBase
{
  public static void maximize(JFrame frame)
  {
    if (toolkit.isFrameStateSupported(JFrame.MAXIMIZED_BOTH))
    {
      frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
    }
    else
    {
      frame.setSize(toolkit.getScreenSize());
    }
  }

  public static void minimize(JFrame frame)
  {
    if (toolkit.isFrameStateSupported(JFrame.ICONIFIED))
    {
      frame.setExtendedState(JFrame.ICONIFIED);
    }
  }
}
