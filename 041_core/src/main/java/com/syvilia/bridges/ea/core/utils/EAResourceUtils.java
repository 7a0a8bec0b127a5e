package com.syvilia.bridges.ea.core.utils;

import com.syvilia.bridges.ea.core.EAModelError;
import com.syvilia.bridges.ea.core.EAResource;
import com.syvilia.bridges.ea.core.internal.EABridgeActivator;
import com.syvilia.bridges.ea.core.internal.adapters.EAAdapter;
import com.syvilia.bridges.ea.core.internal.adapters.EAAdapterImpl;
import com.syvilia.bridges.ea.core.internal.adapters.EAResourceAdapter;
import com.syvilia.bridges.ea.core.internal.extensions.EAExtensionManager;
import com.syvilia.bridges.ea.core.internal.factories.IEAContentFactory;
import com.syvilia.bridges.ea.core.internal.resource.EAResourceImpl;
import com.syvilia.bridges.ea.core.internal.utils.EAFactoryContext;
import com.syvilia.bridges.ea.core.internal.utils.EAObjectType;
import com.syvilia.bridges.ea.core.internal.utils.ReflectionUtil;
import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.interop.enterprise.architect.EAConnectionString;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.EcoreFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Offers utility methods to deal with EAResources.
 *
 */
public class EAResourceUtils {

	/**
	 * Loads an EAResource for the given file in a new resource set. If the
	 * file does not exist, an exception will be thrown. If the loaded resource
	 * is not an EAResource, <code>null</code> will be returned.
	 * 
	 * @param file
	 *            The EA file to open
	 * @param readOnly
	 *            Whether the resource shall be opened read-only.
	 * @param monitor
	 *            The monitor to update. May be <code>null</code>. It is only
	 *            used while loading the resource.
	 * @return The loaded EA resource, <code>null</code> if the loaded resource
	 *         is not an EAResource
	 * @throws FileNotFoundException
	 *             If the file does not exist
	 */
	public static EAResource loadEAResourceSilent(IFile file, boolean readOnly, IProgressMonitor monitor)
			throws FileNotFoundException {
		if (file == null) {
			throw new IllegalArgumentException("File must not be null");
		}

		// The workspace path is encoded into a platform resource URI, e.g. "/proj/a.eap" becomes
		// "platform:/resource/proj/a.eap".
		URI uri = URI.createPlatformResourceURI(file.getFullPath().toString(), true);
		return loadEAResourceSilent(uri, readOnly, monitor);
	}

	/**
	 * Loads an EAResource for the given URI in a new resource set. If the file
	 * does not exist, an exception will be thrown. If the URI does not have an
	 * EA file extension, an {@link IllegalArgumentException} will be thrown.
	 * If the loaded resource is not an EAResource, <code>null</code> will be
	 * returned.
	 * 
	 * @param uri
	 *            The URI to the EA file
	 * @param readOnly
	 *            Whether the resource shall be opened read-only.
	 * @param monitor
	 *            The monitor to update. May be <code>null</code>. It is only
	 *            used while loading the resource.
	 * @return The loaded EA resource, <code>null</code> if the loaded resource
	 *         is not an EAResource
	 * @throws FileNotFoundException
	 *             If the file does not exist
	 */
	public static EAResource loadEAResourceSilent(URI uri, boolean readOnly, IProgressMonitor monitor)
			throws FileNotFoundException {
		if (uri == null) {
			throw new IllegalArgumentException("URI must not be null");
		}

		// The existence check runs before the extension check, so a missing file reports
		// FileNotFoundException even when its extension is wrong.
		if (!URIConverter.INSTANCE.exists(uri, null)) {
			throw new FileNotFoundException(uri.toString());
		}

		if (!isEaUri(uri)) {
			throw new IllegalArgumentException("File extension must be 'eap': " + uri);
		}

		ResourceSetImpl rs = new ResourceSetImpl();
		rs.getLoadOptions().put("OPTION_READONLY", readOnly);
		// Both reporting options are off, so load problems are neither turned into markers nor
		// written to the error log.
		rs.getLoadOptions().put("OPTION_REPORT_AS_RESOURCE_MARKERS", false);
		rs.getLoadOptions().put("OPTION_REPORT_TO_ERROR_LOG", false);
		rs.getLoadOptions().put("PROGRESS_MONITOR", monitor);
		rs.getLoadOptions().put("SKIP_SPHINX_INIT", true);
		try {
			Resource resource = rs.getResource(uri, true);
			// A resource that is not an EAResource stays loaded in this private resource set, but
			// null is returned.
			return resource instanceof EAResource ? (EAResource) resource : null;
		} finally {
			// The monitor is meant for this load only. Removing it stops the load options from
			// keeping a reference to it.
			rs.getLoadOptions().remove("PROGRESS_MONITOR");
		}
	}

