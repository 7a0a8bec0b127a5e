/*
 * Keeps the registry that ties model EObjects to their database identities while a resource is
 * built: one integer-ID table for each kind (package, element, attribute, operation, connector)
 * and a two-way GUID table. Each add method checks the unloading flag, checks for conflicts in the
 * kind's ID table and in the GUID tables, stores the entries, attaches an EAAdapter through the
 * adapter factory and, unless told not to, fires an AddedToEANotification. Lookups go by ID, by
 * GUID or by object. Removal reads the IDs back from the object's adapter. A free-form data map
 * and the unloading flag are also held here.
 */
package com.syvilia.bridges.ea.core.internal.utils;

import com.syvilia.bridges.ea.core.EAResource;
import com.syvilia.bridges.ea.core.internal.adapters.AddedToEANotification;
import com.syvilia.bridges.ea.core.internal.adapters.EAAdapter;
import com.syvilia.bridges.ea.core.internal.adapters.EAAdapterImpl;
import com.syvilia.bridges.ea.core.internal.adapters.IDs;
import com.syvilia.bridges.ea.core.internal.factories.IEAProxyCreator;
import com.syvilia.bridges.ea.core.internal.resource.EAResourceImpl;
import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.bridges.ea.core.utils.EAResourceUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.impl.BasicNotifierImpl;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;

/**
 * Context information object that stores newly created elements together with their EA IDs and GUIDs.
 */
public class EAFactoryContext {
	/**
	 * GUID lookups in both directions; addGuidElement keeps the two tables consistent, while
	 * addAdditional writes only this forward table.
	 */
	private final Map<String, EObject> guidToElementMap = new HashMap<String, EObject>();
	private final Map<EObject, String> elementToGuidMap = new HashMap<EObject, String>();
	private final SimpleBiMap<Integer, EObject> idToPackageMap = new SimpleBiMap<Integer, EObject>();
	/**
	 * Elements use two plain maps, one for each direction, instead of a SimpleBiMap, so both maps
	 * must be updated together on add and remove.
	 */
	private final Map<Integer, EObject> idToElementMap = new HashMap<Integer, EObject>();
	private final Map<EObject, Integer> elementToIdMap = new HashMap<EObject, Integer>();
	private final SimpleBiMap<Integer, EObject> idToConnectorMap = new SimpleBiMap<Integer, EObject>();
	private final SimpleBiMap<Integer, EObject> idToOperationMap = new SimpleBiMap<Integer, EObject>();
	private final SimpleBiMap<Integer, EObject> idToAttributeMap = new SimpleBiMap<Integer, EObject>();
	/**
	 * Free-form values keyed by string, read and written through getData and addData and emptied
	 * by clean.
	 */
	private final Map<String, Object> data = new HashMap<String, Object>();
	/**
	 * Set through setUnloading; while true, checkUnloading makes the add methods throw.
	 */
	private boolean unloading = false;
	private final URI uri;
	private final ResourceSet resourceSet;
	private final EAResourceImpl eaResource;
	private final IEAProxyCreator proxyCreator;
	private final boolean readonly;
	private final boolean isT;
	public final IDatabaseAccess db;
	private final EAAdapterFactory adapterFactory;

	/**
	 * The constructor hands itself to the adapter factory, so the factory is bound to this context
	 * before setEAContext first uses it.
	 */
	public EAFactoryContext(IDatabaseAccess db, EAResourceImpl eaResource, ResourceSet resourceSet, URI uri,
			IEAProxyCreator proxyCreator, boolean loadReadOnly, boolean isT, EAAdapterFactory adapterFactory) {
		this.db = db;
		this.eaResource = eaResource;
		this.resourceSet = resourceSet;
		this.uri = uri;
		this.readonly = loadReadOnly;
		this.isT = isT;
		this.proxyCreator = proxyCreator;
		this.adapterFactory = adapterFactory;
		adapterFactory.setContext(this);
	}

	public boolean isReadonly() {
		return this.readonly;
	}

	public boolean isT() {
		return this.isT;
	}

	public IEAProxyCreator getProxyCreator() {
		return this.proxyCreator;
	}

	public EAAdapterFactory getAdapterFactory() {
		return this.adapterFactory;
	}

