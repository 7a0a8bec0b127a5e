/*
 * Statement of type 75 whose target is a new list holding the first element of each Object[] row
 * in list, in the same order.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class FirstColumnSupplier extends SqlStatement {
  protected ObjectArrayList list;

  @Override
  final protected Object getTarget() {

    ObjectArrayList returnob = new ObjectArrayList();
    for (int i = 0; i < list.getSize(); i++) {
      returnob.add( ( (Object[]) list.getElement(i))[0]);
    }

    return returnob;
  }

  protected FirstColumnSupplier(ObjectArrayList listv) {
    this.type = 75;
    list = listv;
  }

}
