package com.ellerel.meddream.md.auth.token;

import com.ellerel.meddream.md.auth.action.HisAction;
import com.ellerel.meddream.md.auth.action.JsonTokenRequest;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * A specific Authentication token built for working with requests
 * from HIS Systems
 */
public class HisAuthenticationToken extends AbstractAuthenticationToken implements ExtraParametersHolder {

	private static final long serialVersionUID = -5538118679954400927L;
	
	private final String token;
	/**
	 * Only token and requestParams are serialised. The transient fields read back as null after
	 * deserialisation.
	 */
	private final transient Object principal;
	private final Map<String, List<String>> requestParams;
	private final transient HisAction hisAction;
	private final transient ExtraParameters extraParameters;
	private final transient JsonTokenRequest jsonTokenRequest;
	
	/**
	 * This is the constructor used initially HIS authentification
	 */
	public HisAuthenticationToken(String token) {
		super(null);
		this.token = token;
		this.hisAction = null;
		this.extraParameters = null;
		this.jsonTokenRequest = null;
		this.requestParams = null;
		this.principal = null;
	}
	
	/**
	 * This is the constructor is used in multi param HIS authentification
	 * @param requestParams containing valid request parameters and their values
	 */
	public HisAuthenticationToken(String token, Map<String, List<String>> requestParams) {
		super(null);
		this.token = token;
		this.hisAction = null;
		this.extraParameters = null;
		this.jsonTokenRequest = null;
		this.requestParams = requestParams;
		this.principal = null;
	}
	
	/**
	 * This constructor is used in HIS authentication during the token resolve phase.
	 */
	public HisAuthenticationToken(String token, JsonTokenRequest jsonTokenRequest) {
		super(null);
		this.requestParams = null;
		this.hisAction = null;
		this.extraParameters = null;
		this.token = token;
		this.jsonTokenRequest = jsonTokenRequest;
		this.principal = null;
	}
	
	
	/**
	 * Constructor for an authenticated token.
	 */
	public HisAuthenticationToken(String token, Object principal, HisAction hisAction, 
			Collection<? extends GrantedAuthority> authorities, ExtraParameters extraParameters, Object details) {
		super(authorities);
		this.requestParams = null;
		this.jsonTokenRequest = null;
		this.token = token;
	    this.hisAction = hisAction;
	    this.extraParameters = extraParameters;
		this.principal = principal;
		setDetails(details);
	    setAuthenticated(true);
	}

	/**
	 * @see AbstractAuthenticationToken#getCredentials()
	 */
	@Override
	public Object getCredentials() {
		// Holds the raw HIS token, or the key built by getTokenKey for multi-parameter requests.
		return token;
	}

	/**
	 * @see AbstractAuthenticationToken#getPrincipal()
	 * @return User set as Principal
	 */
	@Override
	public Object getPrincipal() {
		return principal;
	}
	
	/**
	 * @return Valid External request parameters and their values
	 */
	public Map<String, List<String>> getRequestParams() {
		return requestParams;
	}

	/**
	 * @return the hisAction
	 */
	public HisAction getHisAction() {
		return hisAction;
	}

	@Override
	public ExtraParameters getExtraParameters() {
		return extraParameters;
	}

	/**
	 * @return the jsonTokenRequest
	 */
	public JsonTokenRequest getJsonTokenRequest() {
		return jsonTokenRequest;
	}

}
