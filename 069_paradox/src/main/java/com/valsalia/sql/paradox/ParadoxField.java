/*
 * Column descriptor that also carries a field's raw bytes, position, length, type, size and
 * modified flag; asString decodes the bytes with the column's encoding.
 */
package com.valsalia.sql.paradox;

class ParadoxField extends com.valsalia.sql.common.ColumnBase {

    byte[] data = null;
    int index;
    int length;
    byte type;

    boolean modified;

    int size;

    public String asString() {
        return com.valsalia.global.TextDecoder.decode(data, getEncoding());
    }

    protected ParadoxField(int length, int index) {
        this.length = length;
        this.index = index;
    }

    protected ParadoxField(ParadoxField pf) {
        copyFrom(pf);
    }

    public void copyFrom(ParadoxField pf) {
        super.assign(pf);

        // The data array reference is shared with the source, not copied.
        data = pf.data;
        index = pf.index;
        length = pf.length;
        type = pf.type;
        modified = pf.modified;
        size = pf.size;
    }
}
