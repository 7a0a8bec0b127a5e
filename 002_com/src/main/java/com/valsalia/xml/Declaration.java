package com.valsalia.xml;

/**
 * Declares decoding over a char array range and a per-int character width.
 */
public interface Declaration
{
  public abstract int decode(char ac[],
                             int i,
                             int j) throws XmlException;
  public abstract int charWidth(int i);
}