	public boolean isEAConnected(EObject obj) {
		return EAResourceUtils.isEAConnectedElement(obj);
	}

	/**
	 * Returns the value previously stored under the key, cast to whatever type the caller expects.
	 * A wrong expected type fails with ClassCastException at the caller, not here.
	 */
	public <D> D addData(String key, Object data) throws IllegalStateException {
		@SuppressWarnings("unchecked")
		D result = (D) this.data.put(key, data);
		return result;
	}

	/**
	 * Empties the data map and every ID and GUID table. Adapters already attached to objects and
	 * the unloading flag are left as they are.
	 */
	public void clean() {
		data.clear();
		guidToElementMap.clear();
		elementToGuidMap.clear();
		idToAttributeMap.clear();
		idToConnectorMap.clear();
		idToElementMap.clear();
		elementToIdMap.clear();
		idToOperationMap.clear();
		idToPackageMap.clear();
	}

	/**
	 * The unchecked cast means a mismatched expected type only fails where the result is used. A
	 * missing key yields null.
	 */
	public <D> D getData(String key) {
		@SuppressWarnings("unchecked")
		D result = (D) data.get(key);
		return result;
	}

	public URI getUri() {
		return uri;
	}

	public ResourceSet getResourceSet() {
		return resourceSet;
	}

	public EAResource getEAResource() {
		return eaResource;
	}

	/**
	 * Registers the primary IDs without notifying, then records each additional ID set, and only
	 * then fires one notification. Listeners therefore see the object with all of its redundant
	 * IDs already in place.
	 */
	public EAAdapter add(EObject eaElement, IDs ids) {
		EAAdapter adapter = add(eaElement, ids.eaElementType, ids.id, ids.guid, false);
		List<IDs> additionalIDs = ids.getAdditionalIDs();
		if (additionalIDs != null) {
			for (IDs additionalID : additionalIDs) {
				addAdditional(eaElement, additionalID.eaElementType, additionalID.guid, additionalID.id);
			}
		}
		notifyAddedToEA(eaElement, ids.eaElementType, ids.id, ids.guid);
		return adapter;
	}

	public EAAdapter add(EObject eaElement, EAObjectType eaObjectType, int id, String guid) {
		return add(eaElement, eaObjectType, id, guid, true);
	}

	/**
	 * Dispatches on the kind. Any kind not listed returns null without registering anything or
	 * firing a notification.
	 */
	private EAAdapter add(EObject eaElement, EAObjectType eaObjectType, int id, String guid, boolean notify) {
		switch (eaObjectType) {
		case PACKAGE:
			return addPackage(eaElement, id, guid, notify);
		case ELEMENT:
			return addElement(eaElement, id, guid, notify);
		case ATTRIBUTE:
			return addAttribute(eaElement, id, guid, notify);
		case OPERATION:
			return addOperation(eaElement, id, guid, notify);
		case CONNECTOR:
			return addConnector(eaElement, id, guid, notify);
		default:
			return null;
		}
	}

	public EAAdapter addElement(EObject element, int id, String guid) {
		return addElement(element, id, guid, true);
	}

	/**
	 * Validation runs before any map is written, so a rejected ID or GUID leaves the tables
	 * unchanged. Re-adding the same object with the same ID and GUID passes both checks and simply
	 * rewrites the same entries.
	 */
	private EAAdapter addElement(EObject element, int id, String guid, boolean notify) {
		checkUnloading();
		checkForValidAndDuplicateId(element, id, idToElementMap, "an element");
		addGuidElement(guid, element, "an element");
		idToElementMap.put(id, element);
		elementToIdMap.put(element, id);
		EAAdapter adapter = setEAContext(element);
		if (notify) {
			notifyAddedToEA(element, EAObjectType.ELEMENT, id, guid);
		}
		return adapter;
	}

	public EAAdapter addPackage(EObject pack, int id, String guid) {
		return addPackage(pack, id, guid, true);
	}

