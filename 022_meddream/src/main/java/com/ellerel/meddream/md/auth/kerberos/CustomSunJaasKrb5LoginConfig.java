/*
 * Wraps the parent Kerberos JAAS configuration and returns a copy of its first entry with
 * doNotPrompt set to false, so the login module may ask the callback handler for the name and
 * password.
 */
package com.ellerel.meddream.md.auth.kerberos;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;

import org.springframework.security.kerberos.client.config.SunJaasKrb5LoginConfig;

public class CustomSunJaasKrb5LoginConfig extends SunJaasKrb5LoginConfig {

    /**
     * The empty override replaces the parent's initialization checks, so this bean starts without
     * them.
     */
    @Override
    public void afterPropertiesSet() throws Exception {
    }

    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        AppConfigurationEntry[] appConfigurationEntry = super.getAppConfigurationEntry(name);

        Map<String, ?> map = appConfigurationEntry[0].getOptions();
        HashMap<String, String> options = new HashMap<>();

        for (Map.Entry e : map.entrySet()) {
            // Each option value is cast to String, so a value that is not a String throws
            // ClassCastException here.
            options.put((String) e.getKey(), (String) e.getValue());
        }

        boolean doNotPrompt = false;

        options.put("doNotPrompt", String.valueOf(doNotPrompt));

        return new AppConfigurationEntry[] {new AppConfigurationEntry(
                appConfigurationEntry[0].getLoginModuleName(),
                appConfigurationEntry[0].getControlFlag(),
                options)};
    }

}
