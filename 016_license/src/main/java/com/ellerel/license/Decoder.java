/*
 * Decrypts license data with an RSA private key read from a DecodeConfig. decode cuts a hex
 * ciphertext into 128-character chunks, and each chunk goes through decryptChunk: hex parsing,
 * rsaDoPrivate, then pkcs1unpad to strip type 2 padding. The recovered bytes are joined and read
 * as UTF-8. Key fields are set once in the constructor and only read afterwards.
 */
package com.ellerel.license;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decoder {
    private final static Logger log = LoggerFactory.getLogger(Decoder.class);

    /**
     * Shared by all instances: the non-CRT branch of rsaDoPrivate reduces by it, and its bit
     * length sets the block size that pkcs1unpad expects.
     */
    private static BigInteger privateModulus = new BigInteger(
            "6666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666666", 16);
    private BigInteger privExponent;
    private BigInteger primeP;
    private BigInteger primeQ;
    private BigInteger primeExponentP;
    private BigInteger primeExponentQ;
    private BigInteger crtCoefficient;

    /**
     * All six key parts are checked for presence before any is parsed. Values are read as hex, so
     * a non-hex character makes the BigInteger constructor throw NumberFormatException.
     */
    public Decoder(DecodeConfig config) {
        if (config == null) {
            log.error("Missing config data");
            throw new LicenseDecoderException("Missing decode config");
        }
        String privExponentString = getString(config.getPrivateExponent());
        if (privExponentString.isEmpty()) {
            log.error("Missing config private exponent");
            throw new LicenseDecoderException("Missing config private exponent");
        }
        String primePString = getString(config.getPrimeP());
        if (primePString.isEmpty()) {
            log.error("Missing config prime p");
            throw new LicenseDecoderException("Missing config prime p");
        }
        String primeQString = getString(config.getPrimeQ());
        if (primeQString.isEmpty()) {
            log.error("Missing config prime q");
            throw new LicenseDecoderException("Missing config prime q");
        }
        String primeExponentPString = getString(config.getPrimeExponentP());
        if (primeExponentPString.isEmpty()) {
            log.error("Missing config prime exponent p");
            throw new LicenseDecoderException("Missing config prime exponent p");
        }
        String primeExponentQString = getString(config.getPrimeExponentQ());
        if (primeExponentQString.isEmpty()) {
            log.error("Missing config prime exponent q");
            throw new LicenseDecoderException("Missing config prime exponent q");
        }
        String crtCoefficientString = getString(config.getCrtCoefficient());
        if (crtCoefficientString.isEmpty()) {
            log.error("Missing config crt coefficient");
            throw new LicenseDecoderException("Missing config crt coefficient");
        }

        privExponent = new BigInteger(privExponentString, 16);
        primeP = new BigInteger(primePString, 16);
        primeQ = new BigInteger(primeQString, 16);
        primeExponentP = new BigInteger(primeExponentPString, 16);
        primeExponentQ = new BigInteger(primeExponentQString, 16);
        crtCoefficient = new BigInteger(crtCoefficientString, 16);
    }

    /**
     * Null and whitespace-only values both become empty, so both count as missing.
     */
    private static String getString(String item) {
        if (item == null) {
            return "";
        }
        return item.trim();
    }

    public String decode(String encryptedData) {
        if (encryptedData == null || encryptedData.isEmpty()) {
            return "";
        }
        try {
            int chunkLength = 0x80;
            // Full 128-character chunks come first, then any shorter tail: 300 characters give
            // loopCount 2 and mod 44, so the last 44 characters form a third chunk.
            int loopCount = encryptedData.length() / chunkLength;
            int mod = encryptedData.length() % chunkLength;

            ByteArrayOutputStream decryptedStream = new ByteArrayOutputStream();
            String chunkToDecrypt = "";
            for (int i = 0; i < loopCount; i++) {
                chunkToDecrypt = encryptedData.substring(i * chunkLength, (i + 1) * chunkLength);
                byte[] data = decryptChunk(chunkToDecrypt);
                // A chunk whose padding doesn't match yields no bytes and is left out instead of
                // ending the decode.
                if (data.length > 0) {
                    decryptedStream.write(data);
                }
            }
            if (mod > 0) {
                chunkToDecrypt = encryptedData.substring(loopCount * chunkLength);
                byte[] data = decryptChunk(chunkToDecrypt);
                if (data.length > 0) {
                    decryptedStream.write(data);
                }
            }

            String result = decryptedStream.toString("UTF-8");
            return result;
        } catch (Exception e) {
            log.error("Failed decode:" + encryptedData, e);
        }
        return "";
    }

    /**
     * Rounds a bit count up to whole bytes: 1024 bits give 128, and 1025 bits give 129.
     */
    private static int getBlockSize(int len) {
        return len + 7 >> 3;
    }

    private byte[] decryptChunk(String chunk) {
        BigInteger c = new BigInteger(chunk, 16);
        BigInteger m = rsaDoPrivate(c);
        if (m == null) {
            throw new LicenseDecoderException("Failed to decrypt chunk:" + chunk);
        }
        return pkcs1unpad(m, getBlockSize(privateModulus.bitLength()));
    }

    /**
     * With both primes set, it works by the Chinese Remainder Theorem: it does separate
     * exponentiations modulo p and q, then recombines them as xq + q * ((xp - xq) * crtCoefficient
     * mod p).
     */
    private BigInteger rsaDoPrivate(BigInteger x) {
        if (primeP != null && primeQ != null) {
            BigInteger xp = x.mod(primeP).modPow(primeExponentP, primeP);
            BigInteger xq = x.mod(primeQ).modPow(primeExponentQ, primeQ);

            // Adding p keeps the residue of xp mod p but makes xp - xq non-negative before the
            // recombination.
            while (xp.compareTo(xq) < 0) {
                xp = xp.add(primeP);
            }

            return xp.subtract(xq).multiply(crtCoefficient).mod(primeP).multiply(primeQ).add(xq);
        } else {
            return x.modPow(privExponent, privateModulus);
        }
    }

    private static byte[] pkcs1unpad(BigInteger message, int blockSize) {
        byte[] bytes = message.toByteArray();
        int i;
        // toByteArray drops the block's leading zero byte, so after skipping zero bytes the rest
        // must start with 0x02 and be blockSize - 1 bytes long, which is 127 for a 128-byte block.
        // Otherwise an empty array is returned.
        for (i = 0; i < bytes.length && bytes[i] == 0; i++) {
        }
        if (bytes.length - i != blockSize - 1 || bytes[i] != 0x02) {
            return new byte[0];
        }

        // Walks the nonzero padding to the zero separator. With no separator there is no message,
        // so the result is empty.
        while (bytes[i] != 0) {
            if (++i >= bytes.length) {
                return new byte[0];
            }
        }

        // The pre-increment skips the separator, so the message is every byte after it.
        return Arrays.copyOfRange(bytes, ++i, bytes.length);
    }
}