	/**
	 * Unlike the other kinds, the variant that takes the notify flag is public here, so callers
	 * can register a package silently.
	 */
	public EAAdapter addPackage(EObject pack, int id, String guid, boolean notify) {
		checkUnloading();
		checkForValidAndDuplicateId(pack, id, idToPackageMap, "a package");
		addGuidElement(guid, pack, "a package");
		idToPackageMap.put(id, pack);
		EAAdapter adapter = setEAContext(pack);
		if (notify) {
			notifyAddedToEA(pack, EAObjectType.PACKAGE, id, guid);
		}
		return adapter;
	}

	public EAAdapter addConnector(EObject connector, int id, String guid) {
		return addConnector(connector, id, guid, true);
	}

	private EAAdapter addConnector(EObject connector, int id, String guid, boolean notify) {
		checkUnloading();
		checkForValidAndDuplicateId(connector, id, idToConnectorMap, "a connector");
		addGuidElement(guid, connector, "a connector");
		idToConnectorMap.put(id, connector);
		EAAdapter adapter = setEAContext(connector);
		if (notify) {
			notifyAddedToEA(connector, EAObjectType.CONNECTOR, id, guid);
		}
		return adapter;
	}

	public EAAdapter addOperation(EObject operation, int id, String guid) {
		return addOperation(operation, id, guid, true);
	}

	private EAAdapter addOperation(EObject operation, int id, String guid, boolean notify) {
		checkUnloading();
		checkForValidAndDuplicateId(operation, id, idToOperationMap, "an operation");
		addGuidElement(guid, operation, "an operation");
		idToOperationMap.put(id, operation);
		EAAdapter adapter = setEAContext(operation);
		if (notify) {
			notifyAddedToEA(operation, EAObjectType.OPERATION, id, guid);
		}
		return adapter;
	}

	public EAAdapter addAttribute(EObject attribute, int id, String guid) {
		return addAttribute(attribute, id, guid, true);
	}

	private EAAdapter addAttribute(EObject attribute, int id, String guid, boolean notify) {
		checkUnloading();
		checkForValidAndDuplicateId(attribute, id, idToAttributeMap, "an attribute");
		addGuidElement(guid, attribute, "an attribute");
		idToAttributeMap.put(id, attribute);
		EAAdapter adapter = setEAContext(attribute);
		if (notify) {
			notifyAddedToEA(attribute, EAObjectType.ATTRIBUTE, id, guid);
		}
		return adapter;
	}

	/**
	 * Registers an object by GUID alone. The notification carries null for both type and ID, and
	 * remove later skips every ID table for such an entry.
	 */
	public EAAdapter addGuidElement(EObject element, String guid) {
		checkUnloading();
		addGuidElement(guid, element, "a guid element");
		EAAdapter adapter = setEAContext(element);
		notifyAddedToEA(element, null, null, guid);
		return adapter;
	}

	/**
	 * An ID already bound to the very same object is accepted. Example: E registered with ID 5 can
	 * be added again with 5, but adding F with 5 throws IllegalStateException naming E.
	 * IDs.isValidId decides which IDs are rejected.
	 */
	private void checkForValidAndDuplicateId(EObject element, int id, Map<Integer, EObject> map, String toAdd) {
		if (map == null || toAdd == null || element == null) {
			throw new IllegalArgumentException("Arguments must not be null");
		}
		if (!IDs.isValidId(id)) {
			throw new IllegalArgumentException("ID must not be 0 when adding " + toAdd + ": " + element);
		}
		EObject existingElement = map.get(id);
		if (existingElement != null && element != existingElement) {
			throw new IllegalStateException(
					"There is already " + toAdd + " registered with ID " + id + ": " + existingElement);
		}
	}

	/**
	 * Checks both directions before writing. Example: E holds "g1"; adding F with "g1" fails the
	 * first check, and adding E with "g2" fails the second. Adding E with "g1" again passes and
	 * writes nothing.
	 */
	private void addGuidElement(String guid, EObject element, String elementAsString) {
		if (guid == null || element == null || elementAsString == null) {
			throw new IllegalArgumentException("Arguments must not be null");
		}
		EObject existingElement = guidToElementMap.get(guid);
		if (existingElement != null && existingElement != element) {
			throw new IllegalStateException(
					"There is already " + elementAsString + " registered with GUID " + guid + ": " + existingElement);
		}

		String existingGuid = elementToGuidMap.get(element);
		if (existingGuid != null && !existingGuid.equals(guid)) {
			throw new IllegalStateException("The given object cannot be registered with GUID " + guid
					+ " because it is already registered with another GUID " + existingGuid + ": " + element);
		}

		// Each write is skipped when the entry already holds this value, so repeated registration
		// does not change the tables.
		if (existingElement != element) {
			guidToElementMap.put(guid, element);
		}
		if (!guid.equals(existingGuid)) {
			elementToGuidMap.put(element, guid);
		}
	}

