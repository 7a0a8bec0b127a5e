package com.ellerel.meddream.md.auth.kerberos;

import javax.naming.directory.DirContext;

import org.springframework.ldap.core.ContextSource;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.ldap.authentication.AbstractLdapAuthenticator;

/**
 * Binds as the user through the Kerberos context source: the user name and password are the
 * Kerberos principal and password, and the user's entry is then found by the search or the DN
 * patterns.
 */
public class KerberosBindAuthenticator extends AbstractLdapAuthenticator {

    public KerberosBindAuthenticator(ContextSource contextSource) {
        super(contextSource);
    }

    @Override
    public DirContextOperations authenticate(Authentication authentication) {
        String username = authentication.getName();
        String password = (String) authentication.getCredentials();
        DirContext ctx = null;
        try {
            ctx = getContextSource().getContext(username, password);
            if (getUserSearch() != null) {
                return getUserSearch().searchForUser(username);
            }
            for (String dn : getUserDns(username)) {
                return new DirContextAdapter(ctx.getAttributes(dn), LdapUtils.newLdapName(dn));
            }
        } catch (org.springframework.ldap.NamingException | javax.naming.NamingException e) {
            throw new BadCredentialsException(messages.getMessage("BindAuthenticator.badCredentials", "Bad credentials"), e);
        } finally {
            LdapUtils.closeContext(ctx);
        }
        throw new BadCredentialsException(messages.getMessage("BindAuthenticator.badCredentials", "Bad credentials"));
    }
}
