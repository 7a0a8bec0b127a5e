/*
 * Collects objects of a requested Java type from the Eclipse extension registry, creating one
 * object per configuration element that names a class in the given attribute. Instances of another
 * type are dropped and failures are logged per element, so a single broken contribution does not
 * stop the rest from loading.
 */
package com.syvilia.bridges.ea.core.internal.extensions;

import com.syvilia.bridges.ea.core.internal.EABridgeActivator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

public class ExtensionLoader {

	/**
	 * Sorts the loaded list in place; the list is a fresh ArrayList, so callers may modify it.
	 */
	public static <T> List<T> loadJavaExtensions(String extensionPointId, String extensionId, Class<T> extensionType, Comparator<? super T> comparator) {
		List<T> extensions = loadJavaExtensions(extensionPointId, extensionId, extensionType);
		Collections.sort(extensions, comparator);
		return extensions;
	}

	public static <T> List<T> loadJavaExtensions(String extensionPointId, String extensionId, Class<T> extensionType) {
		List<T> extensions = new ArrayList<>();
		IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();
		// With no registry available the empty list is returned and callers see only their
		// built-in defaults.
		if (extensionRegistry == null) { // headless execution
			return extensions;
		}
		IConfigurationElement[] config = extensionRegistry.getConfigurationElementsFor(extensionPointId);
		for (IConfigurationElement extension : config) {
			try {
				String attribute = extension.getAttribute(extensionId);
				// Elements without the attribute are skipped silently rather than treated as
				// errors.
				if (attribute != null) {
					Object object = extension.createExecutableExtension(extensionId);
					if (extensionType.isInstance(object)) {
						extensions.add(extensionType.cast(object));
					}
				}
			} catch (Throwable e) {
				String msg = "Failed to load extension for extension point: " + extensionPointId;
				EABridgeActivator.log(msg, IStatus.ERROR, e, false, true);
			}
		}
		return extensions;
	}

}
