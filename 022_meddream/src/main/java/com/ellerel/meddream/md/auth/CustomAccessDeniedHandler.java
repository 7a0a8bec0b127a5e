/*
 * Replaces the default access-denied response with a JSON error body and status 403. The exception
 * message is wrapped in an error-type MessageResource. Nothing is written once the response is
 * already committed.
 */
package com.ellerel.meddream.md.auth;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.resource.MessageResource;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.web.access.AccessDeniedHandlerImpl;

public class CustomAccessDeniedHandler extends AccessDeniedHandlerImpl {
	
	public void handle(
			HttpServletRequest request, 
			HttpServletResponse response,
			AccessDeniedException accessDeniedException) 
					throws IOException {

		// A committed response can no longer change its status or headers, so the handler does
		// nothing in that case.
		if (!response.isCommitted()) {
			ObjectMapper objectMapper = new ObjectMapper();
			MessageResource messageResource = new MessageResource(null, null, MessageResource.MessageType.error, accessDeniedException.getMessage());

			response.setContentType("application/json");
			response.setStatus(HttpServletResponse.SC_FORBIDDEN);
			objectMapper.writeValue(response.getOutputStream(), messageResource);
		}
	}
}
