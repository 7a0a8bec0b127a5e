/*
 * Exposes a ServiceInstance together with a port number.
 */
package com.dorlafen.msg;

public abstract interface Endpoint {
    public abstract ServiceInstance getChannel();

    public abstract int getPortNumber();
}
