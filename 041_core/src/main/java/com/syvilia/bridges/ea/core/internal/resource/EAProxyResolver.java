/*
 * Maps objects of an EA resource to URI fragments and back, loading missing objects from the
 * repository database when they are needed. Fragments take the form factoryId_type_id or
 * factoryId_guid. Registered sub resolvers are asked only when neither form applies, and a
 * <EClassName>_(no-id) marker is the last fallback. To resolve a fragment, the code checks the
 * context caches first. On a miss it queries the database for the object's owner chain, resolves
 * that owner recursively, and iterates the owner's contents, then reads the cache again. In debug
 * mode, failed fragments are recorded and are not loaded from the database again until clear is
 * called.
 */
package com.syvilia.bridges.ea.core.internal.resource;

import com.syvilia.bridges.ea.core.EAResource;
import com.syvilia.bridges.ea.core.internal.EABridgeActivator;
import com.syvilia.bridges.ea.core.internal.adapters.IDs;
import com.syvilia.bridges.ea.core.internal.factories.IEAProxyResolver;
import com.syvilia.bridges.ea.core.internal.utils.EAFactoryContext;
import com.syvilia.bridges.ea.core.internal.utils.EAObjectType;
import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;
import com.syvilia.bridges.ea.core.utils.JoinStr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

final class EAProxyResolver implements IEAProxyResolver.IEAMainProxyResolver {
	/**
	 * Looks up one GUID in six tables at once, tagging each branch with a type code from 1 to 6
	 * that resolveGuid switches on. The %1$s placeholder is repeated, so a single format argument
	 * fills every branch. Package rows in t_object are excluded, so a package GUID is found only
	 * through t_package.
	 */
	private static final String GUID_QUERY = "select Package_ID as theId, 1 as type from t_package where ea_guid = '%1$s' " +
		"union select Object_ID as theId, 2 as type from t_object where ea_guid = '%1$s' AND Object_Type <> 'Package' " +
		"union select ID as theId, 3 as type from t_attribute where ea_guid = '%1$s' " +
		"union select OperationID as theId, 4 as type from t_operation where ea_guid = '%1$s' " +
		"union select Connector_ID as theId, 5 as type from t_connector where ea_guid = '%1$s' " +
		"union select OperationID as theId, 6 as type from t_operationparams where ea_guid = '%1$s'";

	private final IDatabaseAccess db;
	private final String factoryId;
	private final EAFactoryContext context;
	/**
	 * Holds fragments whose resolution ended with null while debug mode was on. It serves two
	 * purposes: each failure is printed once, and database loading is skipped for those fragments
	 * until clear.
	 */
	private final Set<String> failedResolutions = new HashSet<>();
	/**
	 * Sub resolvers are consulted in the order they were added, and the first usable answer wins.
	 */
	private final List<IEAProxyResolver> subProxyResolvers = new ArrayList<>();


	/**
	 * A null context or db throws IllegalArgumentException. factoryId is not checked; it prefixes
	 * every fragment this resolver writes and filters the fragments it reads.
	 */
	EAProxyResolver(IDatabaseAccess db, String factoryId, EAFactoryContext context) {
		this.factoryId = factoryId;
		if (context == null) {
			throw new IllegalArgumentException("context must not be null!");
		} else {
			this.context = context;
		}
		if (db == null) {
			throw new IllegalArgumentException("db must not be null!");
		} else {
			this.db = db;
		}
	}


	/**
	 * Null is ignored. The sub resolver gets this object as its main resolver before it is
	 * appended.
	 */
	void addSubProxyResolver(IEAProxyResolver proxyResolver) {
		if (proxyResolver != null) {
			proxyResolver.setMainResolver(this);
			subProxyResolvers.add(proxyResolver);
		}
	}


	/**
	 * Built-in schemes come first and sub resolvers second. The result is never null, because the
	 * last fallback is a no-id marker string.
	 */
	String getURIFragment(EObject eObject) {
		String fragment = getURIFragment_internal(eObject);

		if (fragment != null) {
			return fragment;
		}

		// The unloading flag only changes the marker text, for example <Class>_(unloading-no-id)
		// instead of <Class>_(no-id).
		boolean unloading = false;
		if (context.isUnloading()) {
			unloading = true;
		}
		return getURIFragmentFromSubProxyResolvers(eObject, unloading);
	}


