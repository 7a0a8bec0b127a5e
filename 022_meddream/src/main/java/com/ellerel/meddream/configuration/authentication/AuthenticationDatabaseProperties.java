/*
 * Binds settings under the authentication.database prefix into the inherited database fields, with
 * Spring validation enabled.
 */
package com.ellerel.meddream.configuration.authentication;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "authentication.database")
public class AuthenticationDatabaseProperties extends BaseAuthenticationDatabaseProperties {

}
