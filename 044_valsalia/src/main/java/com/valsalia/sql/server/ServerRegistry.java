package com.valsalia.sql.server;

import com.valsalia.sql.common.NamedElement;

/**
 * A registry of the services a server offers, looked up by name.
 */
public interface ServerRegistry {

   int size();

   NamedElement getConnectionByName(String name);
}
