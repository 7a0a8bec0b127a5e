/*
 * Final response tagged SHOW_MESSAGE that carries one Message; it differs from ResponseFormMessage
 * only in its tag.
 */
package com.ellerel.medcad.definitions.responses;

public final class ResponseMessage extends PluginResponse {
	
	public final Message message;

	public ResponseMessage(Message message) {
		super(ResponseType.SHOW_MESSAGE);
		this.message = message;
	}
	
}
