package com.valsalia.xml;

/**
 * Decodes each byte directly to a char. Control characters other than TAB, LF and CR are not allowed.
 */
public final class AsciiXmlDecoder implements CharDecoder {

    /** {@inheritDoc} */
    @Override
    public int getMaxBytesPerChar() {
        return 1;
    }

    /** {@inheritDoc} */
    @Override
    public int getMaxCharsPerByte() {
        return 1;
    }

    /**
     * {@inheritDoc}
     * Fills 'poshelper' with {bytes consumed, chars emitted}.
     * @param source     {@inheritDoc}
     * @param sourceOff  {@inheritDoc}
     * @param sourcelen  {@inheritDoc}
     * @param target     {@inheritDoc}
     * @param targetOff  {@inheritDoc}
     * @param targetsize  {@inheritDoc}
     * @param poshelper  {@inheritDoc}
     * @throws XmlException          if any illegal character occurs
     */
    @Override
    public void decodeStrict(byte[] source, int sourceOff, int sourcelen, char[] target, int targetOff, int targetsize, int[] poshelper) throws XmlException {
        int tsp = 0;
        int b = 0;
        int ssp;
        for (ssp = 0; ssp < sourcelen && tsp < targetsize; ssp++) {
            b = 0xff & (int) source[sourceOff + ssp];
            if (b >= 0x20) {
                target[targetOff + tsp++] = (char) b;
            } else
                switch (b) {
                    case '\t':
                    case '\n':
                    case '\r':
                        target[targetOff + tsp++] = (char) b;
                        break;
                    default:
                        throw new XmlException(2, "", "Illegal XML character: 0x" + Integer.toHexString(b));
                }
        }
        poshelper[0] = ssp;
        poshelper[1] = tsp;

    }

    /**
     * {@inheritDoc}
     * Fills 'poshelper' with {bytes consumed, chars emitted}. Stops after the first '&gt;' or at the first illegal character.
     */
    @Override
    public void decodeLenient(byte[] source, int sourceOff, int sourcelen, char[] target, int targetOff, int targetsize, int[] poshelper) {
        int tsp = 0;
        int b = 0;
        int ssp;
        for (ssp = 0; ssp < sourcelen && tsp < targetsize; ssp++) {
            b = 0xff & (int) source[sourceOff + ssp];
            if (b >= 0x20) {
                target[targetOff + tsp++] = (char) b;
                if (b == '>') { //first tag end, early stop
                    ssp++;
                    break;
                }
            } else
                switch (b) {
                    case '\t':
                    case '\n':
                    case '\r':
                        target[targetOff + tsp++] = (char) b;
                        break;
                    default:
                        // early stop at an illegal character
                        poshelper[0] = ssp;
                        poshelper[1] = tsp;
                        return;
                }
        }
        poshelper[0] = ssp;
        poshelper[1] = tsp;
    }
}
