/*
 * Registers the authentication provider beans, and each one is created only when its own Spring
 * profile is active, such as auth-ldap, auth-his or auth-kerberosldap. Every provider gets the
 * shared Authorization component, the LicensingService and the ApplicationEventPublisher. Most
 * also get a properties object that says how credentials are checked (LDAP, database, form,
 * in-memory or HIS settings); the Swisscom variant gets the PACS gateway and audit setup instead.
 * The LDAP profiles build a context source first and inject it into the provider. The Kerberos
 * profile chains three beans: a JAAS login config, a Kerberos LDAP context source that uses it,
 * and a provider built on that source.
 */
package com.ellerel.meddream.md.auth;

import com.ellerel.meddream.audit.AuditMessageFactory;
import com.ellerel.meddream.configuration.LicConfiguration;
import com.ellerel.meddream.configuration.audit.AuditConfiguration;
import com.ellerel.meddream.configuration.authentication.AuthenticationDatabaseProperties;
import com.ellerel.meddream.configuration.authentication.AuthenticationFormProperties;
import com.ellerel.meddream.configuration.authentication.AuthenticationHisProperties;
import com.ellerel.meddream.configuration.authentication.AuthenticationInMemoryProperties;
import com.ellerel.meddream.configuration.authentication.AuthenticationLdapProperties;
import com.ellerel.meddream.content.PacsGatewayWrapper;
import com.ellerel.meddream.md.auth.kerberos.CustomKerberosLdapContextSource;
import com.ellerel.meddream.md.auth.kerberos.CustomSunJaasKrb5LoginConfig;
import com.ellerel.meddream.md.auth.provider.BasicAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.CustomLdapAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.DbConnectionAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.Dcm4cheeAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.DcmsysAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.EdgeAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.HisAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.InMemoryAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.MeddreamAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.PacsoneAuthenticationProvider;
import com.ellerel.meddream.md.auth.provider.SwisscomKosAuthenticationProvider;
import com.ellerel.meddream.service.LicensingService;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;
import org.springframework.security.kerberos.client.config.SunJaasKrb5LoginConfig;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.util.StringUtils;

@Configuration
public class AuthenticationProviderConfiguration {

	/**
	 * One context source bean serves all three LDAP profiles (generic, OpenLDAP and Active
	 * Directory). It is named explicitly so customLdapAuthenticationProvider can take it by type,
	 * and it connects to the URL from the LDAP properties.
	 */
	@Bean(name = "contextSource")
	@Profile({"auth-ldap", "auth-openldap", "auth-activedirectory"})
	public DefaultSpringSecurityContextSource contextSource(AuthenticationLdapProperties authLdapProperties) {
		DefaultSpringSecurityContextSource contextSource = new DefaultSpringSecurityContextSource(authLdapProperties.getUrl());
		// The bind DN is optional. When it is null or empty, no user DN or password is set on the
		// context source, so the bind password property is ignored as well.
		if (!StringUtils.isEmpty(authLdapProperties.getBindUserDn())) {
			contextSource.setUserDn(authLdapProperties.getBindUserDn());
			contextSource.setPassword(authLdapProperties.getBindUserPassword());
		}

		return contextSource;
	}

	/**
	 * Both this bean and kerberosLdapAuthenticationProvider return
	 * CustomLdapAuthenticationProvider, so the qualifier lets injection points pick one by name.
	 * This plain LDAP variant passes false as the last constructor flag, while the Kerberos
	 * variant passes true.
	 */
	@Bean
	@Qualifier("customLdapAuthenticationProvider")
	@Profile({"auth-ldap", "auth-openldap", "auth-activedirectory"})
	public CustomLdapAuthenticationProvider customLdapAuthenticationProvider(
			DefaultSpringSecurityContextSource contextSource, Authorization authorization,
			LicensingService licensingService, ApplicationEventPublisher publisher,
			AuthenticationLdapProperties authLdapProperties) {

		return new CustomLdapAuthenticationProvider(contextSource, authLdapProperties,
				authorization, licensingService, publisher, false);
	}

	/**
	 * Credentials come from the in-memory properties. The LicConfiguration parameter is not passed
	 * to the provider.
	 */
	@Bean
	@Profile("auth-inmemory")
	public InMemoryAuthenticationProvider inMemoryAuthenticationProvider(
			AuthenticationInMemoryProperties authInMemoryProperties,
			Authorization authorization, LicensingService licensingService, 
			LicConfiguration licConfiguration,
			ApplicationEventPublisher publisher) {

		return new InMemoryAuthenticationProvider(authInMemoryProperties, authorization,
				licensingService, publisher);
	}

	/**
	 * Unlike the other providers, this one takes no authentication properties. It works through
	 * the PACS gateway wrapper and also receives the audit message factory and audit
	 * configuration.
	 */
	@Bean
	@Profile("auth-swisscom")
	public SwisscomKosAuthenticationProvider swisscomKosAuthenticationProvider(Authorization authorization,
			PacsGatewayWrapper pacsGatewayWrapper, LicensingService licensingService, 
			LicConfiguration licConfiguration,
			ApplicationEventPublisher publisher, AuditMessageFactory auditMessageFactory,
			AuditConfiguration auditConfiguration) {

		return new SwisscomKosAuthenticationProvider(authorization, pacsGatewayWrapper, licensingService,
				publisher, auditMessageFactory, auditConfiguration);
	}

