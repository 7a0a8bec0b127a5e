package com.syvilia.bridges.ea.core;

import com.syvilia.bridges.ea.core.internal.utils.EAObjectType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Keys of the load and save options map. EAExtensionManager reads Boolean options either as
 * Boolean or as a "true"/"false" string, case-insensitive and trimmed; any other value falls back
 * to the preference store.
 */
public interface EAResource extends Resource {

	String FILE_EXTENSION_EAP = "eap";

	/**
	 * Alias of FILE_EXTENSION_EAP, so changing that value changes the primary extension too.
	 */
	String FILE_EXTENSION = FILE_EXTENSION_EAP;

	String FILE_EXTENSION_EAPX = "eapx";

	String FILE_EXTENSION_QEA = "qea";

	String FILE_EXTENSION_QEAX = "qeax";

	/**
	 * Unmodifiable: a new extension has to be added here, because add() on this list throws
	 * UnsupportedOperationException.
	 */
	List<String>
	FILE_EXTENSIONS = Collections.unmodifiableList(Arrays.asList(FILE_EXTENSION_EAP, FILE_EXTENSION_EAPX, FILE_EXTENSION_QEA, FILE_EXTENSION_QEAX));

	/**
	 * EAExtensionManager reads preferences from this node and uses the option name strings below
	 * as preference keys, so renaming an option also changes which stored preference it falls back
	 * to.
	 */
	String EA_PREFERENCES_NODE = "com.syvilia.bridges.ea.core";

	// --- options -------------------------------------------------

	/**
	 * Option to specify whether all model elements and attributes should be read only. <br>
	 * Values: {@link Boolean#FALSE} {@link Boolean#TRUE Option not set}
	 */
	String OPTION_READONLY = "OPTION_READONLY";
	Boolean OPTION_READONLY_DEFAULT = Boolean.TRUE;

	/**
	 * if connections require credentials
	 */
	String OPTION_USERNAME = "OPTION_USERNAME";
	String OPTION_USERNAME_DEFAULT = null;

	String OPTION_PASSWORD = "OPTION_PASSWORD";
	String OPTION_PASSWORD_DEFAULT = null;

	String OPTION_PROGRESS_MONITOR = "PROGRESS_MONITOR";

	/**
	 * Allows to specify an own {@link IEADriver} instance.
	 */
	String OPTION_DB_DRIVER = "DB_DRIVER";

	/**
	 * Allows to specify an own {@link IGuidProvider} instance, overriding the default provider which is determined by the settings in the user's EA preference store. If not set, an
	 * appropriate provider is determined via the settings in the users EA preference store.
	 */
	String OPTION_GUID_PROVIDER = "GUID_PROVIDER";

	/**
	 * {@link Boolean} constant (default: 'true') whether tagged value notes should be loaded.
	 */
	String OPTION_TAGGED_VALUE_NOTES = "TAGGED_VALUE_NOTES";
	/**
	 * The only default in this interface that EAExtensionManager passes as the fallback; the other
	 * Boolean options fall back to IEAPreferencesConstants values instead of their *_DEFAULT
	 * constants.
	 */
	boolean OPTION_TAGGED_VALUE_NOTES_DEFAULT = true;

	/**
	 * {@link Boolean} constant. If 'true', duplicated keys will cause the both values to be set to the feature. This leads to a non-unique cardinality. If 'false', only the last read value will be
	 * stored. Default value is 'false'.
	 */
	String OPTION_DUPLICATE_TAGGED_VALUE_KEYS = "DUPLICATE_TAGGED_VALUE_KEYS"; //$NON-NLS-1$
	Boolean OPTION_DUPLICATE_TAGGED_VALUE_KEYS_DEFAULT = Boolean.FALSE;

	// --- end of options ------------------------------------------

	// --- EA bridge extenders in general ------------------------------------------

	String EA_CONTENT_FACTORY = "EA_CONTENT_FACTORY";

	/**
	 * Plug-in id of the 'contentFactory' extension. A contentFactory extension points to a factory to create resource contents from EA resources.
	 */
	String EA_CONTENT_FACTORY_EXTENSION_ID = "com.syvilia.bridges.ea.core.contentFactory";

	/**
	 * Plug-in id of the 'resourceAdapter' extension. A resourceAdapter extension points to a factory to create additional resource contents from an EAResource.
	 */
	String EA_RESOURCE_ADAPTER_EXTENSION_ID = "com.syvilia.bridges.ea.core.resourceAdapter";

	/**
	 * Plug-in id of the 'guidProvider' extension point. A guidProvider extension points to a factory to create {@link IGuidProvider} instances.
	 * 
	 * @see IGuidProvider
	 * @see DefaultGuidProvider
	 */
	String GUID_PROVIDER_EXTENSION_ID = "com.syvilia.bridges.ea.core.guidProvider";

