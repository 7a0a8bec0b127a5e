/*
 * Response tagged OPEN_LINK that carries a Link built from a target string and its search
 * parameters.
 */
package com.ellerel.medcad.definitions.responses;

import com.ellerel.medcad.definitions.links.Link;

public class ResponseOpenLink extends PluginResponse {

	public final Link link;
	public ResponseOpenLink(Link link) {
		super(ResponseType.OPEN_LINK);
		this.link = link;
	}
}
