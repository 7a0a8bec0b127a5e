package com.ellerel.license;

/**
 * The private key parts the Decoder reads, each as a hex string.
 */
public class DecodeConfig {
    private final String privateExponent;
    private final String primeP;
    private final String primeQ;
    private final String primeExponentP;
    private final String primeExponentQ;
    private final String crtCoefficient;

    public DecodeConfig(String privateExponent, String primeP, String primeQ, String primeExponentP,
                        String primeExponentQ, String crtCoefficient) {
        this.privateExponent = privateExponent;
        this.primeP = primeP;
        this.primeQ = primeQ;
        this.primeExponentP = primeExponentP;
        this.primeExponentQ = primeExponentQ;
        this.crtCoefficient = crtCoefficient;
    }

    public String getPrivateExponent() {
        return privateExponent;
    }

    public String getPrimeP() {
        return primeP;
    }

    public String getPrimeQ() {
        return primeQ;
    }

    public String getPrimeExponentP() {
        return primeExponentP;
    }

    public String getPrimeExponentQ() {
        return primeExponentQ;
    }

    public String getCrtCoefficient() {
        return crtCoefficient;
    }
}
