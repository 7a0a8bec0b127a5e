/*
 * Callback that receives a server event code and the element it concerns.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.NamedElement;

interface ServerEventHandler {
    void onEvent(int event, NamedElement object);

}
