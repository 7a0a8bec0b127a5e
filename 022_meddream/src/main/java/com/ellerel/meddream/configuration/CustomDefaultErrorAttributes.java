/*
 * Extends Spring Boot's default error attributes. For TokenServiceException and
 * InvalidHisParameterException, the whole map is replaced by the JSON fields of a MessageResource
 * built from the error message. For paths containing /isAuthenticated, it adds the loginEnabled
 * flag from MedDreamProperties.
 */
package com.ellerel.meddream.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellerel.meddream.api.exception.InvalidHisParameterException;
import com.ellerel.meddream.api.exception.TokenServiceException;
import com.ellerel.meddream.api.resource.MessageResource;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.error.DefaultErrorAttributes;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.WebRequest;

/**
 *
 * This component turns token and HIS parameter errors into message resources
 * and adds the login status to errors of the isAuthenticated call.
 */

@Component
public class CustomDefaultErrorAttributes extends DefaultErrorAttributes {

	private final static Logger log = LoggerFactory.getLogger(CustomDefaultErrorAttributes.class);

	@Autowired
	MedDreamProperties medDreamProperties;

	public CustomDefaultErrorAttributes() {
		// Passing true makes the parent store the exception class name under "exception", which
		// getErrorAttributes compares against; both constructors pass true.
		super(true);
	}

	public CustomDefaultErrorAttributes(boolean includeException) {
		super(true);
	}

	@Override

	public Map<String, Object> getErrorAttributes(WebRequest webRequest, boolean includeStackTrace) {
		Map<String, Object> map = super.getErrorAttributes(webRequest, includeStackTrace);

		if (TokenServiceException.class.getName().equals(map.get("exception")) ||
			InvalidHisParameterException.class.getName().equals(map.get("exception"))) {
			try {
				MessageResource messageResource = new MessageResource(null, null,
					MessageResource.MessageType.error,
					(String) map.get("message")
				);
				ObjectMapper objectMapper = new ObjectMapper();
				String s = objectMapper.writeValueAsString(messageResource);
				// The round trip through a JSON string yields a plain map holding only what
				// MessageResource serializes to, so the default keys are dropped. If this fails,
				// the error is logged and the default map is kept.
				map = objectMapper.readValue(s, HashMap.class);

			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
		}

		String path = (String)map.get("path");
		if (path != null && path.contains("/isAuthenticated")) {
			map.put("loginEnabled", medDreamProperties.isLoginEnabled());
		}

		return map;
	}

}
