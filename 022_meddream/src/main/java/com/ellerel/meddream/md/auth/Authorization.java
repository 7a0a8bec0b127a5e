/*
 * Builds the final set of granted authorities for a user who has just been authenticated, and
 * connects the session to licensing. grantCustomAuthorities is the entry point. It first calls
 * connectLicensing, then merges the token's own authorities with roles from the authorization
 * properties: login defaults and per-user roles for username/password logins, or HIS defaults for
 * HIS tokens. Next it optionally remaps roles and drops roles the licence or system settings
 * forbid. Finally it returns a new token of the same kind carrying the adjusted list. The licence
 * checks and the patient-history feature check both use the session ID taken from the token
 * details.
 */
package com.ellerel.meddream.md.auth;

import com.ellerel.license.exception.LicenseException;
import com.ellerel.meddream.api.resource.SystemFileSettingsResource;
import com.ellerel.meddream.configuration.LicConfiguration;
import com.ellerel.meddream.configuration.authentication.AuthenticationInMemoryProperties;
import com.ellerel.meddream.configuration.authentication.AuthorizationProperties;
import com.ellerel.meddream.md.auth.token.CustomUsernamePasswordAuthenticationToken;
import com.ellerel.meddream.md.auth.token.HisAuthenticationToken;
import com.ellerel.meddream.md.auth.token.SessionDetails;
import com.ellerel.meddream.service.LicensingService;
import com.ellerel.meddream.settings.SystemSettingsService;
import com.ellerel.pacs.gateway.sdk.model.ExtraParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.springframework.security.access.AuthorizationServiceException;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.stereotype.Component;

@Component
public class Authorization {

	private final AuthorizationProperties authorizationProperties;
	private final LicensingService licensingService;
	private final SystemSettingsService systemSettingsService;
	private final LicConfiguration licConfiguration;

	public Authorization(AuthorizationProperties authorizationProperties, LicensingService licensingService, SystemSettingsService systemSettingsService, LicConfiguration licConfiguration) {
		this.authorizationProperties = authorizationProperties;
		this.licensingService = licensingService;
		this.systemSettingsService = systemSettingsService;
		this.licConfiguration = licConfiguration;
	}