	/**
	 * Determines whether the given element has an EA adapter which is
	 * connected to EA.
	 * 
	 * @param object
	 *            The object to check
	 * @return True if the object's EA adapter exists and is EA connected
	 */
	public static boolean isEAConnectedElement(EObject object) {
		EAAdapter adapter = EAAdapterImpl.adapt(object);
		return adapter != null && adapter.isEAConnected();
	}

	/**
	 * Tries to obtain the EA element for the given Guid. It is expected that
	 * the Guid resides inside the given resource, which must be of type
	 * EAResource.
	 * 
	 * @param resource
	 *            The desired resource. Must be an EAResource.
	 * @param guid
	 *            The desired Guid. Must not be <code>null</code> or empty.
	 * @return The EA element resolved from the supplied Guid.
	 */
	public static EObject getElementForGuid(Resource resource, String guid) {

		if (!(resource instanceof EAResource)) {
			throw new IllegalArgumentException("Resource must be of type EAResource");
		}

		// A guid made only of whitespace is rejected like an empty one.
		if (guid == null || guid.trim().isEmpty()) {
			throw new IllegalArgumentException("Guid must not be null or empty.");
		}

		// This cast assumes the EAResource is an EAResourceImpl. Any other EAResource
		// implementation fails here with ClassCastException.
		EAResourceImpl eaResource = (EAResourceImpl) resource;
		IEAContentFactory contentFactory = eaResource.adapt(IEAContentFactory.class, null);
		if (contentFactory == null) {
			throw new IllegalStateException(
					"For some unknown reason, the given EAResource does not have an EA content factory.");
		}

		// With content factory id f and guid g, the URI fragment is "f_g".
		String uriFragment = contentFactory.getContentFactoryId() + "_" + guid;
		return resource.getEObject(uriFragment);
	}

	/**
	 * Returns the Guid representation of the given element. Returns
	 * <code>null</code> if no Guid representation exists, e.g. because the
	 * element is not part of {@link EAResource}.
	 * 
	 * @param element
	 *            The element to determine the Guid of.
	 * @return The Guid representing the given element as if it would be
	 *         referenced from within an EAResource.
	 */
	public static String getGuidForElement(EObject element) {
		EAFactoryContext factoryContext = getContextForElement(element);
		if (factoryContext == null) {
			return null;
		}
		return factoryContext.getGuidForElement(element);
	}

	/**
	 * Returns the {@link EAFactoryContext} of the resource containing the given
	 * object. Returns <code>null</code> if the object is not part of an
	 * {@link EAResource}.
	 * 
	 * @param element
	 *            The element to get the context for
	 * @return The context or <code>null</code>
	 */
	private static EAFactoryContext getContextForElement(EObject element) {
		if (element == null) {
			return null;
		}
		Resource resource = element.eResource();
		// Only an EAResourceImpl yields a context. Other EAResource implementations give null
		// here.
		if (!(resource instanceof EAResourceImpl)) {
			return null;
		}
		return ((EAResourceImpl) resource).adapt(EAFactoryContext.class, element);
	}

