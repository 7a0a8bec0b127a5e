/*
 * A URLClassLoader that grants every class it defines AllPermission, whatever its code source. The
 * collection is made read-only before it is returned. ClassUtils creates it for jar files.
 */
package com.valsalia.data.export.util;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;

final class PermissionClassLoader extends URLClassLoader {
	protected PermissionClassLoader(URL[] urls) {
		super(urls);
	}

	protected PermissionCollection getPermissions(CodeSource codesource) {
		Permissions permissions = new Permissions();
		permissions.add(new AllPermission());

		// Marked read-only so the granted set cannot be added to later.
		permissions.setReadOnly();
		return permissions;
	}
}
