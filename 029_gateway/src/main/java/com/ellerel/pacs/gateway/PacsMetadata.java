/*
 * Holds descriptive data for one PACS as package-visible fields; DefaultPacsGateway creates one
 * empty instance per registered id.
 */
package com.ellerel.pacs.gateway;

import java.time.Instant;

public class PacsMetadata
{
    String name;
    String version;
    String manufacturer;

    private static final class Manufacturer
    {
        String name;
        String email;
        String url;
    }

    private static final class Signature
    {
        Instant expirationDate;

        boolean isValid()
        {
            // A missing expiration date counts as invalid.
            return this.expirationDate != null && this.expirationDate.isAfter(Instant.now());
        }
    }
}
