/*
 * ItemBase that holds a single arbitrary object in its value field.
 */
package com.valsalia.sql;

import com.valsalia.global.ItemBase;

class ValueWrapper extends ItemBase {
    Object value;

    ValueWrapper(Object obj) {
        value = obj;
    }
}
