/*
 * Picks an Authentication strategy from the plugin configuration. A non-empty form URL selects
 * form login, which needs both username and password. Without a form URL, having both credentials
 * selects HTTP Basic, and anything less selects no authentication.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.getDump;
import static com.ellerel.pacs.gateway.plugin.dicomweb.utils.CommonUtils.isEmpty;

import com.ellerel.pacs.gateway.plugin.dicomweb.DicomWebPluginException;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.BasicAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.FormAuthentication;
import com.ellerel.pacs.gateway.plugin.dicomweb.network.auth.NoAuthentication;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AuthenticationFactory {

    private static final Logger LOG = LoggerFactory.getLogger(AuthenticationFactory.class);

    private AuthenticationFactory() {

    }

    public static Authentication getAuthentication(String storage, String username, String password, String formUrl, String cookieName, ConnectionWrapper wrapper) {

        // A credential counts as missing when CommonUtils.isEmpty reports it empty.
        boolean someCredentialsMissing = isEmpty(username) || isEmpty(password);

        // Example: formUrl set, username "u", empty password gives an exception. formUrl null with
        // the same credentials gives NoAuthentication without any error.
        if (formUrl != null && !formUrl.isEmpty()) {
            if (someCredentialsMissing) {
                // Only whether the password is empty is logged, never its value.
                LOG.error("Incorrect plugin configuration {}: loginUrl={}, username={}, pass={}",
                        getDump(storage),
                        getDump(formUrl),
                        getDump(username),
                        isEmpty(password)
                );
                throw new DicomWebPluginException("Not empty loginUrl=" + getDump(formUrl) + " also requires not empty 'username' and 'password', in plugin instance " + getDump(storage));
            }
            LOG.info("Selected custom form authentication for plugin instance {}", getDump(storage));
            // cookieName is not checked here and is passed on as given.
            return new FormAuthentication(formUrl, cookieName, username, password, wrapper);
        }

        if (someCredentialsMissing) {
            LOG.info("Selected no authentication for plugin instance {}", getDump(storage));
            return new NoAuthentication();
        }
        LOG.info("Selected HTTP Basic Authentication for plugin instance {}", getDump(storage));
        return new BasicAuthentication(username, password);

    }

}