	/**
	 * The pacsone, dcm4chee, db-connection, edge and meddream providers all take the same
	 * AuthenticationDatabaseProperties and differ only in the provider class chosen by the
	 * profile.
	 */
	@Bean
	@Profile("auth-pacsone")
	public PacsoneAuthenticationProvider pacsoneAuthenticationProvider(
			AuthenticationDatabaseProperties authDatabaseProperties, Authorization authorization,
			LicensingService licensingService,
			LicConfiguration licConfiguration,
			ApplicationEventPublisher publisher) {

		return new PacsoneAuthenticationProvider(authDatabaseProperties, authorization,
				licensingService, publisher);
	}

	@Bean
	@Profile("auth-dcm4chee")
	public Dcm4cheeAuthenticationProvider dcm4cheeAuthenticationProvider(
			AuthenticationDatabaseProperties authDatabaseProperties, Authorization authorization,
			LicensingService licensingService, ApplicationEventPublisher publisher) {

		return new Dcm4cheeAuthenticationProvider(authDatabaseProperties, authorization,
				licensingService, publisher);
	}

	@Bean
	@Profile("auth-db-connection")
	public DbConnectionAuthenticationProvider dbConnectionAuthenticationProvider(
			AuthenticationDatabaseProperties authDatabaseProperties, Authorization authorization,
			LicensingService licensingService, ApplicationEventPublisher publisher) {

		return new DbConnectionAuthenticationProvider(authDatabaseProperties, authorization,
				licensingService, publisher);
	}

	/**
	 * The bean is named formAuthenticationProvider after the method, although its type is
	 * BasicAuthenticationProvider. It reads the form authentication properties.
	 */
	@Bean
	@Profile("auth-basic")
	public BasicAuthenticationProvider formAuthenticationProvider(
			AuthenticationFormProperties authFormProperties, Authorization authorization,
			LicensingService licensingService, ApplicationEventPublisher publisher) {

		return new BasicAuthenticationProvider(authFormProperties, authorization,
				licensingService, publisher);
	}

	/**
	 * Dcmsys shares the form authentication properties with the auth-basic provider.
	 */
	@Bean
	@Profile("auth-dcmsys")
	public DcmsysAuthenticationProvider dcmsysAuthenticationProvider(
			AuthenticationFormProperties authFormProperties, Authorization authorization,
			LicensingService licensingService, LicConfiguration licConfiguration,
			ApplicationEventPublisher publisher) {

		return new DcmsysAuthenticationProvider(authFormProperties, authorization,
				licensingService, publisher);
	}

	@Bean
	@Profile("auth-edge")
	public EdgeAuthenticationProvider edgeAuthenticationProvider(
			AuthenticationDatabaseProperties authDatabaseProperties, Authorization authorization,
			LicensingService licensingService, ApplicationEventPublisher publisher) {

		return new EdgeAuthenticationProvider(authDatabaseProperties, authorization,
				licensingService, publisher);
	}

	@Bean
	@Profile("auth-meddream")
	public MeddreamAuthenticationProvider meddreamAuthenticationProvider(
			AuthenticationDatabaseProperties authDatabaseProperties, Authorization authorization,
			LicensingService licensingService, ApplicationEventPublisher publisher) {

		return new MeddreamAuthenticationProvider(authDatabaseProperties, authorization,
				licensingService, publisher);
	}

	/**
	 * The HIS provider needs the HIS properties and the PACS gateway wrapper, passed in a
	 * different order from the other constructors.
	 */
	@Bean
	@Profile("auth-his")
	public HisAuthenticationProvider hisAuthenticationProvider(Authorization authorization,
			PacsGatewayWrapper pacsGatewayWrapper,
			AuthenticationHisProperties authHisProperties,
			LicensingService licensingService,
			LicConfiguration licConfiguration,
			ApplicationEventPublisher publisher) {

		return new HisAuthenticationProvider(authHisProperties, authorization, pacsGatewayWrapper,
				licensingService, publisher);
	}

	/**
	 * Unlike the plain LDAP provider, this one does not take a context source parameter. It builds
	 * the Kerberos context source through the method below.
	 */
	@Bean
	@Qualifier("kerberosLdapAuthenticationProvider")
	@Profile("auth-kerberosldap")
	public CustomLdapAuthenticationProvider kerberosLdapAuthenticationProvider(
			Authorization authorization, LicensingService licensingService, ApplicationEventPublisher publisher,
			AuthenticationLdapProperties authLdapProperties) {

		// The direct call to kerberosLdapContextSource goes through the @Configuration proxy, so
		// Spring returns the singleton bean instead of building a second context source.
		return new CustomLdapAuthenticationProvider(kerberosLdapContextSource(authLdapProperties),
				authLdapProperties, authorization, licensingService, publisher, true);
	}

	/**
	 * The Kerberos context source is built from the LDAP properties and gets the login config
	 * through another proxied bean call, so it shares the singleton from loginConfig.
	 */
	@Bean
	@Profile("auth-kerberosldap")
	public CustomKerberosLdapContextSource kerberosLdapContextSource(
			AuthenticationLdapProperties authLdapProperties) {
		CustomKerberosLdapContextSource contextSource =
				new CustomKerberosLdapContextSource(authLdapProperties);
		contextSource.setLoginConfig(loginConfig());

		return contextSource;
	}

	@Bean
	@Profile("auth-kerberosldap")
	public SunJaasKrb5LoginConfig loginConfig() {
		SunJaasKrb5LoginConfig loginConfig = new CustomSunJaasKrb5LoginConfig();
		// The login uses the Kerberos ticket cache and acts as the initiator. Both flags are set
		// before the config is returned and wired into the context source.
		loginConfig.setUseTicketCache(true);
		loginConfig.setIsInitiator(true);

		return loginConfig;
	}

}