	/**
	 * Records an extra GUID or ID for an object that already has primary IDs. At least one of the
	 * two must be given.
	 */
	public EAAdapter addAdditional(EObject element, EAObjectType additionalType, String guid, Integer id) {
		if (element == null) {
			throw new IllegalArgumentException("Argument 'element' must not be null");
		}
		if (guid == null && id == null) {
			throw new IllegalArgumentException("At least one argument 'guid' or 'id' must not be null");
		}

		// Only the forward GUID table is written, so getGuidForElement keeps returning the
		// object's primary GUID.
		if (guid != null) {
			EObject existingGuidElement = guidToElementMap.get(guid);
			if (existingGuidElement != null && existingGuidElement != element) {
				throw new IllegalStateException("Could not add additional element because an element with guid '" + guid
						+ "' already exists: " + existingGuidElement);
			}
			if (existingGuidElement != element) {
				guidToElementMap.put(guid, element);
			}
		}

		// Each case writes only into a free slot. Any existing entry, even one for this same
		// object, makes the check after the switch throw IllegalStateException.
		if (id != null) {
			EObject previousElement = null;
			switch (additionalType) {
			case PACKAGE:
				previousElement = idToPackageMap.get(id);
				if (previousElement == null) {
					idToPackageMap.put(id, element);
				}
				break;
			case ELEMENT:
				previousElement = idToElementMap.get(id);
				if (previousElement == null) {
					idToElementMap.put(id, element);
				}
				Integer previousId = elementToIdMap.get(element);
				// An element that already has an ID keeps it in the reverse table, so
				// getIdForElement keeps returning the primary ID.
				if (previousId == null) {
					elementToIdMap.put(element, id);
				}
				break;
			case ATTRIBUTE:
				previousElement = idToAttributeMap.get(id);
				if (previousElement == null) {
					idToAttributeMap.put(id, element);
				}
				break;
			case OPERATION:
				previousElement = idToOperationMap.get(id);
				if (previousElement == null) {
					idToOperationMap.put(id, element);
				}
				break;
			case CONNECTOR:
				previousElement = idToConnectorMap.get(id);
				if (previousElement == null) {
					idToConnectorMap.put(id, element);
				}
				break;
			default:
				throw new IllegalArgumentException("Invalid type '" + additionalType + "' with id '" + id + "'.");
			}

			if (previousElement != null) {
				throw new IllegalStateException(additionalType + " already exists with id=" + id + ": " + previousElement);
			}
		}

		// The adapter is fetched with EAAdapterImpl.adapt rather than through the factory, and the
		// extra IDs are recorded on it so that remove can find and drop them later.
		EAAdapter adapter = EAAdapterImpl.adapt(element);
		adapter.addRedundantID(guid, id, additionalType);

		return adapter;
	}

	/**
	 * The object must be a BasicNotifierImpl, otherwise the cast throws ClassCastException. No
	 * notification object is created when EMF reports that none is required, for example when no
	 * adapters are attached.
	 */
	public void notifyAddedToEA(EObject addedElement, EAObjectType type, Integer id, String guid) {
		if (((BasicNotifierImpl) addedElement).eNotificationRequired()) {
			addedElement.eNotify(new AddedToEANotification(addedElement, type, id, guid));
		}
	}

	/**
	 * Goes through the factory bound in the constructor; the add methods return this result to
	 * their callers.
	 */
	private EAAdapter setEAContext(EObject element) {
		return (EAAdapter) this.adapterFactory.adapt(element, EAAdapter.class);
	}