	/**
	 * Returns the input unchanged when it is not authenticated. Otherwise it returns a new token
	 * with the same principal, credentials and details but the rebuilt authority list.
	 */
	public Authentication grantCustomAuthorities(Authentication authentication, String sessionId) {
		try {
			Authentication ret = authentication;

			if (authentication.isAuthenticated()) {
				connectLicensing((AbstractAuthenticationToken) authentication);
				List<GrantedAuthority> authorities = new ArrayList<>();
				authorities.addAll(authentication.getAuthorities());

				// The order matters here: defaults are added first, then remapping, then licence
				// filtering. As a result, roles produced by remapping are also removed when the
				// licence or settings do not allow them.
				if (authentication instanceof UsernamePasswordAuthenticationToken) {
					authorities.addAll(getApplicationPropertiesAuthorities((UserDetails) authentication.getPrincipal()));
					remapRoles(authorities);
					removeNotValidGrantedAuthority(authorities, sessionId);
					ret = new CustomUsernamePasswordAuthenticationToken(authentication.getPrincipal(), authentication.getCredentials(), authorities,
							new ExtraParameters(), authentication.getDetails());
				} else { // HisAuthenticationToken
					// Any authenticated token that is not a UsernamePasswordAuthenticationToken is
					// handled as a HisAuthenticationToken. HIS tokens skip role remapping and keep
					// their HIS action and extra parameters.
					authorities.addAll(getHisAuthorities());
					removeNotValidGrantedAuthority(authorities, sessionId);
					ret = new HisAuthenticationToken((String) authentication.getCredentials(), authentication.getPrincipal(),
							((HisAuthenticationToken) authentication).getHisAction(), authorities,
							((HisAuthenticationToken) authentication).getExtraParameters(), authentication.getDetails());
				}

			}
			return ret;
		} catch (LicenseException e) {
			throw e;
		} catch (Exception e) {
			throw new AuthorizationServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Converts the configured default HIS permissions into Spring roles but leaves out the search
	 * role, so HIS sessions never get it from these defaults.
	 */
	private List<GrantedAuthority> getHisAuthorities() {
		List<GrantedAuthority> authorities = new ArrayList<>();

		for (String role : authorizationProperties.getDefaultHisPermissions()) {
			if (!Roles.AppRole.ROLE_SEARCH.getRole().equals(role))
				authorities.add(new SimpleGrantedAuthority(Roles.Factory.getRole(role).getSpringRole()));
		}
		return authorities;
	}

	/**
	 * Every username/password login gets the user role plus all default login permissions. Any
	 * configured user entry whose name exactly matches the principal's username adds its roles
	 * too, so duplicate entries add their roles twice.
	 */
	private List<GrantedAuthority> getApplicationPropertiesAuthorities(UserDetails authUser) {
		List<GrantedAuthority> authorities = new ArrayList<>();

		authorities.add(new SimpleGrantedAuthority(Roles.AppRole.ROLE_USER.getSpringRole()));
		for(String role : authorizationProperties.getDefaultLoginPermissions())
		{
			authorities.add(new SimpleGrantedAuthority(Roles.Factory.getRole(role).getSpringRole()));
		}
		for(AuthenticationInMemoryProperties.AuthenticationUser user : authorizationProperties.getUsers())
		{
			if (user.getUserName().equals(authUser.getUsername()))
			{
				for(String role : user.getRole())
					authorities.add(new SimpleGrantedAuthority(Roles.Factory.getRole(role).getSpringRole()));
			}
		}

		return authorities;
	}

	/**
	 * Both checks rely on SimpleGrantedAuthority equality, which compares role strings, so a new
	 * instance matches an entry already in the list.
	 */
	private void removeNotValidGrantedAuthority(List<GrantedAuthority> authorities, String sessionId) {
		// 256 is the licence module for 3D rendering
		if(authorities.contains(new SimpleGrantedAuthority(Roles.AppRole.ROLE_3D_RENDERING.getSpringRole()))) {
			if(!licensingService.hasModule(sessionId, 256))
				authorities.remove(new SimpleGrantedAuthority(Roles.AppRole.ROLE_3D_RENDERING.getSpringRole()));
		}

		if(authorities.contains(new SimpleGrantedAuthority(Roles.AppRole.ROLE_PATIENT_HISTORY.getSpringRole()))) {
			SystemFileSettingsResource.Features features = systemSettingsService.loadFileSettings().getFeatures();
			// Only an explicit false removes the patient-history role. A null setting leaves the
			// role in place.
			if(Boolean.FALSE.equals(features.patientHistory)) {
				authorities.remove(new SimpleGrantedAuthority(Roles.AppRole.ROLE_PATIENT_HISTORY.getSpringRole()));
			}
		}
	}


	/**
	 * The list size is read again on each pass, so roles appended by remapping are themselves
	 * looked up and can chain. Spaces are stripped before the lookup: an authority "ROLE X" is
	 * looked up under the key "ROLEX". Mapped names that Roles.Factory cannot resolve are skipped.
	 */
	private void remapRoles(List<GrantedAuthority> authorities)
	{
		Map<String, List<String>> map = authorizationProperties.getRemapRoles();
		if(!map.isEmpty())
		{
			for(int i = 0; i < authorities.size(); i++) {
				String key = authorities.get(i).getAuthority().replace(" ", "");
				if (map.containsKey(key)) {
					for (String role: map.get(key)) {
						Roles.AppRole appRole = Roles.Factory.getRole(role);
						if (appRole != null)
							authorities.add(new SimpleGrantedAuthority(appRole.getSpringRole()));
					}
				}
			}
		}
	}

	/**
	 * The session ID comes from the SessionDetails held as the token details. The null checks let
	 * licensing be skipped when no service is present. A veterinary licence on a non-veterinary
	 * build stops the whole JVM with exit status 100.
	 */
	public void connectLicensing(AbstractAuthenticationToken authentication) {
		String sessionId = getHttpSession(authentication).getId();
		if(licensingService != null)
			licensingService.connect(sessionId);

		if (!licConfiguration.isVeterinaryBuild() && licensingService != null && licensingService.isVetLicense(sessionId))
			System.exit(100);
	}

	private HttpSession getHttpSession(Authentication authentication) {
		return ((SessionDetails) authentication.getDetails()).getHttpSession();
	}
}
