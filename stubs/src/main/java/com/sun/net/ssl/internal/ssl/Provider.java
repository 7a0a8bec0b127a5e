// Stand-in for the JDK 1.3 JSSE provider class, which Java 17 lacks; 052_valsalia's UrlFile adds it only on JVMs
// older than 1.4.
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
    public Provider() {
        super("SunJSSE", "1.0", "JSSE provider stand-in");
    }
}
