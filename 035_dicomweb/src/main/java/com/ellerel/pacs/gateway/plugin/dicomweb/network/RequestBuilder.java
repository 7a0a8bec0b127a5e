/*
 * Turns an action path and query string into an authenticated Request. It builds the full address
 * with ServiceAddressBuilder, opens the connection through ConnectionWrapper, applies the
 * Authentication, and sets the Accept header. The Authentication's precompute runs once, in the
 * constructor.
 */
package com.ellerel.pacs.gateway.plugin.dicomweb.network;

import java.net.HttpURLConnection;

public class RequestBuilder {

    private final String apiAddress;

    private final String acceptedContentType;

    private final Authentication authentication;

    private final ConnectionWrapper wrapper;

    public RequestBuilder(String apiAddress, String acceptedContentType, Authentication authentication, ConnectionWrapper wrapper) {
        this.apiAddress = apiAddress;
        this.acceptedContentType = acceptedContentType;
        this.authentication = authentication;
        this.wrapper = wrapper;
        // Runs before any request is built. authentication must not be null.
        this.authentication.precompute();
    }

    public Request buildRequest(String action, String queryParams) {

        String fullAddress = new ServiceAddressBuilder()
                .withBaseUrlAndImplicitQuery(apiAddress)
                .withAction(action)
                .withExplicitQuery(queryParams)
                .build();

        // Authentication and headers are applied next, before the connection is used, because
        // HttpURLConnection rejects header changes once connected.
        HttpURLConnection connection = wrapper.openConnection(fullAddress);

        authentication.authenticate(connection);

        // With a null content type no Accept header is sent.
        if (acceptedContentType != null) {
            connection.setRequestProperty("Accept", acceptedContentType);
        }

        return new Request(connection);

    }

}