	/**
	 * Returns the id representation of the given element. Returns
	 * <code>null</code> if no id representation exists, e.g. because the
	 * element is not part of {@link EAResource} or has no object type.
	 * 
	 * @param element
	 *            The element to determine the id of.
	 * @return The id representing the given element as if it would be
	 *         referenced from within an EAResource.
	 */
	public static Integer getIdForElement(EObject element) {
		EAFactoryContext factoryContext = getContextForElement(element);
		if (factoryContext == null) {
			return null;
		}
		EAObjectType objectType = factoryContext.getObjectType(element);
		if (objectType == null) {
			return null;
		}
		return factoryContext.getIdFor(element, objectType);
	}

	/**
	 * Returns the {@link EAObjectType#name} of the given element. Returns
	 * <code>null</code> if no such object type exists, e.g. because the element
	 * is not part of {@link EAResource}.
	 * 
	 * @param element
	 *            The element to determine the object type of.
	 * @return The object type representing the given element as if it would be
	 *         referenced from within an EAResource.
	 */
	public static String getObjectTypeForElement(EObject element) {
		EAFactoryContext factoryContext = getContextForElement(element);
		if (factoryContext == null) {
			return null;
		}
		EAObjectType objectType = factoryContext.getObjectType(element);
		return objectType == null ? null : objectType.name;
	}

	/**
	 * Returns whether the given file is an EA file which is stored locally.
	 * If the file's OS path cannot be determined, <code>true</code> is
	 * returned for EA files.
	 * 
	 * @param file
	 *            The file to check.
	 * @return Whether the given file is a local EA file.
	 */
	public static boolean isLocalEaFile(IFile file) {
		if (!isEaFile(file)) {
			return false;
		}
		String osPath = URIToOSPathConverter.getFileFromIFile(file);
		if (osPath == null) {
			// An IFile whose OS path cannot be determined counts as local.
			return true;
		}
		return isLocalEaFile(osPath);
	}

	/**
	 * Returns whether the given file is an EA file which is stored locally.
	 * If the file does not exist, <code>true</code> is returned for EA files.
	 * 
	 * @param file
	 *            The file to check.
	 * @return Whether the given file is a local EA file.
	 */
	public static boolean isLocalEaFile(File file) {
		if (!isEaFile(file)) {
			return false;
		}
		// A missing file counts as local, while isRemoteEaFile(File) reports it as not remote.
		if (!file.exists()) {
			return true;
		}
		return isLocalEaFile(file.getAbsolutePath());
	}

	/**
	 * Determines whether the URI points to an Enterprise Architect project
	 * based on the file extension.
	 * 
	 * @param uri
	 *            The URI to check
	 * @return True if it points to an EA project, false otherwise
	 */
	public static boolean isEaUri(URI uri) {
		if (uri == null) {
			return false;
		}
		String fileExtension = uri.fileExtension();
		// The extension is lowercased before the lookup, so "MODEL.EAP" matches a lowercase "eap"
		// entry.
		return fileExtension == null ? false : EAResource.FILE_EXTENSIONS.contains(fileExtension.toLowerCase());
	}

	/**
	 * Determines whether the file is an Enterprise Architect project based on
	 * the file extension.
	 * 
	 * @param file
	 *            The file to check
	 * @return True if it points to an EA project, false otherwise
	 */
	public static boolean isEaFile(IFile file) {
		if (file == null) {
			return false;
		}
		String fileExtension = file.getFileExtension();
		return fileExtension == null ? false : EAResource.FILE_EXTENSIONS.contains(fileExtension.toLowerCase());
	}

	/**
	 * Determines whether the file is an Enterprise Architect project based on
	 * the file extension.
	 * 
	 * @param file
	 *            The file to check
	 * @return True if it points to an EA project, false otherwise
	 */
	public static boolean isEaFile(File file) {
		if (file == null || file.getName() == null) {
			return false;
		}
		// Only the ".eap" suffix counts here, ignoring case. EAResource.FILE_EXTENSIONS is not
		// consulted.
		return file.getName().toLowerCase().endsWith(".eap");
	}

