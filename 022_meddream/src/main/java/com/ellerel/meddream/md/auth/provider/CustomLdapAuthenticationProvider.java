/*
 * Authenticates users against an LDAP directory by handing the request to a Spring Security
 * LdapAuthenticationProvider that the constructor builds from the configured properties, then adds
 * application authorities, a role check and post-login steps on top. The constructor chooses the
 * authenticator: password comparison when a password attribute is set, a Kerberos bind for a
 * CustomKerberosLdapContextSource, and a plain bind otherwise. It also chooses the authorities
 * populator, and users are found either by a search or by a DN pattern. authenticate runs the
 * delegate, passes its result and the HTTP session id to Authorization.grantCustomAuthorities,
 * checks roles and calls afterSuccess. afterPropertiesSet checks that related properties are set
 * together.
 */
package com.ellerel.meddream.md.auth.provider;

import com.ellerel.meddream.configuration.authentication.AuthenticationLdapProperties;
import com.ellerel.meddream.md.auth.Authorization;
import com.ellerel.meddream.md.auth.kerberos.CustomKerberosLdapContextSource;
import com.ellerel.meddream.md.auth.kerberos.KerberosBindAuthenticator;
import com.ellerel.meddream.service.LicensingService;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.SpringSecurityMessageSource;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;
import org.springframework.security.ldap.authentication.AbstractLdapAuthenticator;
import org.springframework.security.ldap.authentication.BindAuthenticator;
import org.springframework.security.ldap.authentication.LdapAuthenticationProvider;
import org.springframework.security.ldap.authentication.LdapAuthenticator;
import org.springframework.security.ldap.authentication.PasswordComparisonAuthenticator;
import org.springframework.security.ldap.search.FilterBasedLdapUserSearch;
import org.springframework.security.ldap.userdetails.DefaultLdapAuthoritiesPopulator;
import org.springframework.security.ldap.userdetails.LdapAuthoritiesPopulator;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class CustomLdapAuthenticationProvider extends BaseAuthenticationProvider
        implements InitializingBean {

    /**
     * Built once in the constructor; authenticate and supports both forward to this delegate, so
     * its authenticator and populator settle this provider's behaviour.
     */
    private LdapAuthenticationProvider ldapAuthenticationProvider;

    private final Authorization authorization;

    private final AuthenticationLdapProperties ldapProperties;

    /**
     * When useDefaultLdapAuthoritiesPopulator is true, the stock group populator searches
     * subtrees. When it is false, the nested CustomDefaultLdapAuthoritiesPopulator is used, which
     * reduces group DNs to their cn values.
     */
    public CustomLdapAuthenticationProvider(LdapContextSource contextSource,
                                            AuthenticationLdapProperties ldapProperties, Authorization authorization, LicensingService licensingService, ApplicationEventPublisher publisher, boolean useDefaultLdapAuthoritiesPopulator) {
        super(publisher, licensingService);
        this.authorization = authorization;
        this.ldapProperties = ldapProperties;
        this.ldapAuthenticationProvider = new DefaultLocaleLdapAuthenticationProvider(
                ldapAuthenticator(contextSource, ldapProperties),
                ldapAuthoritiesPopulator(contextSource, ldapProperties, useDefaultLdapAuthoritiesPopulator));
    }

    public static class DefaultLocaleLdapAuthenticationProvider extends LdapAuthenticationProvider {

        public DefaultLocaleLdapAuthenticationProvider(LdapAuthenticator authenticator, LdapAuthoritiesPopulator authoritiesPopulator) {
            super(authenticator, authoritiesPopulator);
            // Replaces the inherited message accessor, so the delegate's failure messages come
            // from Spring Security's bundled messages in the JVM default locale.
            this.messages = new MessageSourceAccessor(new SpringSecurityMessageSource(), Locale.getDefault());
        }
    }

    private LdapAuthenticator ldapAuthenticator(LdapContextSource contextSource,
                                                AuthenticationLdapProperties ldapProperties) {
        // A configured password attribute selects comparison instead of binding as the user. The
        // directory entry's attribute is compared with the submitted password, and
        // NoOpPasswordEncoder passes that password through unchanged.
        if (!StringUtils.isEmpty(ldapProperties.getPasswordAttribute())) {
            PasswordComparisonAuthenticator authenticator = new PasswordComparisonAuthenticator(
                    contextSource);
            authenticator.setPasswordEncoder(NoOpPasswordEncoder.getInstance());
            setSearchOrDnPatterns(authenticator, contextSource, ldapProperties);
            authenticator.setPasswordAttributeName(ldapProperties.getPasswordAttribute());
            return authenticator;
        } else {
            // Kerberos context sources get the Kerberos bind authenticator; every other source
            // falls through to a plain BindAuthenticator.
            if (contextSource instanceof CustomKerberosLdapContextSource) {
                KerberosBindAuthenticator authenticator = new KerberosBindAuthenticator(contextSource);
                setSearchOrDnPatterns(authenticator, contextSource, ldapProperties);
                return authenticator;
            }
            BindAuthenticator authenticator = new BindAuthenticator(contextSource);
            setSearchOrDnPatterns(authenticator, contextSource, ldapProperties);
            return authenticator;
        }
    }

    private void setSearchOrDnPatterns(AbstractLdapAuthenticator authenticator,
                                       LdapContextSource contextSource, AuthenticationLdapProperties ldapProperties) {
        // A DN pattern wins when present; otherwise users are found through the search base and
        // filter. The property is a single string, so at most one pattern is set, and
        // afterPropertiesSet rejects a pattern combined with a filter.
        if (StringUtils.isEmpty(ldapProperties.getUserDnPatterns())) {
            authenticator.setUserSearch(new FilterBasedLdapUserSearch(
                    ldapProperties.getUserSearchBase(), ldapProperties.getUserSearchFilter(),
                    contextSource));
        } else {
            authenticator.setUserDnPatterns(new String[]{ldapProperties.getUserDnPatterns()});
        }
    }

    private DefaultLdapAuthoritiesPopulator ldapAuthoritiesPopulator(LdapContextSource contextSource,
                                                                     AuthenticationLdapProperties ldapProperties, boolean useDefaultLdapAuthoritiesPopulator) {
        DefaultLdapAuthoritiesPopulator populator;
        // Only the stock populator gets subtree search here. The custom one turns it on inside
        // getGroupMembershipRoles instead, except for memberUid filters.
        if (useDefaultLdapAuthoritiesPopulator) {
            populator = new DefaultLdapAuthoritiesPopulator(contextSource, ldapProperties.getGroupSearchBase());
            populator.setSearchSubtree(true);
        } else {
            populator = new CustomDefaultLdapAuthoritiesPopulator(contextSource, ldapProperties.getGroupSearchBase());
        }
        // With no upper-casing and an empty prefix, group names are kept as stored, so a group
        // "Radiologists" becomes the authority "Radiologists" and not "ROLE_RADIOLOGISTS".
        populator.setConvertToUpperCase(false);
        populator.setRolePrefix("");
        // An empty attribute or filter leaves the populator's own default in place.
        if (!StringUtils.isEmpty(ldapProperties.getGroupRoleAttribute())) {
            populator.setGroupRoleAttribute(ldapProperties.getGroupRoleAttribute());

        }
        if (!StringUtils.isEmpty(ldapProperties.getGroupSearchFilter())) {
            populator.setGroupSearchFilter(ldapProperties.getGroupSearchFilter());
        }
        return populator;
    }

    @Override
    public Authentication authenticate(Authentication authentication) {
        try {
            // Inside the try, so a failure to obtain the session also goes through
            // throwAuthException. The session id is needed both for granting authorities and for
            // afterSuccess.
            HttpSession httpSession = getHttpSession(authentication);
            Authentication ret = authorization.grantCustomAuthorities(
                    ldapAuthenticationProvider.authenticate(authentication), httpSession.getId());
            // Runs after grantCustomAuthorities, so roles added by Authorization count toward the
            // check, not just directory groups.
            throwIfRolesAreMissing(ret);
            afterSuccess(httpSession);
            return ret;
        } catch (Exception e) {
            // Every exception, including the delegate's own BadCredentialsException, is converted
            // by throwAuthException, and its result is what gets thrown.
            throw throwAuthException(e);
        }
    }

    @Override
    public boolean supports(Class<?> authentication) {
        return ldapAuthenticationProvider.supports(authentication);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Paired checks: search base and filter must come together, as must bind DN and bind
        // password, and later group base and group filter. An empty value in a pair whose other
        // half is set fails startup with IllegalArgumentException.
        if (!StringUtils.isEmpty(ldapProperties.getUserSearchFilter())) {
            Assert.hasLength(ldapProperties.getUserSearchBase(), "Missing property 'userSearchBase'.");
        }
        if (!StringUtils.isEmpty(ldapProperties.getUserSearchBase())) {
            Assert.hasLength(ldapProperties.getUserSearchFilter(), "Missing property 'userSearchFilter'.");
        }
        if (!StringUtils.isEmpty(ldapProperties.getBindUserDn())) {
            Assert.hasLength(ldapProperties.getBindUserPassword(), "Missing property 'bindUserPassword'.");
        }
        if (!StringUtils.isEmpty(ldapProperties.getBindUserPassword())) {
            Assert.hasLength(ldapProperties.getBindUserDn(), "Missing property 'bindUserDn'.");
        }
        // Exactly one way of locating users is accepted: a search filter with no DN pattern, or a
        // DN pattern with no filter.
        if (StringUtils.isEmpty(ldapProperties.getUserDnPatterns())) {
            Assert.hasLength(ldapProperties.getUserSearchFilter(), "Missing property 'userSearchFilter'.");
        } else {
            Assert.isTrue(StringUtils.isEmpty(ldapProperties.getUserSearchFilter()), "Redundant property 'userSearchFilter'.");
        }
        if (!StringUtils.isEmpty(ldapProperties.getGroupSearchFilter())) {
            Assert.hasLength(ldapProperties.getGroupSearchBase(), "Missing property 'groupSearchBase'.");
        }
        if (!StringUtils.isEmpty(ldapProperties.getGroupSearchBase())) {
            Assert.hasLength(ldapProperties.getGroupSearchFilter(), "Missing property 'groupSearchFilter'.");
        }
    }

    /**
     * Populator used when the default flag is false. Unless the group filter mentions memberUid,
     * it turns the full DNs returned by the parent into plain cn values.
     */
    public static class CustomDefaultLdapAuthoritiesPopulator extends DefaultLdapAuthoritiesPopulator {
        public CustomDefaultLdapAuthoritiesPopulator(ContextSource contextSource, String groupSearchBase) {
            super(contextSource, groupSearchBase);
        }

        @Override
        public Set<GrantedAuthority> getGroupMembershipRoles(String userDn, String username) {
            // Filters matching on memberUid keep the parent's results and its subtree setting
            // unchanged.
            if (getGroupSearchFilter().contains("memberUid=")) {
                return super.getGroupMembershipRoles(userDn, username);
            }
            // This mutates the shared populator, so after the first such call every later search
            // on this instance, memberUid ones included, covers the subtree.
            setSearchSubtree(true);
            // Group entries come back as full DNs; keep only their cn value as the authority
            Set<GrantedAuthority> extractedGroupNames = new HashSet<>();
            // Example: the authority "cn=Radiologists,ou=groups" becomes "Radiologists". The
            // HashSet merges duplicates, so two groups with the same cn under different OUs yield
            // one authority.
            for (GrantedAuthority auth : super.getGroupMembershipRoles(userDn, username)) {
                String fullDN = auth.getAuthority();
                // A value without "=" fails the whole login with IllegalArgumentException instead
                // of being passed through as a name.
                Assert.isTrue(fullDN.contains("="), "Wrong DN format: '" + fullDN + "'");
                extractedGroupNames.add(new SimpleGrantedAuthority(LdapUtils.getStringValue(LdapUtils.newLdapName(fullDN), "cn")));
            }
            return extractedGroupNames;
        }
    }
}
