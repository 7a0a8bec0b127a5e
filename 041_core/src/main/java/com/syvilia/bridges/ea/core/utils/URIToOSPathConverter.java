package com.syvilia.bridges.ea.core.utils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.common.util.URI;

/**
 * Converts file and workspace URIs into operating system paths.
 */
public final class URIToOSPathConverter {

	private URIToOSPathConverter() {
	}

	/**
	 * @return the OS path of a file URI, or of a platform resource URI while the workspace runs;
	 *         otherwise <code>null</code>.
	 */
	public static String getFileFromURI(URI uri) {
		if (uri == null) {
			return null;
		}
		if (uri.isFile()) {
			return uri.toFileString();
		}
		if (uri.isPlatformResource() && Platform.isRunning()) {
			IResource member = ResourcesPlugin.getWorkspace().getRoot().findMember(uri.toPlatformString(true));
			if (member instanceof IFile) {
				return getFileFromIFile((IFile) member);
			}
			// not (yet) existing: resolve the location through the workspace
			IPath location = ResourcesPlugin.getWorkspace().getRoot().getLocation();
			return location == null ? null : location.append(uri.toPlatformString(true)).toOSString();
		}
		return null;
	}

	public static String getFileFromIFile(IFile file) {
		if (file == null) {
			return null;
		}
		IPath location = file.getLocation();
		return location == null ? null : location.toOSString();
	}
}
