package com.ellerel.meddream.md.auth.provider;

import static com.ellerel.meddream.ApplicationTest.assertRefused;
import static com.ellerel.meddream.ApplicationTest.logIn;
import static com.ellerel.meddream.ApplicationTest.logInSession;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * The Kerberos LDAP log-in: the user name and password get a ticket from the realm's KDC (Debian's
 * krb5kdc on loopback, kerberos/krb5.conf), the directory (slapd, ldap/*.ldif) takes that ticket
 * as a SASL GSSAPI bind, and a reader principal finds the user and the user's groups the same way.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "spring.profiles.active=ehcache,auth-kerberosldap",
        "authentication.ldap.url=ldap://localhost:${ldap.port:3890}/dc=meddream,dc=test",
        "authentication.ldap.bindUserDn=reader",
        "authentication.ldap.bindUserPassword=readerpw",
        "authentication.ldap.userSearchBase=ou=people",
        "authentication.ldap.userSearchFilter=(uid={0})",
        "authentication.ldap.groupSearchBase=ou=groups",
        "authentication.ldap.groupSearchFilter=(memberUid={1})",
        "authentication.ldap.groupRoleAttribute=cn",
        "authorization.remapRoles.radiologists=SEARCH"})
class KerberosLdapAuthenticationTest {
    static {
        System.setProperty("java.security.krb5.conf", Paths.get("test-classes/kerberos/krb5.conf").toAbsolutePath().toString());
    }

    @Autowired
    TestRestTemplate http;

    @Test
    void aPrincipalOfTheRealmLogsInWithTheRightPasswordOnly() {
        assertRefused("Wrong user name or password.", logIn(http, "alice", "wrong"));
        logInSession(http, "alice", "alicepw");
    }
}
