package com.dorlafen.cache;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;

/**
 * The decoder of a charset's bytes into XML characters: UTF-8, UTF-16 of either byte order,
 * ASCII and ISO-8859-1; strict ones stop at a character XML doesn't allow.
 */
final class TransferFactory {
    private TransferFactory() {
    }

    static Transfer create(boolean strict, String charsetName) throws SQLException {
        String name = charsetName == null ? "UTF-8" : charsetName.toUpperCase().replace('_', '-');
        switch (name) {
        case "UTF-8":
        case "UTF8":
            return new Utf8Decoder(strict);
        case "UTF-16BE":
        case "UNICODEBIGUNMARKED":
            return new XmlCharFilter(strict);
        case "UTF-16LE":
        case "UNICODELITTLEUNMARKED":
            return new CharDecoder(strict);
        case "US-ASCII":
        case "ASCII":
            return new SevenBitXmlFilter(strict);
        case "ISO-8859-1":
        case "ISO8859-1":
        case "LATIN1":
            return new EightBitXmlFilter(strict);
        default:
            throw ErrorFactory.create("No decoder for the charset " + charsetName, 139264);
        }
    }
}
