package com.syvilia.bridges.ea.core.internal.utils;

import com.syvilia.bridges.ea.core.utils.JoinStr;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.util.URI;

/**
 * Creates problem markers on the workspace files of EA models.
 */
public final class EAMarkerHelper {

	public static final EAMarkerHelper INSTANCE = new EAMarkerHelper();

	/** Marker attribute holding the name of the feature that failed */
	public static final String FEATURE = "feature";

	/** Marker attribute holding the quick fixes, one a line */
	public static final String QUICK_FIXES = "quickFixes";

	private EAMarkerHelper() {
	}

	/**
	 * Adds a marker to the workspace file of the platform resource URI; other URIs get none.
	 * 
	 * @return the marker, or <code>null</code>
	 */
	public IMarker addMarker(URI uri, String markerType, String message, int severity, int priority, String feature, String location,
			String sourceId, List<String> quickFixes) {
		if (uri == null || !uri.isPlatformResource()) {
			return null;
		}
		IResource file = ResourcesPlugin.getWorkspace().getRoot().findMember(uri.toPlatformString(true));
		if (file == null || !file.exists()) {
			return null;
		}
		try {
			IMarker marker = file.createMarker(markerType);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.SEVERITY, severity);
			marker.setAttribute(IMarker.PRIORITY, priority);
			marker.setAttribute(IMarker.LOCATION, location);
			marker.setAttribute(IMarker.SOURCE_ID, sourceId);
			marker.setAttribute(FEATURE, feature);
			marker.setAttribute(QUICK_FIXES, quickFixes == null ? null : JoinStr.join("\n", quickFixes));
			return marker;
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
	}
}
