/*
 * Response tagged SHOW_FORM_MESSAGE that carries one Message with its type, text and links.
 */
package com.ellerel.medcad.definitions.responses;

public class ResponseFormMessage extends PluginResponse {
	
	public final Message message;

	public ResponseFormMessage(Message message) {
		super(ResponseType.SHOW_FORM_MESSAGE);
		this.message = message;
	}
	
}
