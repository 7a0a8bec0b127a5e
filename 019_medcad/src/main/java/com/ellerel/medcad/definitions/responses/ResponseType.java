/*
 * One tag for each PluginResponse subclass, set in that subclass's constructor.
 */
package com.ellerel.medcad.definitions.responses;

public enum ResponseType {
	SHOW_MESSAGE, SHOW_MEASUREMENTS, SHOW_FORM_MESSAGE, CLOSE_FORM, OPEN_LINK;
	
}
