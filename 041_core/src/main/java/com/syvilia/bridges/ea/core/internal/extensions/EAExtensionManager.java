/*
 * Resolves each setting the bridge reads during a load from three sources in order: the
 * load-options map, the Eclipse preference store, then a hard-coded default. GUID providers and
 * proxy creators contributed through the extension registry are collected once, in the static
 * initializer, and shared by every instance. The constructor splits the options map into simple
 * and complex entries, reads each boolean setting and picks a GUID provider and a transaction
 * runner, so every getter afterwards returns a fixed value. The static helpers work without a
 * running platform by falling back to the given default.
 */
package com.syvilia.bridges.ea.core.internal.extensions;

import com.syvilia.bridges.ea.core.EAResource;
import com.syvilia.bridges.ea.core.IGuidProvider;
import com.syvilia.bridges.ea.core.guid.DefaultGuidProvider;
import com.syvilia.bridges.ea.core.internal.EABridgeActivator;
import com.syvilia.bridges.ea.core.internal.factories.IEAProxyCreator;
import com.syvilia.bridges.ea.core.internal.preferences.IEAPreferencesConstants;
import com.syvilia.bridges.ea.core.internal.resource.EAProxyCreator;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IPreferencesService;

/**
 * Access to EA bridge's option and extension values.
 */
public final class EAExtensionManager {

	/**
	 * Evaluates to "EAExtensionManager", the class's simple name.
	 */
	public static final String DATA_KEY = EAExtensionManager.class.getSimpleName();

	/**
	 * Sorted by IGuidProvider.COMPARATOR and always holding at least the DefaultGuidProvider added
	 * in loadGuidProviders.
	 */
	public static final List<IGuidProvider> ALL_GUID_PROVIDERS;

	private static final String TRANSACTION_RUNNER = "TRANSACTION_RUNNER";

	private static final List<IEAProxyCreator> ALL_PROXY_CREATORS;

	/**
	 * Keyed by provider label; filled as a side effect of loadGuidProviders. It must stay declared
	 * above the static block, because static initializers run in textual order and the map would
	 * otherwise still be null when filled.
	 */
	private static final Map<String, IGuidProvider> GUID_PROVIDER_MAP = new LinkedHashMap<>(2);