	/**
	 * An object without an adapter is ignored, since the adapter is the only source of the IDs to
	 * remove.
	 */
	public void remove(EObject element) {
		EAAdapter adapter = EAAdapterImpl.adapt(element);
		if (adapter != null) {
			remove(element, adapter);
		}
	}

	/**
	 * Clears the primary IDs first, then every redundant ID set the adapter recorded, so entries
	 * added through addAdditional are dropped as well.
	 */
	public void remove(EObject element, EAAdapter adapter) {
		remove(element, adapter.getIDs());
		for (IDs ids : adapter.getRedundantIDs()) {
			remove(element, ids);
		}
	}

	/**
	 * A null IDs argument only prints a message, but the object's reverse GUID entry is still
	 * removed at the end.
	 */
	private void remove(EObject element, IDs ids) {
		if (ids == null) {
			System.out.println("EAFactoryContext.remove() IDs argument must not be null!");
		} else {
			// GUID-only registrations carry no type, so no ID table is touched for them. The GUID
			// entry is removed in either case.
			if (ids.eaElementType != null) {
				switch (ids.eaElementType) {
				case PACKAGE:
					idToPackageMap.remove(ids.id);
					break;
				case ELEMENT:
					idToElementMap.remove(ids.id);
					elementToIdMap.remove(element);
					break;
				case ATTRIBUTE:
					idToAttributeMap.remove(ids.id);
					break;
				case OPERATION:
					idToOperationMap.remove(ids.id);
					break;
				case CONNECTOR:
					idToConnectorMap.remove(ids.id);
					break;
				}
			}
			guidToElementMap.remove(ids.guid);
		}
		elementToGuidMap.remove(element);
	}

	public String getGuidForElement(EObject element) {
		return elementToGuidMap.get(element);
	}

	public EObject getElementForGuid(String guid) {
		return guidToElementMap.get(guid);
	}

	/**
	 * A null type yields null, while an unknown non-null type throws. The per-kind getters also
	 * return null for a null object.
	 */
	public Integer getIdFor(EObject element, EAObjectType eaObjectType) {
		if (eaObjectType == null) {
			return null;
		}
		switch (eaObjectType) {
		case PACKAGE:
			return getIdForPackage(element);
		case ELEMENT:
			return getIdForElement(element);
		case ATTRIBUTE:
			return getIdForAttribute(element);
		case OPERATION:
			return getIdForOperation(element);
		case CONNECTOR:
			return getIdForConnector(element);

		default:
			throw new IllegalArgumentException("Unknown EA object type: " + eaObjectType);
		}
	}

	public Integer getIdForPackage(EObject pack) {
		if (pack == null) {
			return null;
		}
		return idToPackageMap.getInverse(pack);
	}

	public EObject getPackageForId(Integer id) {
		if (id == null) {
			return null;
		}
		return idToPackageMap.get(id);
	}

	public Integer getIdForElement(EObject element) {
		if (element == null) {
			return null;
		}
		return elementToIdMap.get(element);
	}

	public EObject getElementForId(Integer id) {
		if (id == null) {
			return null;
		}
		return idToElementMap.get(id);
	}

	public Integer getIdForConnector(EObject connector) {
		if (connector == null) {
			return null;
		}
		return idToConnectorMap.getInverse(connector);
	}

	public EObject getConnectorForId(Integer id) {
		if (id == null) {
			return null;
		}
		return idToConnectorMap.get(id);
	}

	public Integer getIdForOperation(EObject operation) {
		if (operation == null) {
			return null;
		}
		return idToOperationMap.getInverse(operation);
	}

	public EObject getOperationForId(Integer id) {
		if (id == null) {
			return null;
		}
		return idToOperationMap.get(id);
	}

	public Integer getIdForAttribute(EObject attribute) {
		if (attribute == null) {
			return null;
		}
		return idToAttributeMap.getInverse(attribute);
	}

	public EObject getAttributeForId(Integer id) {
		if (id == null) {
			return null;
		}
		return idToAttributeMap.get(id);
	}

