/*
 * Response with no payload that only carries the CLOSE_FORM tag.
 */
package com.ellerel.medcad.definitions.responses;

public class ResponseCloseForm extends PluginResponse {
	
	public ResponseCloseForm() {
		super(ResponseType.CLOSE_FORM);
	}

}