	/**
	 * The id form is preferred. For example, factoryId F, a type whose string form is T, and id 42
	 * give F_T_42. An object with no type but with a GUID gets factoryId_guid, and null is
	 * returned when neither applies.
	 */
	@Override
	public String getURIFragment_internal(EObject eObject) {
		EAObjectType type = context.getObjectType(eObject);
		if (type != null) {
			Integer id = context.getIdFor(eObject, type);
			return factoryId + "_" + type + "_" + id;
		}

		String guid = context.getGuidForElement(eObject);
		if (guid != null) {
			return factoryId + "_" + guid;
		}

		return null;
	}


	/**
	 * Sub resolvers may not produce fragments in either built-in form, because resolve_internal
	 * parses those forms. Such a fragment, like any exception from a sub resolver, is rethrown
	 * wrapped in a RuntimeException. Null or blank fragments move on to the next resolver.
	 */
	private String getURIFragmentFromSubProxyResolvers(EObject eObject, boolean unloading) {
		for (IEAProxyResolver subProxyResolver : subProxyResolvers) {
			String uriFragment = null;
			try {
				uriFragment = subProxyResolver.getURIFragment(eObject);
				if (uriFragment != null && !uriFragment.trim().isEmpty()) {
					if (EAResource.URI_FRAGMENT_PATTERN_ID.matcher(uriFragment).matches()) {
						throw new IllegalArgumentException("URI fragment must not match (factoryId)_(type)_(id) scheme which is handled by default proxy resolver. Please make sure that another scheme is produced by: " + subProxyResolver);
					} else if (EAResource.URI_FRAGMENT_PATTERN_GUID.matcher(uriFragment).matches()) {
						throw new IllegalArgumentException("URI fragment must not match (factoryId)_(guid) scheme which is handled by default proxy resolver. Please make sure that another scheme is produced by: " + subProxyResolver);
					} else {
						return uriFragment;
					}
				}
			} catch (Exception e) {
				throw new RuntimeException("Sub proxy resolver failed to create URI fragment (" + uriFragment + ") for: " + eObject, e);
			}
		}
		// This is reached when no sub resolver gave a non-blank fragment, including when none are
		// registered. For class names made of letters and digits, NO_ID_PATTERN recognizes this
		// marker, so resolve skips such fragments.
		return "<" + eObject.eClass().getName() + ">" + "_" + (unloading ? "(unloading-no-id)" : "(no-id)");
	}
	
	private static final Pattern NO_ID_PATTERN = Pattern.compile("<[a-zA-Z0-9]+>_\\((?:unloading\\-)?no\\-id\\)");


