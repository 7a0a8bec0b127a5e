/*
 * Assembles a request URL from a base address that may carry its own query string, an action path
 * added to that base, and an extra query string. Callers set the pieces in any order through the
 * chained setters and then call build. Any piece left unset stays an empty string and is left out.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import java.util.ArrayList;
import java.util.List;

public class ServiceAddressBuilder {
    private String cleanedBaseUrl = "";
    private String implicitQuery = "";
    private String explicitQuery = "";
    private String action = "";

    public ServiceAddressBuilder withBaseUrlAndImplicitQuery(String pieces) {
        int foundAt = pieces.indexOf('?');
        if (foundAt >= 0) {
            cleanedBaseUrl = pieces.substring(0, foundAt);
            implicitQuery = pieces.substring(foundAt + 1);
        } else {
            cleanedBaseUrl = pieces;
            implicitQuery = "";
        }
        return this;
    }

    public ServiceAddressBuilder withAction(String action) {
        this.action = action;
        return this;
    }

    public ServiceAddressBuilder withExplicitQuery(String query) {
        this.explicitQuery = query;
        return this;
    }

    String build() {
        List<String> queryParts = new ArrayList<>();
        if (!implicitQuery.isEmpty()) {
            queryParts.add(implicitQuery);
        }
        if (!explicitQuery.isEmpty()) {
            queryParts.add(explicitQuery);
        }
        String fullQuery = String.join("&", queryParts);

        String url = cleanedBaseUrl + action;
        if (!fullQuery.isEmpty()) {
            url = url + "?" + fullQuery;
        }
        return url;
    }

}
