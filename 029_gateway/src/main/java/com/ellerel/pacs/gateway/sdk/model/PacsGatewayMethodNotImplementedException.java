package com.ellerel.pacs.gateway.sdk.model;

/**
 * Thrown where a gateway or plugin does not offer the called method.
 */
public class PacsGatewayMethodNotImplementedException extends PacsGatewayException
{
    public PacsGatewayMethodNotImplementedException(String message)
    {
        super(message);
    }
}