	/**
	 * Determines whether the given URI is an EA file which is stored locally,
	 * based on its connection string.
	 * 
	 * @param uri
	 *            The URI to check
	 * 
	 * @return True if the given uri is an EA file which is stored locally,
	 *         false otherwise
	 */
	public static boolean isLocalEaUri(URI uri) {
		if (!isEaUri(uri)) {
			return false;
		}
		String osPath = URIToOSPathConverter.getFileFromURI(uri);
		return isLocalEaFile(osPath);
	}

	/**
	 * Determines whether the given resource is an EA resource associated with
	 * a local file. If the resource has a database access, it is local unless
	 * its current driver is known and differs from "HXTT JET database driver".
	 * Otherwise its URI must satisfy {@link #isLocalEaUri(URI)}.
	 * 
	 * @param resource
	 *            The resource to check
	 * @return True if it the resource is a locally located EA project, false
	 *         otherwise
	 */
	public static boolean isLocalEaResource(Resource resource) {
		if (!(resource instanceof EAResourceImpl)) {
			return false;
		}
		// When a database access exists, it decides locality, and the URI is not consulted.
		IDatabaseAccess db = ((EAResourceImpl) resource).adapt(IDatabaseAccess.class, null);
		if (db != null) {
			String currentDriver = db.getCurrentDriver();
			if (currentDriver != null) {
				// The result is true exactly when the driver name equals "HXTT JET database
				// driver", compared case-sensitively.
				return !"HXTT JET database driver".equals(currentDriver) ? false : true;
			}
			// A database access with no known driver counts as local.
			return true;
		}
		return isLocalEaUri(resource.getURI());
	}

