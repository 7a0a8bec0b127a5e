package com.syvilia.bridges.ea.core.internal.preferences;

/**
 * Defaults of the preferences that back the Boolean load options of EAResource.
 */
public interface IEAPreferencesConstants {

	Boolean ABORT_ON_FIRST_ERROR_VALUE = Boolean.FALSE;
	Boolean RELOAD_ONLY_ON_HASH_CHANGE_VALUE = Boolean.FALSE;
	Boolean REPORT_ERROR_TO_ERROR_LOG_VALUE = Boolean.FALSE;
	Boolean REPORT_ERROR_AS_RESOURCE_MARKER_VALUE = Boolean.TRUE;
	Boolean DUPLICATE_TAGGED_VALUE_KEYS_DEFAULT_VALUE = Boolean.FALSE;
}