	/**
	 * Mirrors getIdFor in the other direction; a null ID yields null from every branch.
	 */
	public EObject getObjectForId(EAObjectType eaObjectType, Integer id) {
		switch (eaObjectType) {
		case PACKAGE:
			return getPackageForId(id);
		case ELEMENT:
			return getElementForId(id);
		case ATTRIBUTE:
			return getAttributeForId(id);
		case OPERATION:
			return getOperationForId(id);
		case CONNECTOR:
			return getConnectorForId(id);

		default:
			throw new IllegalArgumentException("Unknown object type: " + eaObjectType);
		}
	}

	/**
	 * The four collection getters return the backing HashMap's key or value views, not copies, so
	 * they reflect later adds and removes.
	 */
	public Collection<EObject> getAllGuidElements() {
		return guidToElementMap.values();
	}

	public Collection<String> getAllGuids() {
		return guidToElementMap.keySet();
	}

	/**
	 * Covers objects registered as the ELEMENT kind only, not packages, attributes, operations or
	 * connectors.
	 */
	public Collection<EObject> getAllElements() {
		return elementToIdMap.keySet();
	}

	public Collection<Integer> getAllPackageIDs() {
		return idToPackageMap.keySet();
	}

	public Collection<Integer> getAllElementIDs() {
		return idToElementMap.keySet();
	}

	public Collection<Integer> getAllAttributeIDs() {
		return idToAttributeMap.keySet();
	}

	public Collection<Integer> getAllOperationIDs() {
		return idToOperationMap.keySet();
	}

	public Collection<Integer> getAllConnectorIDs() {
		return idToConnectorMap.keySet();
	}

	/**
	 * Returns whether the {@link EAResourceImpl} of this {@link EAFactoryContext} is currently being loaded.
	 * 
	 * @return <code>true</code> if loading is in progress, otherwise <code>false</code>
	 */
	public boolean isLoading() {
		// Requires the resource to implement Resource.Internal; otherwise the cast throws
		// ClassCastException.
		return ((Resource.Internal) this.getEAResource()).isLoading();
	}

	/**
	 * Returns whether the {@link EAResourceImpl} of this {@link EAFactoryContext} is in the process of being unloaded.
	 * 
	 * @return <code>true</code> if unloading is in progress, otherwise <code>false</code>
	 */
	public boolean isUnloading() {
		return unloading;
	}

	/**
	 * Sets whether the {@link EAResourceImpl} of this {@link EAFactoryContext} is in the process of being unloaded.
	 * 
	 * @param unloading
	 * @return the previous unloading state
	 */
	public boolean setUnloading(boolean unloading) {
		// Returning the old value lets a caller set the flag around an unload and then restore the
		// previous state.
		final boolean wasUnloading = this.unloading;
		this.unloading = unloading;
		return wasUnloading;
	}

	/**
	 * Called by the five per-kind add methods and by addGuidElement before they touch any table.
	 */
	private void checkUnloading() {
		if (isUnloading()) {
			throw new IllegalStateException("Adding new elements is not allowed during resource unloading!");
		}
	}

	/**
	 * Returns the {@link EAObjectType} of the given {@link EObject} or <code>null</code> if no type can be found
	 * 
	 * @param eObject
	 * @return {@link EAObjectType}
	 */
	public EAObjectType getObjectType(EObject eObject) {
		if (eObject == null) {
			return null;
		}
		// Checks run in a fixed order and the first match wins. For example, an object held both
		// as a package and as an element is reported as PACKAGE.
		if (idToPackageMap.containsValue(eObject)) {
			return EAObjectType.PACKAGE;
		} else if (elementToIdMap.containsKey(eObject)) {
			return EAObjectType.ELEMENT;
		} else if (idToOperationMap.containsValue(eObject)) {
			return EAObjectType.OPERATION;
		} else if (idToAttributeMap.containsValue(eObject)) {
			return EAObjectType.ATTRIBUTE;
		} else if (idToConnectorMap.containsValue(eObject)) {
			return EAObjectType.CONNECTOR;
		}
		return null;
	}
	
	@Override
	public String toString() {
		// Reports the URI, the read-only flag and the number of registered GUIDs, leaving out the
		// contents of the tables.
		return new StringBuilder()
		.append("EAFactoryContext [uri=")
		.append(this.uri)
		.append(", readonly=")
		.append(this.readonly)
		.append(", #guids=")
		.append(this.guidToElementMap.size())
		.append("]")
		.toString();
	}

}
