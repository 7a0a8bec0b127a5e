/*
 * Base for static helper classes: its constructor always throws, and it shares one default
 * Toolkit.
 */
package com.valsalia.swingutil;

import java.awt.Toolkit;

class UtilBase
{

  private static UnsupportedOperationException instantiationError=
      new UnsupportedOperationException(
      "You should not create a Instance of this Class");
  protected static Toolkit toolkit = Toolkit.getDefaultToolkit();

  UtilBase()
  {
    throw instantiationError;
  }

}
