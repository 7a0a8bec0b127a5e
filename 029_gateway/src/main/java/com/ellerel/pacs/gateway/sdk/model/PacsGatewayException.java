package com.ellerel.pacs.gateway.sdk.model;

public class PacsGatewayException extends RuntimeException
{
    public PacsGatewayException(String message)
    {
        super(message);
    }

    public PacsGatewayException(Throwable cause)
    {
        super(cause);
    }

    public PacsGatewayException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