	/**
	 * Determines whether the parameter points to a locally located EA project.
	 * A <code>null</code> or blank path is considered local. Otherwise the
	 * path's connection string must denote a file.
	 * 
	 * @param file
	 *            The OS path to check
	 * @return True if it points to a locally available file.
	 */
	private static boolean isLocalEaFile(String file) {
		// A null or blank OS path counts as local. isLocalEaUri and isLocalEaFile(IFile) rely on
		// this when no path can be determined.
		if (file == null || file.trim().isEmpty()) {
			return true;
		}
		try {
			EAConnectionString eaConnectionString = new EAConnectionString(file);
			return eaConnectionString.isFile();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Determines whether the provided resource is an EA resource which is not
	 * local according to {@link #isLocalEaResource(Resource)}.
	 * 
	 * @param resource
	 *            The resource to check
	 * @return True if the resource is a remote EA resource, false otherwise
	 */
	public static boolean isRemoteEaResource(Resource resource) {
		if (!(resource instanceof EAResource)) {
			return false;
		}
		// An EAResource that is not an EAResourceImpl is rejected by isLocalEaResource, so it is
		// reported as remote here.
		return !isLocalEaResource(resource);
	}

	/**
	 * Determines whether the file points to a remotely located Enterprise
	 * Architect project.
	 * 
	 * If <code>file</code> does not point to an Enterprise Architect project or
	 * its OS path cannot be determined, <code>false</code> will be returned.
	 * 
	 * @param file
	 *            The file to check
	 * @return True if the file points to a remote EA database, false
	 *         otherwise
	 */
	public static boolean isRemoteEaFile(IFile file) {
		if (!isEaFile(file)) {
			return false;
		}
		String osPath = URIToOSPathConverter.getFileFromIFile(file);
		if (osPath == null) {
			return false;
		}
		// Unlike isLocalEaFile(String), failures while parsing the connection string are not
		// caught here and reach the caller.
		EAConnectionString connectionString = new EAConnectionString(osPath);
		return connectionString.isRemoteDatabase();
	}

	/**
	 * Determines whether the file points to a remotely located Enterprise
	 * Architect project.
	 * 
	 * If <code>file</code> does not point to an existing Enterprise Architect
	 * project, <code>false</code> will be returned.
	 * 
	 * @param file
	 *            The file to check
	 * @return True if the file points to an existing remote EA file, false
	 *         otherwise
	 */
	public static boolean isRemoteEaFile(File file) {
		if (!isEaFile(file)) {
			return false;
		}
		if (!file.exists()) {
			return false;
		}
		EAConnectionString connectionString = new EAConnectionString(file.getAbsolutePath());
		return connectionString.isRemoteDatabase();
	}

	/**
	 * Determines whether the URI points to remotely located Enterprise
	 * Architect project.
	 * 
	 * If <code>uri</code> does not point to an existing Enterprise Architect
	 * project, <code>false</code> will be returned.
	 * 
	 * @param uri
	 *            The URI to check
	 * @return True if the URI points to an existing remote EA file, false
	 *         otherwise
	 */
	public static boolean isRemoteEaUri(URI uri) {
		if (!isEaUri(uri)) {
			return false;
		}
		// This variant requires the file to exist, while isLocalEaUri does not check existence.
		if (!URIConverter.INSTANCE.exists(uri, null)) {
			return false;
		}
		String osPath = URIToOSPathConverter.getFileFromURI(uri);
		if (osPath == null) {
			return false;
		}
		EAConnectionString connectionString = new EAConnectionString(osPath);
		return connectionString.isRemoteDatabase();
	}

	/**
	 * Returns a list of all {@link EAModelError}s contained in the resource.
	 * This includes errors and warnings.
	 * 
	 * @param resource
	 *            The resource provided
	 * @return List of EA model issues within the resource
	 */
	public static List<EAModelError> getEAModelErrors(Resource resource) {
		// The total only sizes the list and shortcuts the empty case. Diagnostics that are not
		// EAModelErrors are skipped.
		int totalIssues = resource.getErrors().size() + resource.getWarnings().size();
		if (totalIssues == 0) {
			// This empty list is immutable, while a non-empty result is a mutable ArrayList.
			return Collections.emptyList();
		}
		List<EAModelError> issues = new ArrayList<EAModelError>(totalIssues);
		// Errors come before warnings in the result.
		for (Resource.Diagnostic error : resource.getErrors()) {
			if (error instanceof EAModelError) {
				issues.add((EAModelError) error);
			}
		}
		for (Resource.Diagnostic warning : resource.getWarnings()) {
			if (warning instanceof EAModelError) {
				issues.add((EAModelError) warning);
			}
		}
		return issues;
	}

	/**
	 * Lets the given runnable add elements to their parents while the add
	 * notifications of the EA connected parents are disabled. Afterwards, a
	 * single notification for all added elements is sent if any parent was EA
	 * connected. For that reason all parents must be within the same resource.
	 * 
	 * @param runnable
	 *            An {@link AddElementsRunnable} that performs the add
	 *            operations.
	 */
	public static void addElements(AddElementsRunnable runnable) {
		Collection<EObject> parents = runnable.getParents();
		List<EAAdapterImpl> adapters = new ArrayList<>(parents.size());
		boolean notificationRequired = false;
		for (EObject parent : parents) {
			if (isEAConnectedElement(parent)) {
				EAAdapterImpl adapter = getAdapterOfType(parent, EAAdapterImpl.class);
				if (adapter != null) {
					adapter.disableAddNotification();
					adapters.add(adapter);
					notificationRequired = true;
				}
			}
		}

		// The parent count is only a sizing hint. The runnable's map may hold any number of
		// elements.
		Map<EObject, EStructuralFeature.Setting> elementsToAdd = new LinkedHashMap<>(parents.size());
		try {
			// The runnable must not return null, because putAll rejects a null map.
			elementsToAdd.putAll(runnable.addElements());
		} finally {
			// Add notification is re-enabled even if the runnable throws. In that case the
			// exception propagates and no notification is sent.
			for (EAAdapterImpl adapter : adapters) {
				adapter.enableAddNotification();
			}
		}
		// Only parents that are EA connected and carry an EAAdapterImpl set this flag. When it is
		// set, all returned elements are notified, not just those under such parents.
		if (notificationRequired) {
			notifyAddElements(elementsToAdd);
		}
	}

	/**
	 * Adds elements using the map with the element as key and its setting as
	 * corresponding value.
	 * <p>
	 * Only one change will be notified to listeners for all elements added to
	 * EA connected parents. For that reason it is required that for all added
	 * elements their parents exist within the same resource. If several
	 * elements whose parents are not within the same resource must be added,
	 * then invoke this method for every resource separately.
	 * </p>
	 * <p>
	 * Elements which could not be added are logged and skipped.
	 * </p>
	 * 
	 * @param elementsToParentAndFeatureMap
	 *            A map with the added elements as key and their settings that
	 *            indicate the parent and the feature to add to as value.
	 * @return The elements which have been added successfully
	 */
	public static Collection<EObject> addElements(
			Map<EObject, EStructuralFeature.Setting> elementsToParentAndFeatureMap) {
		Map<EObject, EStructuralFeature.Setting> mapCopy = new LinkedHashMap<>(elementsToParentAndFeatureMap);
		Collection<EObject> addedElements = new ArrayList<>();
		boolean notificationRequired = false;
		// An explicit iterator is used so that iter.remove() can drop a failed entry from mapCopy
		// while the loop is still running.
		for (Iterator<EObject> iter = mapCopy.keySet().iterator(); iter.hasNext();) {
			EObject element = iter.next();
			EStructuralFeature.Setting setting = mapCopy.get(element);
			// Thrown from inside the loop. Elements already handled stay added, their adapters are
			// re-enabled, and no notification is sent.
			if (setting == null) {
				throw new IllegalArgumentException("Parent setting is missing for: " + element);
			}

			EObject parent = setting.getEObject();
			EAAdapterImpl adapter = null;
			if (isEAConnectedElement(parent)) {
				adapter = getAdapterOfType(parent, EAAdapterImpl.class);
			}
			if (adapter != null) {
				adapter.disableAddNotification();
			}
			try {
				setting.set(element);
				addedElements.add(element);
				// |= keeps the flag true once any element went to an EA connected parent.
				notificationRequired |= adapter != null;
			} catch (Exception e) {
				EABridgeActivator.log("Failed to add element to model: " + element, IStatus.ERROR, e, false, true);
				// Removing the failed element keeps it out of the single notification sent at the
				// end.
				iter.remove();
			} finally {
				if (adapter != null) {
					adapter.enableAddNotification();
				}
			}
		}
		if (notificationRequired) {
			// The notification covers every successfully added element in mapCopy, including those
			// added to parents that are not EA connected.
			notifyAddElements(mapCopy);
		}
		return addedElements;
	}

	/**
	 * Notifies about add operations.
	 * 
	 * @param mapCopy
	 *            The map for which to notify about add operations
	 */
	private static void notifyAddElements(Map<EObject, EStructuralFeature.Setting> mapCopy) {
		if (!mapCopy.isEmpty()) {
			// The resource is taken from the first entry's parent only. That is why all parents
			// must share one resource.
			Resource resource = mapCopy.values().iterator().next().getEObject().eResource();
			EAResourceAdapter adapter = getAdapterOfType(resource, EAResourceAdapter.class);
			if (adapter != null) {
				adapter.notifyAddMultipleElements(mapCopy);
			} else {
				// Also thrown when that parent has no resource, because getAdapterOfType returns
				// null for a null notifier.
				throw new IllegalStateException(
						"Could not find EA Resource Adapter which is required to add multiple elements in resource: "
								+ resource);
			}
		}
	}

	/**
	 * Returns any adapter of the given <code>adapterClass</code> that is
	 * attached to the given <code>notifier</code>.
	 * 
	 * @param notifier
	 *            The notifier to check.
	 * @param adapterClass
	 *            The desired adapter class.
	 * @return The first matching adapter or <code>null</code>
	 */
	private static <T extends Adapter> T getAdapterOfType(Notifier notifier, Class<T> adapterClass) {
		if (notifier != null) {
			for (Adapter adapter : notifier.eAdapters()) {
				// The first match in adapter list order is returned. Subclasses of adapterClass
				// also match.
				if (adapterClass.isInstance(adapter)) {
					return adapterClass.cast(adapter);
				}
			}
		}
		return null;
	}

	/**
	 * Provides a callback for
	 * {@link EAResourceUtils#addElements(AddElementsRunnable)} to run.
	 */
	public static interface AddElementsRunnable {

		/**
		 * Returns the parents to which to add elements.
		 * 
		 * @return The parents to which to add elements
		 */
		Collection<EObject> getParents();

		/**
		 * Adds the elements to the respective parents. Add notifications are
		 * handled by {@link EAResourceUtils#addElements(AddElementsRunnable)}.
		 * <p>
		 * Returns with the resulting map providing the added elements (key) and
		 * the parent setting (value) where the added elements are contained.
		 * Must not be null.
		 * </p>
		 */
		Map<EObject, EStructuralFeature.Setting> addElements();
	}

	/**
	 * Creates a setting for the given <i>feature</i> of <i>element</i>.
	 * Setting a value adds it to the feature if it is <code>many</code>,
	 * otherwise it sets the feature's value.
	 * 
	 * @param element
	 *            The element owning the feature.
	 * @param feature
	 *            The feature of <i>element</i> to set or add to.
	 */
	public static EStructuralFeature.Setting createSetting(final EObject element, final EReference feature) {

		if (element == null || feature == null) {
			throw new IllegalArgumentException("Arguments must not be null");
		}

		// getEAllStructuralFeatures includes inherited features, so a feature declared on a
		// supertype is accepted.
		if (!element.eClass().getEAllStructuralFeatures().contains(feature)) {
			throw new IllegalArgumentException(
					"Element's type '" + element.eClass().getName() + "' does not know feature '" + feature.getName()
							+ "'");
		}

		return new EStructuralFeature.Setting() {

			@Override
			public void unset() {
				// Unsetting is not supported by this setting.
				throw new UnsupportedOperationException();
			}

			@Override
			public void set(Object newValue) {
				// A many-valued feature gets the value appended to the end of its list. A
				// single-valued feature has its value replaced.
				if (feature.isMany()) {
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) element.eGet(feature);
					list.add(newValue);
				} else {
					element.eSet(feature, newValue);
				}
			}

			@Override
			public boolean isSet() {
				return element.eIsSet(feature);
			}

			@Override
			public EStructuralFeature getEStructuralFeature() {
				return feature;
			}

			@Override
			public EObject getEObject() {
				return element;
			}

			@Override
			public Object get(boolean resolve) {
				return element.eGet(feature, resolve);
			}
		};
	}

	/**
	 * Adds the given tagged value to the <code>element</code>.
	 * 
	 * Tagged values are stored as details of the tagged value annotation of
	 * the element. If the same key with the same value already exists, nothing
	 * is changed. If the key exists with a different value, a further entry is
	 * added only if duplicate keys are allowed.
	 * 
	 * @param element
	 *            The element to update
	 * @param key
	 *            The tagged value's key
	 * @param value
	 *            The tagged value's value
	 * @param insertAsFirstElement
	 *            If set to true, a new entry for an already existing key is
	 *            inserted at the front of the details
	 * @return True if the tagged value is present afterwards, false if it
	 *         could not be added because duplicate keys are not allowed.
	 */
	public static boolean addTaggedValue(EModelElement element, String key, String value,
			boolean insertAsFirstElement) {
		if (element == null) {
			throw new IllegalArgumentException("element must not be null");
		}
		if (key == null) {
			throw new IllegalArgumentException("key must not be null");
		}
		EAnnotation existingAnnotation = element.getEAnnotation("http://com.syvilia.bridges.ea.uml/TaggedValue");
		if (existingAnnotation == null) {
			// No tagged values yet, so create the annotation
			EcoreUtil.setAnnotation(element, "http://com.syvilia.bridges.ea.uml/TaggedValue", key, value);
		} else {
			final EMap<String, String> details = existingAnnotation.getDetails();
			// get(key) yields only one entry, so every entry is scanned for an exact key and value
			// pair. Otherwise an identical duplicate could be added.
			if (details.containsKey(key)) {
				// Possibly, there is a tagged value with the wanted content
				for (Map.Entry<String, String> existingEntry : details) {
					// Objects.equals lets a null value match an existing null value.
					if (Objects.equals(existingEntry.getKey(), key)
							&& Objects.equals(existingEntry.getValue(), value)) {
						// There is a match! Return.
						return true;
					}
				}
				// This check comes after the exact-match scan, so an identical tagged value still
				// returns true when duplicate keys are not allowed.
				if (!duplicateKeysAllowed(element.eResource())) {
					return false;
				}
				/*
				 * So there is a key match but value differs. Add a new entry!
				 */
				@SuppressWarnings("unchecked")
				BasicEMap.Entry<String, String> entry = (BasicEMap.Entry<String, String>) ((EcoreFactoryImpl) EcoreFactoryImpl.eINSTANCE)
						.createEStringToStringMapEntry();
				entry.setKey(key);
				entry.setValue(value);
				if (insertAsFirstElement) {
					details.add(0, entry);
					// details.get(key) returns the value of the entry the key lookup finds first,
					// and the comparison is by identity. If that is not the new entry's value
					// object, the new entry was added at index 0 of the list but not at the front
					// of its hash bucket.
					if (details.get(key) != value) {
						/*
						 * The key lookup does not yield the new entry, so it
						 * is moved to the front of its hash bucket
						 * reflectively.
						 */
						moveToFrontReflectively(details, entry);
					}
				} else {
					details.add(entry);
				}
			} else {
				// The key is not already present, so no conflict ensues
				details.put(key, value);
			}
		}
		return true;
	}

	/**
	 * Moves the <code>entry</code> that lies within <code>details</code> to the
	 * front of its list in the private "entryData" hash structure of the map.
	 * 
	 * @param details
	 *            The structure containing <code>entry</code>
	 * @param entry
	 *            The entry to be moved to the first position.
	 */
	@SuppressWarnings("rawtypes")
	private static void moveToFrontReflectively(EMap<String, String> details,
			BasicEMap.Entry<String, String> entry) {
		// Reads the private "entryData" field of the map by reflection. If that field is missing
		// or is not a List array, the method changes nothing and the key lookup keeps returning
		// the older entry.
		Object data = ReflectionUtil.getPrivateFieldValue(details, "entryData");
		if (data instanceof List[]) {
			List[] dataArray = (List[]) data;
			for (int i = 0; i < dataArray.length; i++) {
				List list = dataArray[i];
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						if (entry == list.get(j)) {
							// At j == 0 the entry already leads its bucket. The method returns
							// after the first identity match either way.
							if (j > 0) {
								// Buckets of any other List type are left in their current order.
								if (list instanceof BasicEList) {
									// Only a BasicEList can be reordered here
									((BasicEList) list).move(j, 0);
								}
							}
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Determines whether duplicate keys are allowed within the tagged values
	 * of elements in the given resource. For EA resources this is decided by
	 * the EA extension manager and is <code>false</code> if none is found.
	 * For other resources <code>true</code> is returned.
	 * 
	 * @param resource
	 *            The resource whose content is going to be added to the tagged
	 *            value
	 * @return true if duplicate entries in tagged values are allowed
	 */
	private static boolean duplicateKeysAllowed(Resource resource) {
		// Also true when the element has no resource, since null is not an instance of EAResource.
		if (resource instanceof EAResource == false) {
			return true;
		}
		EAFactoryContext factoryContext = ((EAResourceImpl) resource).adapt(EAFactoryContext.class, null);
		if (factoryContext != null) {
			EAExtensionManager extensionManager = (EAExtensionManager) factoryContext.getData(EAExtensionManager.DATA_KEY);
			if (extensionManager != null) {
				return extensionManager.isLoadDuplicateTaggedValueKeys();
			}
		}
		// An EA resource without a factory context or extension manager never allows duplicate
		// keys.
		return false;
	}

}
