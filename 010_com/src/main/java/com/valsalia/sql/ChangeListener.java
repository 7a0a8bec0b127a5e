/*
 * Callback given the affected SessionPool through onChange.
 */
package com.valsalia.sql;

public interface ChangeListener {
    public void onChange(SessionPool pool);
}
