package com.ellerel.meddream.md.auth.token;

import java.util.Map;

import javax.servlet.http.HttpSession;

/**
 * Authentication details holding the HTTP session and the remote address
 */
public class SessionDetails {
	
	private final HttpSession httpSession;
	private final String remoteAddress;
	private final Map<String,Object> additionalInfo;
	
	/**
	 * additionalInfo stays null here, so readers of getAdditionalInfo must handle null.
	 */
	public SessionDetails(HttpSession httpSession, String remoteAddress) {
		this(httpSession, remoteAddress, null);
	}
	
	public SessionDetails(HttpSession httpSession, String remoteAddress, Map<String,Object> additionalInfo) {
		this.httpSession = httpSession;
		this.remoteAddress = remoteAddress;
		this.additionalInfo = additionalInfo;
	}

	/**
	 * @return the httpSession
	 */
	public HttpSession getHttpSession() {
		return httpSession;
	}

	/**
	 * @return the remoteAddress
	 */
	public String getRemoteAddress() {
		return remoteAddress;
	}

	/**
	 * @return the additionalInfo
	 */
	public Map<String,Object> getAdditionalInfo() {
		return additionalInfo;
	}

}
