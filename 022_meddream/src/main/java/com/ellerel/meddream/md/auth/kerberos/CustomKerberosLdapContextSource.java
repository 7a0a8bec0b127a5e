/*
 * Opens LDAP directory contexts authenticated with Kerberos. Each call performs a JAAS login with
 * a username and password, then creates the context with GSSAPI inside Subject.doAs so that the
 * obtained ticket is used. Credentials come from the environment's principal and credentials when
 * a principal is set, otherwise from the bind user configured in AuthenticationLdapProperties.
 * setLoginConfig must be called before afterPropertiesSet, which rejects a null JAAS
 * configuration. Login failures are rethrown as a naming AuthenticationException.
 */
package com.ellerel.meddream.md.auth.kerberos;

import com.ellerel.meddream.configuration.authentication.AuthenticationLdapProperties;

import java.security.PrivilegedAction;
import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.security.auth.Subject;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.kerberos.client.ldap.KerberosLdapContextSource;
import org.springframework.security.ldap.DefaultSpringSecurityContextSource;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class CustomKerberosLdapContextSource extends DefaultSpringSecurityContextSource implements
        InitializingBean
{
    private Configuration loginConfig;

    private final String bindUsername;

    private final String bindUserPassword;

    public CustomKerberosLdapContextSource(AuthenticationLdapProperties authLdapProperties)
    {
        super(authLdapProperties.getUrl());

        bindUsername = authLdapProperties.getBindUserDn();
        bindUserPassword = authLdapProperties.getBindUserPassword();
    }

    @Override
    public void afterPropertiesSet()
    {
        super.afterPropertiesSet();
        Assert.notNull(loginConfig, "loginConfig must be specified");
    }

    /**
     * Logs in over JAAS and opens the LDAP context with GSSAPI as the
     * obtained subject. A NamingException thrown inside is rethrown.
     */
    @Override
    protected DirContext getDirContextInstance(final Hashtable environment) throws NamingException
    {
        // The one-element array lets the lambda pass a checked NamingException out, since
        // PrivilegedAction.run cannot throw it.
        final NamingException[] suppressedException = new NamingException[1];

        // perform a login to obtain the Kerberos credentials (TGT)
        // for this application server
        environment.put(Context.SECURITY_AUTHENTICATION, "GSSAPI");
        // A fresh login happens on every context creation, because the subject is kept only in
        // this local variable.
        final Subject serviceSubject = login(getCustomCallbackHandler(environment));

        // perform the LDAP connection using the ticket that was received for the service
        DirContext dirContext = Subject.doAs(serviceSubject, (PrivilegedAction<DirContext>) () -> {
            try
            {
                // This runs as the logged-in subject so that GSSAPI picks up its Kerberos
                // credentials; the super call reaches the parent implementation, not this
                // override.
                return CustomKerberosLdapContextSource.super.getDirContextInstance(environment);
            }
            catch (NamingException e)
            {
                suppressedException[0] = e;
                return null;
            }
        });

        if (suppressedException[0] != null)
        {
            throw suppressedException[0];
        }

        return dirContext;
    }

    CustomCallbackHandler getCustomCallbackHandler(final Hashtable environment)
    {
        // StringUtils.isEmpty is true for null and for an empty string, so an unset or blank
        // principal falls back to the configured bind user.
        if (StringUtils.isEmpty(environment.get(Context.SECURITY_PRINCIPAL)))
        {
            return new CustomCallbackHandler(bindUsername, bindUserPassword);
        }
        return new CustomCallbackHandler((String) environment.get(Context.SECURITY_PRINCIPAL),
                (String) environment.get(Context.SECURITY_CREDENTIALS));
    }

    /**
     * Set the JAAS login config to use
     */
    public void setLoginConfig(Configuration loginConfig)
    {
        this.loginConfig = loginConfig;
    }

    private Subject login(CustomCallbackHandler customCallbackHandler) throws AuthenticationException
    {
        try
        {
            // The configuration is asked for the entry under the simple name of
            // KerberosLdapContextSource, so it must answer for that name; passing a null Subject
            // makes LoginContext create a new one.
            LoginContext lc = new LoginContext(KerberosLdapContextSource.class.getSimpleName(),
                    null, customCallbackHandler, loginConfig);

            lc.login();

            return lc.getSubject();
        }
        catch (LoginException e)
        {
            AuthenticationException ae = new AuthenticationException(e.getMessage());
            ae.initCause(e);
            throw ae;
        }
    }
}