	static {
		// Any runtime failure is printed and rethrown, so class initialization fails and the class
		// cannot be used at all.
		try {
			ALL_GUID_PROVIDERS = loadGuidProviders();
			ALL_PROXY_CREATORS = loadProxyCreators();
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private static List<IGuidProvider> loadGuidProviders() {
		// Contributed providers come first; the default is appended before sorting, so its final
		// position depends only on the comparator.
		List<IGuidProvider> guidProviders = ExtensionLoader.loadJavaExtensions(EAResource.GUID_PROVIDER_EXTENSION_ID, "guid_provider", IGuidProvider.class);
		guidProviders.add(new DefaultGuidProvider());
		if (guidProviders.size() > 1) {
			Collections.sort(guidProviders, IGuidProvider.COMPARATOR);
		}
		for (IGuidProvider provider : guidProviders) {
			// Providers without a label stay in the returned list, so they can still be chosen as
			// the first entry, but they cannot be selected by a preference label.
			if (provider.getLabel() == null) {
				EABridgeActivator.log("Ignoring GUID provider because it does not provide a label: " + provider, IStatus.WARNING, null, false, false);
				continue;
			}
			// With duplicate labels the later provider in sorted order replaces the earlier one
			// under that label.
			GUID_PROVIDER_MAP.put(provider.getLabel(), provider);
		}
		return guidProviders;
	}

	private static List<IEAProxyCreator> loadProxyCreators() {
		List<IEAProxyCreator> proxyCreators = ExtensionLoader.loadJavaExtensions("com.syvilia.bridges.ea.core.proxyCreator", "proxy_creator",
				IEAProxyCreator.class);
		// The built-in creator is always present, so the list is never empty and getProxyCreator
		// returns whichever creator sorts first.
		proxyCreators.add(new EAProxyCreator());
		if (proxyCreators.size() > 1) {
			Collections.sort(proxyCreators, IEAProxyCreator.COMPARATOR);
		}
		return proxyCreators;
	}

	private final Boolean abortOnFirstError;

	private final Boolean reloadOnlyOnHashChange;

	private final Boolean loadingErrorsToErrorLog;

	private final Boolean loadingErrorsAsResourceMarker;

	private final Boolean loadTaggedValueNotes;

	private final Boolean loadDuplicateTaggedValueKeys;

	private final IGuidProvider guidProvider;

	private final TransactionRunner transactionRunner;

	/**
	 * Entries whose key and value both pass isPrimitive, e.g. OPTION_READONLY mapped to
	 * Boolean.TRUE.
	 */
	private final Map<?, ?> simpleOptions;

	/**
	 * Non-primitive option values. The map is also held by retainedComplexOptions, so it stays
	 * reachable as long as this manager.
	 */
	private final WeakReference<Map<?, ?>> complexOptions;

	/**
	 * Entries with any non-primitive key or value, e.g. OPTION_GUID_PROVIDER mapped to a provider
	 * instance.
	 */
	private final Map<?, ?> retainedComplexOptions;

	/**
	 * The original map is not kept, so the values read here are fixed for the manager's lifetime.
	 */
	public EAExtensionManager(Map<?, ?> options) {
		simpleOptions = filterLoadOptions(options, true);
		retainedComplexOptions = filterLoadOptions(options, false);
		complexOptions = new WeakReference<>(retainedComplexOptions);
		
		// The option key is also passed as the preference key, so the preference store is
		// consulted under the same name as the load option.
		abortOnFirstError = initBooleanOption(options, EAResource.OPTION_ABORT_ON_FIRST_ERROR, EAResource.OPTION_ABORT_ON_FIRST_ERROR,
				IEAPreferencesConstants.ABORT_ON_FIRST_ERROR_VALUE);
		reloadOnlyOnHashChange = initBooleanOption(options, EAResource.OPTION_RELOAD_ONLY_ON_HASH_CHANGE, EAResource.OPTION_RELOAD_ONLY_ON_HASH_CHANGE,
				IEAPreferencesConstants.RELOAD_ONLY_ON_HASH_CHANGE_VALUE);
		loadingErrorsToErrorLog = initBooleanOption(options, EAResource.OPTION_REPORT_TO_ERROR_LOG, EAResource.OPTION_REPORT_TO_ERROR_LOG,
				IEAPreferencesConstants.REPORT_ERROR_TO_ERROR_LOG_VALUE);
		loadingErrorsAsResourceMarker = initBooleanOption(options, EAResource.OPTION_REPORT_AS_RESOURCE_MARKERS, EAResource.OPTION_REPORT_AS_RESOURCE_MARKERS,
				IEAPreferencesConstants.REPORT_ERROR_AS_RESOURCE_MARKER_VALUE);
		loadTaggedValueNotes = initBooleanOption(options, EAResource.OPTION_TAGGED_VALUE_NOTES, EAResource.OPTION_TAGGED_VALUE_NOTES,
				EAResource.OPTION_TAGGED_VALUE_NOTES_DEFAULT);
		loadDuplicateTaggedValueKeys = initBooleanOption(options, EAResource.OPTION_DUPLICATE_TAGGED_VALUE_KEYS, EAResource.OPTION_DUPLICATE_TAGGED_VALUE_KEYS,
				IEAPreferencesConstants.DUPLICATE_TAGGED_VALUE_KEYS_DEFAULT_VALUE);
		guidProvider = loadGuidProvider(options);
		transactionRunner = loadTransactionRunner(options);
	}

	/**
	 * A null or empty map yields an immutable empty map; otherwise a new map holds only entries on
	 * the requested side of the split, so each entry lands in exactly one of the two results.
	 */
	private Map<?, ?> filterLoadOptions(Map<?, ?> options, boolean onlyPrimitiveValues) {
		if (options == null || options.isEmpty()) {
			return Collections.emptyMap();
		}
		HashMap<Object, Object> filteredMap = new HashMap<>(options.size());
		for (Map.Entry<?, ?> entry : options.entrySet()) {
			boolean isPrimitiveEntry = isPrimitive(entry.getKey()) && isPrimitive(entry.getValue());
			if (onlyPrimitiveValues == isPrimitiveEntry) {
				filteredMap.put(entry.getKey(), entry.getValue());
			}
		}
		return filteredMap;
	}
	
	private boolean isPrimitive(Object value) {
		// A null key or value counts as primitive, so an entry with a null value goes to the
		// simple map.
		return value == null ? true : isPrimitive(value.getClass());
	}
	
	private boolean isPrimitive(Class<?> c) {
		if (c.isPrimitive()) {
			return true;
		}
		if (c.equals(String.class)
			|| c.equals(Boolean.class)
			|| c.equals(Character.class)
			|| c.equals(Byte.class)
			|| c.equals(Short.class)
			|| c.equals(Integer.class)
			|| c.equals(Long.class)
			|| c.equals(Float.class)
			|| c.equals(Double.class)
			|| c.equals(Void.class)) {
			return true;
		}
		// Arrays are judged by their component type, recursively: an int[][] counts as primitive,
		// while an Object[] does not.
		if (c.isArray()) {
			return isPrimitive(c.getComponentType());
		}
		return false;
	}

	/**
	 * Looks in the simple map first, then the complex one. A key mapped to null in the simple map
	 * falls through, finds nothing in the complex map and returns null.
	 */
	public Object getOption(String option) {
		Object simpleValue = simpleOptions.get(option);
		if (simpleValue != null) {
			return simpleValue;
		}
		Map<?, ?> complexOptions = this.complexOptions.get(); // kept reachable by retainedComplexOptions
		return complexOptions == null ? null : complexOptions.get(option);
	}

	private boolean initBooleanOption(Map<?, ?> options, String option, String prefKey, Boolean defaultValue) {
		return getLoadOptionOrPreferenceBoolean(options, EAResource.EA_PREFERENCES_NODE, option, prefKey, defaultValue);
	}

	/**
	 * Selection order: a provider instance passed as a load option, then the provider whose label
	 * matches the preference, then the first sorted provider when no label is set. A label that is
	 * set but matches no provider throws.
	 */
	private IGuidProvider loadGuidProvider(Map<?, ?> options) {
		Object loadOptionGuidProvider = options == null ? null : options.get(EAResource.OPTION_GUID_PROVIDER);
		if (loadOptionGuidProvider instanceof IGuidProvider) {
			return (IGuidProvider) loadOptionGuidProvider;
		}
		String guidLabel = getPreferenceString(EAResource.EA_PREFERENCES_NODE, "com.syvilia.bridges.ea.core.guidProvider", null);
		IGuidProvider guidProvider = GUID_PROVIDER_MAP.get(guidLabel);
		if (guidProvider != null) {
			return guidProvider;
		}
		if (guidLabel == null && !ALL_GUID_PROVIDERS.isEmpty()) {
			return ALL_GUID_PROVIDERS.get(0);
		}
		throw new IllegalStateException("Invalid GUID provider configured: " + guidLabel + "! Please check EA-Bridge UML preferences!");
	}

	/**
	 * Only an actual TransactionRunner instance under this key is used; anything else, including a
	 * missing map, gives null.
	 */
	private TransactionRunner loadTransactionRunner(Map<?, ?> options) {
		Object transactionRunner = options == null ? null : options.get(TRANSACTION_RUNNER);
		if (transactionRunner instanceof TransactionRunner) {
			return (TransactionRunner) transactionRunner;
		}
		return null;
	}

	public IGuidProvider getGuidProvider() {
		return guidProvider;
	}

	public TransactionRunner getTransactionRunner() {
		return this.transactionRunner;
	}

	public IEAProxyCreator getProxyCreator() {
		if (ALL_PROXY_CREATORS.isEmpty()) {
			throw new IllegalStateException("No proxy creator found");
		}
		return ALL_PROXY_CREATORS.get(0);
	}

	public boolean isLoadingAbortOnFirstError() {
		return abortOnFirstError;
	}

	public boolean isReportLoadingErrorsToEclipseErrorLog() {
		return loadingErrorsToErrorLog;
	}

	public boolean isReportLoadingErrorsAsResourceMarkers() {
		return loadingErrorsAsResourceMarker;
	}

	public boolean isLoadTaggedValueNotes() {
		return loadTaggedValueNotes;
	}

	public boolean isLoadDuplicateTaggedValueKeys() {
		return loadDuplicateTaggedValueKeys;
	}

	public boolean isReloadOnlyOnHashChange() {
		return reloadOnlyOnHashChange;
	}

	/**
	 * The load option wins whenever it resolves to a Boolean; otherwise the preference decides.
	 * For example, "yes" does not resolve, so the preference value or the default is returned.
	 */
	public static boolean getLoadOptionOrPreferenceBoolean(Map<?, ?> options, String prefNode, String option, String prefKey, Boolean defaultValue) {
		Boolean optionBoolean = getLoadOptionBoolean(options, option);
		if (optionBoolean != null) {
			return optionBoolean;
		}
		return getPreferenceBoolean(prefNode, prefKey, defaultValue);
	}

	/**
	 * An unparsable string option falls through to the preference just like a missing one.
	 */
	public static int getLoadOptionOrPreferenceInteger(Map<?, ?> options, String prefNode, String option, String prefKey, Integer defaultValue) {
		Integer optionInteger = getLoadOptionInteger(options, option);
		if (optionInteger != null) {
			return optionInteger;
		}
		return getPreferenceInteger(prefNode, prefKey, defaultValue);
	}

	public static String getLoadOptionOrPreferenceString(Map<?, ?> options, String prefNode, String option, String prefKey, String defaultValue) {
		String optionString = getLoadOptionString(options, option);
		if (optionString != null) {
			return optionString;
		}
		return getPreferenceString(prefNode, prefKey, defaultValue);
	}

	/**
	 * Accepts a Boolean or a string that equals true or false ignoring case and surrounding
	 * whitespace: " TRUE " gives true, while "1" gives null.
	 */
	public static Boolean getLoadOptionBoolean(Map<?, ?> options, String option) {
		Object loadOption = options == null ? null : options.get(option);
		if ((loadOption instanceof Boolean)) {
			return ((Boolean) loadOption);
		}
		if (loadOption instanceof String) {
			String trimmedLoadOption = ((String) loadOption).trim();
			if (Boolean.TRUE.toString().equalsIgnoreCase(trimmedLoadOption)) {
				return true;
			}
			if (Boolean.FALSE.toString().equalsIgnoreCase(trimmedLoadOption)) {
				return false;
			}
		}
		return null;
	}

	/**
	 * Only an Integer or a numeric string counts: " 42 " gives 42, "abc" gives null after the
	 * parse fails, and a Long value gives null.
	 */
	public static Integer getLoadOptionInteger(Map<?, ?> options, String option) {
		Object loadOption = options == null ? null : options.get(option);
		if ((loadOption instanceof Integer)) {
			return ((Integer) loadOption);
		}
		if (loadOption instanceof String) {
			String trimmedLoadOption = ((String) loadOption).trim();
			if (!trimmedLoadOption.isEmpty()) {
				try {
					return Integer.parseInt(trimmedLoadOption);
				} catch (NumberFormatException e) {
					if (EABridgeActivator.DEBUG_MODE) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	public static String getLoadOptionString(Map<?, ?> options, String option) {
		Object loadOption = options == null ? null : options.get(option);
		return (loadOption instanceof String) ? ((String) loadOption) : null;
	}

	/**
	 * Without a platform preference service, e.g. outside a running Eclipse runtime, the default
	 * is returned unchanged. Passing null scopes lets the service search its default lookup order.
	 */
	public static boolean getPreferenceBoolean(String prefNode, String key, boolean defaultValue) {
		IPreferencesService preferencesService = Platform.getPreferencesService();
		if (preferencesService == null) {
			return defaultValue;
		}
		return preferencesService.getBoolean(prefNode, key, defaultValue, null);
	}

	public static int getPreferenceInteger(String prefNode, String key, int defaultValue) {
		IPreferencesService preferencesService = Platform.getPreferencesService();
		if (preferencesService == null) {
			return defaultValue;
		}
		return preferencesService.getInt(prefNode, key, defaultValue, null);
	}

	public static String getPreferenceString(String prefNode, String key, String defaultValue) {
		IPreferencesService preferencesService = Platform.getPreferencesService();
		if (preferencesService == null) {
			return defaultValue;
		}
		return preferencesService.getString(prefNode, key, defaultValue, null);
	}

}