	/**
	 * Plug-in id of the 'eaLanguages' extension point which allows to add languages.
	 */
	String EA_LANGUAGES_EXTENSION_ID = "com.syvilia.bridges.ea.core.eaLanguages";

	// --- errors, warnings, infos ----------------------------------------------------------

	/**
	 * A {@link Boolean} constant (default: 'false'). If it is set to 'true', loading of the EA resource will fail instead of continuing reading the data.
	 */
	String OPTION_ABORT_ON_FIRST_ERROR = "OPTION_ABORT_ON_FIRST_ERROR"; //$NON-NLS-1$
	Boolean OPTION_ABORT_ON_FIRST_ERROR_DEFAULT = Boolean.FALSE;

	/**
	 * Determines if EA bridge should log errors to Eclipse's error log. Values:
	 * <ul>
	 * <li>{@link Boolean#TRUE}</li>
	 * <li>{@link Boolean#FALSE}, (default)</li>
	 * </ul>
	 */
	String OPTION_REPORT_TO_ERROR_LOG = "OPTION_REPORT_TO_ERROR_LOG"; //$NON-NLS-1$
	Boolean OPTION_REPORT_TO_ERROR_LOG_DEFAULT = Boolean.FALSE;

	/**
	 * If 'true', resource markers will be created for errors on the related model file.
	 */
	String OPTION_REPORT_AS_RESOURCE_MARKERS = "OPTION_REPORT_AS_RESOURCE_MARKERS"; //$NON-NLS-1$
	Boolean OPTION_REPORT_AS_RESOURCE_MARKERS_DEFAULT = Boolean.TRUE;
	String EA_ERROR_MARKER_TYPE = "com.syvilia.bridges.ea.core.loaderror";

	/**
	 * {@link Boolean} constant. If 'true', a hash code will be calculated for the input data before the EA Resource will reload it.
	 */
	String OPTION_RELOAD_ONLY_ON_HASH_CHANGE = "OPTION_RELOAD_ONLY_ON_HASH_CHANGE"; //$NON-NLS-1$
	Boolean OPTION_RELOAD_ONLY_ON_HASH_CHANGE_DEFAULT = Boolean.FALSE;

	/**
	 * {@link Integer}
	 */
	String OPTION_AUTO_COMMIT_LARGE_TRANSACTIONS = "OPTION_AUTO_COMMIT_LARGE_TRANSACTIONS";
	/**
	 * EAExtensionManager.getLoadOptionInteger also accepts a numeric string such as " 1000 " but
	 * not a Long, and yields null for an out-of-range string such as "3000000000".
	 */
	int OPTION_AUTO_COMMIT_LARGE_TRANSACTIONS_DEFAULT = 50_000;

	/**
	 * URI for tagged values
	 * 
	 * @noreference
	 */
	String TAG_URI = "http://com.syvilia.bridges.ea.uml/TaggedValue";

	/**
	 * URI for tagged value notes
	 * 
	 * @noreference
	 */
	String TAG_NOTE_URI = "http://com.syvilia.bridges.ea.uml/TaggedValueNotes";

	/**
	 * Source URI for EA specific data
	 * 
	 * @noreference
	 */
	String EA_SPECIFICS_SOURCE = "http://com.syvilia.bridges.ea.uml/EA-specifics";

	/**
	 * @noreference
	 */
	Pattern URI_FRAGMENT_PATTERN_ID = Pattern.compile("([a-zA-Z0-9\\.]+)_(" + EAObjectType.PACKAGE + "|" + EAObjectType.ATTRIBUTE + "|" + EAObjectType.OPERATION + "|" + EAObjectType.ELEMENT + "|"
			+ EAObjectType.CONNECTOR + ")_(\\-?[0-9]+)");

	/**
	 * @noreference
	 */
	Pattern PATTERN_GUID = Pattern.compile("(?:\\{|%7B)[_a-zA-Z0-9\\-]+(?:\\}|%7D)");

	/**
	 * @noreference
	 */
	Pattern URI_FRAGMENT_PATTERN_GUID = Pattern.compile("([a-zA-Z0-9\\.]+)_(" + PATTERN_GUID.pattern() + ")");

	/**
	 * Specifies a new URI for the resource. <strong>This method should only be called if you know what you're doing.</strong>
	 * 
	 * @param newURI
	 *            the new URI or null if the new URI is not specified
	 */
	void setURI(URI newURI);

	Map<Object, Object> getDefaultLoadOptions();

	Map<Object, Object> getDefaultSaveOptions();

	boolean isReadonly();

	/**
	 * Adapts this resource to the given type, optionally using the given context element.
	 * 
	 * @return the adapter, or <code>null</code> if there is none for the type
	 */
	<T> T adapt(Class<T> adapterType, Object context);

}
