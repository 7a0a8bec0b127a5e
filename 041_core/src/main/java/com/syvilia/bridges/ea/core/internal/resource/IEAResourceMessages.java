/*
 * Holds fixed English message texts as interface constants for EA model loading. These cover
 * status node texts for the trial limit, failed loads and license problems, and error texts for
 * operations that need a database connection, for saving over an existing file, and for creating
 * resources for remote databases. Some constants are built from others, so the website constant
 * ends up in the trial and license contact texts.
 */
package com.syvilia.bridges.ea.core.internal.resource;

/**
 * Localization interface for EA model loading; contains fix texts always in English.
 */
public interface IEAResourceMessages {

	String EA_BRIDGE_WEBSITE = "http://www.vendor.example/product/"; //$NON-NLS-1$

	String TRIAL_NODE_TEXT = "SYVILIA EA-Bridge trial version model limit has been reached (max 1000 elements)."; //$NON-NLS-1$
	/**
	 * The details end with the website constant appended directly after the sentence.
	 */
	String TRIAL_NODE_DETAILS = "Please use a smaller model for evaluation or contact us to purchase full version: " + EA_BRIDGE_WEBSITE; //$NON-NLS-1$

	String LOAD_FAILED_NODE_TEXT = "Could not load EA model - Please check the Error Log View for details."; //$NON-NLS-1$
	String LOAD_EXCEPTION_TEXT = "The following exception(s) occurred while loading the model."; //$NON-NLS-1$
	String LOAD_FAILED_NODE_DETAILS = "Make sure that the EAP file exists and is valid."; //$NON-NLS-1$
	String LOAD_FAILED_NODE_DETAILS2 = "Make sure that a database driver is installed (check preferences)."; //$NON-NLS-1$

	String INVALID_LICENSE_NOTE_TEXT = "Invalid or missing license for SYVILIA EA-Bridge"; //$NON-NLS-1$
	// text to be appended to INVALID_LICENSE_NOTE_TEXT
	String INVALID_LICENSE_NOTE_TEXT_CONTACT = "; please make sure you have a valid license: " + EA_BRIDGE_WEBSITE; //$NON-NLS-1$
	// combined string
	String INVALID_LICENSE_NOTE_TEXT_WITH_CONTACT = INVALID_LICENSE_NOTE_TEXT + INVALID_LICENSE_NOTE_TEXT_CONTACT;

	String INVALID_LICENSE_LAST_MESSAGE_PART = "Please fix or renew your license or uninstall SYVILIA EA-Bridge."; //$NON-NLS-1$

	/**
	 * Two literals are joined into this one constant, and the NON-NLS marker follows the second
	 * literal.
	 */
	String NOT_CONNECTED_MESSAGE = "This operation is not supported because the EAResource is not connected to a database." +
		" Make sure that the resource is loaded properly."; //$NON-NLS-1$

	/**
	 * This ends with a colon and a space, so it reads as a prefix with a file path appended after
	 * it.
	 */
	String SAVE_FILE_ALREADY_EXISTS =
		"This resource was initialized with a URI that points to a non-existing file, but right now it seems to exist. Overwriting existing eap-files is not possible: "; //$NON-NLS-1$

	String CREATE_REMOTE_NOT_POSSIBLE =
		"EAResources cannot be created for remote databases. Please create a new resource via the appropriate wizard."; //$NON-NLS-1$

}
