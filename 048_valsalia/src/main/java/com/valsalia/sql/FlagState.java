/*
 * Serializable pair of an int and a boolean. The custom writeObject and readObject handle exactly
 * these two fields, always int first and then boolean, so the two methods must keep the same
 * order.
 */
package com.valsalia.sql;

class FlagState implements java.io.Serializable {

  int value;
  boolean flag;

  FlagState(int value, boolean checkFlag) {
    this.value = value;
    this.flag = checkFlag;
  }

  private void writeObject(java.io.ObjectOutputStream s) throws
      java.io.IOException {
    s.writeInt(value);
    s.writeBoolean(flag);
  }

  private void readObject(java.io.ObjectInputStream s)
      throws java.io.IOException,
      ClassNotFoundException {
    value = s.readInt();
    flag = s.readBoolean();
  }

}
