/*
 * Base for plugin responses; the package-private constructor means every subclass must sit in this
 * package.
 */
package com.ellerel.medcad.definitions.responses;

public abstract class PluginResponse {
	public final ResponseType type;
	PluginResponse(ResponseType type) {
		this.type = type;
	}
}
