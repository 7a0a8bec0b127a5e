/*
 * Holds a definition's key descriptions, built all at once from the xfd:key XML children or added
 * one at a time while text lines are read.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ParseList;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.parse.XmlParser;

import java.sql.SQLException;

/**
 * An XFD keys section include all the key-information for a XFD Mapping .
 */

class XfdKeys {

    KeySection[] keys;

    protected void readKeys(XmlElement xfdfile) {
        ParseList list = XmlParser.getChildren(xfdfile, "xfd:key");
        this.keys = new KeySection[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.keys[i] = new KeySection();
            this.keys[i].loadFromXml((XmlElement) list.get(i));
        }
    }

    /**
     * Parses one key at filePos and returns the bytes it consumed. The key is kept only when that
     * count is positive, so keys stays null until the first key is read.
     */
    protected int readKey(PageCache file, int filePos, ByteWriter buffer, byte[] temporary, String encoding)
            throws SQLException {
        KeySection key = new KeySection();
        int len = key.readKeySection(file, filePos, buffer, temporary, encoding);
        if (len > 0) {
            if (this.keys == null) {
                this.keys = new KeySection[] { key };
            } else
                this.keys = (KeySection[]) ByteArrays.append(this.keys, key);
        }
        return len;
    }

}
