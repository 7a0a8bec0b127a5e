/*
 * Levels of a UID; each value is written right after the version digits.
 */
package com.ellerel.uid;

public enum UIDLevel
{
  STUDY(1),
  SERIES(2),
  IMAGE(3);

  private UIDLevel(int value)
  {
    this.value = value;
  }

  final int value;
}