	/**
	 * Built-in schemes are tried first, then sub resolvers. Runtime exceptions are printed and
	 * rethrown. The finally block also runs when an exception escapes, so in debug mode a failed
	 * fragment is recorded even then. It is printed only the first time, because Set.add returns
	 * false for a repeat.
	 */
	EObject resolve(String uriFragment) {
		if (NO_ID_PATTERN.matcher(uriFragment).matches()) {
			// there was no id, no need to resolve again
			return null;
		}

		EObject resolved = null;

		try {
			resolved = resolve_internal(uriFragment);
			if (resolved == null) {
				resolved = resolveWithSubProxyResolvers(uriFragment);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (resolved == null && EABridgeActivator.DEBUG_MODE) {
				if (failedResolutions.add(uriFragment)) {
					URI uri = context.getUri();
					// getRefType may query the database so the message can name the kind of object
					// that failed.
					System.err.println("EAProxyResolver - resolution failed: " + uri.toString() + "#" + uriFragment + " (" + getRefType(uriFragment) + ")");
				}
			}
		}

		return resolved;
	}


	/**
	 * The first exception stops the loop and is wrapped, so later resolvers are not asked.
	 */
	private EObject resolveWithSubProxyResolvers(String uriFragment) {
		for (IEAProxyResolver subProxyResolver : subProxyResolvers) {
			try {
				EObject resolved = subProxyResolver.resolve(uriFragment);
				if (resolved != null) {
					return resolved;
				}
			} catch (Exception e) {
				throw new RuntimeException("Sub proxy resolver failed to resolve element with URI fragment: " + uriFragment, e);
			}
		}

		return null;
	}


	/**
	 * Forgetting the recorded failures lets those fragments be loaded from the database, and
	 * reported, again.
	 */
	void clear() {
		failedResolutions.clear();
	}


	/**
	 * Builds a diagnostic label. For element or connector id fragments it reads the stored type
	 * column, and for other types it returns the type text. Non-id fragments, unparsable ids and
	 * SQL errors give <unknown>.
	 */
	private String getRefType(String uriFragment) {
		Matcher matcher = EAResource.URI_FRAGMENT_PATTERN_ID.matcher(uriFragment);
		try {
			if (!matcher.matches()) {
				return "<unknown>";
			}
			String type = matcher.group(2);
			int id = Integer.valueOf(matcher.group(3));
			switch (EAObjectType.get(type)) {
				case ELEMENT: {
					String objType = (String)db.selectSingle("t_object", "Object_ID = " + id, "Object_Type");
					return objType != null ? objType : "not found in database";
				}
				case CONNECTOR: {
					String connType = (String)db.selectSingle("t_connector", "Connector_ID = " + id,
						"Connector_Type");
					return connType != null ? connType : "not found in database";
				}
				default: {
					return type;
				}
			}
		} catch (NumberFormatException | SQLException e) {
			return "<unknown>";
		}
	}

	/**
	 * "//" stands for the resource root, which is the first content object. A different factoryId,
	 * an invalid id or an unhandled type returns null here, which lets resolve hand the fragment
	 * to the sub resolvers.
	 */
	@Override
	public EObject resolve_internal(String uriFragment) {
		if ("//".equals(uriFragment)) {
			EAResource resource = context.getEAResource();
			if (resource.getContents().size() > 0) {
				return resource.getContents().get(0);
			}

			return null;
		}

		// False for recorded failures; the typed resolvers then consult only the context caches.
		boolean tryResolve = !failedResolutions.contains(uriFragment);

		Matcher idMatcher = EAResource.URI_FRAGMENT_PATTERN_ID.matcher(uriFragment);

		if (idMatcher.matches()) {
			String contentFactoryId = idMatcher.group(1);

			if (factoryId.equals(contentFactoryId)) {
				String type = idMatcher.group(2);
				Integer objectId = new Integer(idMatcher.group(3));
				if (context != null && IDs.isValidId(objectId)) {
					switch (EAObjectType.get(type)) {
						case ATTRIBUTE:
							return resolveAttribute(context, objectId, tryResolve);
						case PACKAGE:
							return resolvePackage(context, objectId, tryResolve);
						case ELEMENT:
							return resolveElement(context, objectId, tryResolve);
						case CONNECTOR:
							return resolveConnector(context, objectId, tryResolve);
						case OPERATION:
							return resolveOperation(context, objectId, tryResolve);
						default:
							break;
					}
				}
			}
		}

		Matcher guidMatcher = EAResource.URI_FRAGMENT_PATTERN_GUID.matcher(uriFragment);

		if (guidMatcher.matches()) {
			String contentFactoryId = guidMatcher.group(1);
			// Percent-encoded braces, %7B and %7D, are turned back into { and } before the lookup.
			if (factoryId.equals(contentFactoryId)) {
				// {4C34A859-9B5B-4a5c-A30F-7EF26F4C2813}
				String guid = guidMatcher.group(2).replace("%7B", "{").replace("%7D", "}");
				if (context != null) {
					return resolveGuid(context, guid, tryResolve);
				}
			}
		}

		return null;
	}


	/**
	 * The cache is checked first. Otherwise the union query finds which table holds the GUID and
	 * its numeric id, and the matching typed resolver loads the object. A missing row, a
	 * non-Integer type column or an SQL error gives null.
	 */
	private EObject resolveGuid(EAFactoryContext context, String guid, boolean tryResolve) {
		EObject element = context.getElementForGuid(guid);
		if (element == null && tryResolve) {
			try {
				// quotes in the guid are doubled so that it stays a single SQL literal
				String quotedGuid = guid.replace("'", "''");

				// return with a query the type of the object and its id
				String[] sql = { String.format(GUID_QUERY, quotedGuid) };
				Map<String, Object> row = context.db.executeSql(sql, "theId", "type");
				if (row == null || !(row.get("type") instanceof Integer)) {
					return null;
				}

				switch ((int)row.get("type")) {
					case 1:
						return resolvePackage(context, (Integer)row.get("theId"), tryResolve);
					case 2:
						return resolveElement(context, (Integer)row.get("theId"), tryResolve);
					case 3:
						return resolveAttribute(context, (Integer)row.get("theId"), tryResolve);
					case 4:
						return resolveOperation(context, (Integer)row.get("theId"), tryResolve);
					case 5:
						return resolveConnector(context, (Integer)row.get("theId"), tryResolve);
					case 6:
						// For a parameter, the owning operation is resolved, which loads the
						// operation's owner element. The operation's own contents are then
						// iterated so the parameter becomes findable by GUID.
						Object id = context.db.selectSingle("t_operationparams", "ea_guid = '" + quotedGuid + "'", "OperationID");

						if (IDs.isValidId(id)) {
							// resolveOperation loads the children of the element which holds the op
							EObject op = resolveOperation(context, (Integer)id, tryResolve);
							// the parameters are children of the op
							loadChildren(op);

							return context.getElementForGuid(guid);
						}

						return null;
					default:
						return null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
		}
		return element;
	}


	/**
	 * On a cache miss, the id chain from the root down to this package is built and walked
	 * downwards, loading each level's children until the package is registered.
	 */
	private EObject resolvePackage(EAFactoryContext context, Integer id, boolean tryResolve) {
		if (!IDs.isValidId(id)) {
			return null;
		}

		EObject pack = context.getPackageForId(id);
		if (pack == null && tryResolve) {
			List<Integer> packageHierarchy = getPackageHierarchy(id);
			return resolvePackages(context, packageHierarchy);
		}
		return pack;
	}


	/**
	 * On a cache miss, the element's row decides the path. A port with a GUID in PDATA3, or a
	 * package row with numeric PDATA1, is returned as whatever that resolves to. Otherwise the
	 * parent element (if ParentID is valid) or the package is resolved recursively and its
	 * contents are iterated, and then the cache is read again. The recursion climbs the ParentID
	 * chain until it reaches a cached element or a package.
	 */
	private EObject resolveElement(EAFactoryContext context, Integer id, boolean tryResolve) {
		if (!IDs.isValidId(id)) {
			return null;
		}

		EObject element = context.getElementForId(id);
		if (element == null && tryResolve) {
			Object[] result = getPackageParentIdOrPortForElement(context, id, tryResolve);

			if (result == null) {
				// element not found
				return null;
			}

			// result is a port or a package
			if (result[0] instanceof EObject) {
				return (EObject)result[0];
			}

			// the referenced package could not be resolved
			if (result.length < 2) {
				return null;
			}

			// result is package id and parent id

			EObject parent;
			// For example, an element with ParentID 7 resolves element 7 first, which may climb
			// further. A ParentID that isValidId rejects falls back to Package_ID.
			if (IDs.isValidId(result[1])) {
				// element has a parent id
				parent = resolveElement(context, (Integer)result[1], tryResolve);
			} else {
				parent = resolvePackage(context, (Integer)result[0], tryResolve);
			}

			if (parent != null) {
				loadChildren(parent);
			}

			return context.getElementForId(id);
		}
		return element;
	}


	/**
	 * The connector may be registered once an end's contents, or the contents of that end's
	 * container, are loaded. The cache is therefore checked after each step for each end, and the
	 * first hit is returned. The result is null when every end is exhausted.
	 */
	private EObject resolveConnector(EAFactoryContext context, Integer id, boolean tryResolve) {
		if (!IDs.isValidId(id)) {
			return null;
		}

		EObject connector = context.getConnectorForId(id);
		if (connector == null && tryResolve) {
			// The ends could be sub-elements of different top-level packages, so we must
			// resolve them and load their children and containers.

			// Connector ends might be interactions (sequence connectors)
			Collection<Integer> elementIds = getConnectorEndIds(context, id);

			for (Integer elementId : elementIds) {
				EObject element = resolveElement(context, elementId, tryResolve);
				if (element != null) {
					loadChildren(element);

					EObject connector2 = context.getConnectorForId(id);
					if (connector2 != null) {
						return connector2;
					}
					EObject parent = element.eContainer();
					if (parent != null) {
						loadChildren(parent);
						EObject connector3 = context.getConnectorForId(id);
						if (connector3 != null) {
							return connector3;
						}
					}
				}
			}

			return null;
		}
		return connector;
	}


	/**
	 * The owning element is found through t_attribute.Object_ID and its contents are iterated;
	 * then the cache is read again.
	 */
	private EObject resolveAttribute(EAFactoryContext context, Integer id, boolean tryResolve) {
		if (!IDs.isValidId(id)) {
			return null;
		}

		EObject attribute = context.getAttributeForId(id);
		if (attribute == null && tryResolve) {
			Integer elementId = getElementIdForAttribute(id);
			EObject element = resolveElement(context, elementId, tryResolve);
			if (element != null) {
				loadChildren(element);
			}
			return context.getAttributeForId(id);
		}

		return attribute;
	}


	/**
	 * Same approach as for attributes, using t_operation.Object_ID to find the owning element.
	 */
	private EObject resolveOperation(EAFactoryContext context, Integer id, boolean tryResolve) {
		if (!IDs.isValidId(id)) {
			return null;
		}

		EObject operation = context.getOperationForId(id);
		if (operation == null && tryResolve) {
			Integer elementId = getElementIdForOperation(id);
			EObject element = resolveElement(context, elementId, tryResolve);
			if (element != null) {
				loadChildren(element);
			}
			return context.getOperationForId(id);
		}

		return operation;
	}


	/**
	 * @returns an array holding either the resolved port or package, or the package id and the parent id of the
	 *          element; null if the element is not found
	 */
	private Object[] getPackageParentIdOrPortForElement(EAFactoryContext context, Integer id, boolean tryResolve) {
		// Returns null unless exactly one row matches. A port whose PDATA3 GUID does not resolve
		// falls through to the package and parent pair. A package row with PDATA1 "12" is
		// redirected to package 12.
		try {
			List<Map<String, Object>> rows = db.select("t_object",
				"Object_ID" + " = " + id,
				"Package_ID", "ParentID", "Object_Type",
				"PDATA1", "PDATA3");
			if (rows.size() != 1) {
				return null;
			}

			Map<String, Object> row = rows.get(0);
			Object portType = row.get("PDATA3");
			Object objType = row.get("Object_Type");
			Object pdata1 = row.get("PDATA1");
			Integer packageID = (Integer)row.get("Package_ID");
			Integer parentID = (Integer)row.get("ParentID");

			/*
			 * For a Port, PDATA3 may hold a GUID which can then be resolved.
			 */
			if ("Port".equals(objType) && portType instanceof String && !((String)portType).isEmpty()) {
				EObject port = resolveGuid(context, (String)portType, true);

				if (port != null) {
					return new Object[] { port };
				}

			} else if ("Package".equals(objType) && pdata1 instanceof String && ((String)pdata1).matches("\\d+")) {
				return new Object[] { resolvePackage(context, Integer.parseInt((String)pdata1), tryResolve) };
			}

			return new Object[] { packageID, parentID };

		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Collects the ids of objects whose loading may register the connector. These are both ends,
	 * plus the Interaction objects sharing a parent with either end for Sequence connectors, plus
	 * the ancestors of both ends for Connector, Delegate and Assembly connectors. An unknown
	 * connector gives an empty list, and an SQL error returns what was gathered so far.
	 */
	private List<Integer> getConnectorEndIds(EAFactoryContext context, Integer connectorId) {
		List<Integer> ids = new ArrayList<>();

		try {
			List<Map<String, Object>> rows = context.db.select("t_connector",
				"Connector_ID" + " = " + connectorId,
				"Start_Object_ID", "End_Object_ID",
				"Connector_Type");

			if (rows.size() > 0) {
				Map<String, Object> row = rows.get(0);

				Integer sID = (Integer)row.get("Start_Object_ID");
				Integer eID = (Integer)row.get("End_Object_ID");
				ids.add(sID);
				ids.add(eID);

				// if the type is sequence, the interactions sharing a parent with
				// the connector ends are added as well
				String type = (String)row.get("Connector_Type");
				if ("Sequence".equals(type)) {
					String where = "Object_Type" + " = '" + "Interaction" + "'" +
						" AND " + "ParentID" + " IN (" +
						"select distinct " +
						"ParentID" + " from " + "t_object" + " where " +
						"Object_ID" + " IN (" + sID + "," + eID + ")" +
						")";

					List<Integer> list = context.db.selectList("t_object", where, "Object_ID");
					ids.addAll(list);
				}

				// if ends are CONNECTOR, DELEGATE or ASSEMBLY, then ends may be ports
				// and we must load their owners as well
				if ("Connector".equals(type)
					|| "Delegate".equals(type)
					|| "Assembly".equals(type)) {
					// Find the parent of each end, then its parent, etc.
					// until the top level (parent id = 0)
					Set<Integer> parents = new HashSet<>();
					parents.add(sID);
					parents.add(eID);
					// ensure termination
					int depth = 10;
					// Each pass replaces the set with the parents of the current set. The walk
					// stops after ten passes at most.
					do {
						List<Integer> list = context.db.selectList("t_object",
							"Object_ID" + " IN (" + JoinStr.join(",", parents) + ")",
							"ParentID");
						parents.clear();
						parents.addAll(list);
						// On a Set this removes the value 0, not an index. For example, ends 5 and
						// 6 under 3, which sits under 0: the first pass adds 3, and the second
						// pass is left empty, so the loop ends.
						parents.remove(0);
						ids.addAll(parents);
						depth--;
					} while (!parents.isEmpty() && depth > 0);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return ids;
	}


	/**
	 * An SQL error returns -1 instead of throwing.
	 */
	private Integer getElementIdForAttribute(Integer id) {
		try {
			return (Integer)db.selectSingle("t_attribute",
				"ID" + " = " + id,
				"Object_ID");
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		}
	}


	/**
	 * An SQL error returns 0 instead of throwing.
	 */
	private Integer getElementIdForOperation(Integer id) {
		try {
			return (Integer)db.selectSingle("t_operation",
				"OperationID" + " = " + id,
				"Object_ID");
		} catch (SQLException e) {
			e.printStackTrace();
			return 0;
		}
	}


	/**
	 * Resolves the packages from the given package hierarchy.
	 *
	 * @param packageHierarchy
	 *            the package hierarchy.
	 * @return the package eObject whose unique ID is the last entry of the given package hierarchy.
	 */
	private EObject resolvePackages(EAFactoryContext context, List<Integer> packageHierarchy) {
		// For the hierarchy [1,4,9]: if 1 is cached but 4 is not, iterating 1's children should
		// register 4, and the same step is repeated for 9. A missing root, a level still absent
		// after loading, or an empty list gives null.
		EObject lastPackage = null;

		for (Integer packageId : packageHierarchy) {
			EObject currentPackage = context.getPackageForId(packageId);

			if (currentPackage == null) {
				if (lastPackage == null) {
					return null;
				} else {
					loadChildren(lastPackage);
					EObject newlyLoadedPackage = context.getPackageForId(packageId);
					if (newlyLoadedPackage == null) {
						return null;
					} else {
						lastPackage = newlyLoadedPackage;
					}
				}
			} else {
				lastPackage = currentPackage;
			}
		}

		return lastPackage;
	}


	/**
	 * @param packageId
	 * @return the ordered list of parent packages of the given package. The root package (package with parent id zero)
	 *         will be the first entry of the list.
	 */
	private List<Integer> getPackageHierarchy(Integer packageId) {
		// Parent_ID values are prepended until the head is an id that isValidId rejects, and that
		// head is then dropped. For example, package 9 under 4 under 1, whose parent is rejected,
		// becomes [1,4,9]. An SQL error yields an empty list.
		List<Integer> packageHierarchy = new ArrayList<Integer>();
		packageHierarchy.add(packageId);
		try {
			while (IDs.isValidId(packageHierarchy.get(0))) {
				Integer currentId = packageHierarchy.get(0);
				Object parentId = db.selectSingle("t_package", "Package_ID" + " = " + currentId, "Parent_ID");
				packageHierarchy.add(0, (Integer)parentId);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return new ArrayList<Integer>();
		}
		packageHierarchy.remove(0); // 0 is the ID of top level components which is not existing as package entry in
									// repository
		return packageHierarchy;
	}


	/**
	 * Iterates eContents only for its side effect. Callers read the context caches again right
	 * afterwards, relying on the iteration having created and registered the contained objects.
	 */
	private void loadChildren(EObject element) {
		if (element == null) {
			return;
		}
		Iterator<EObject> iter = element.eContents().iterator();
		while (iter.hasNext()) {
			iter.next();
		}
	}
}
