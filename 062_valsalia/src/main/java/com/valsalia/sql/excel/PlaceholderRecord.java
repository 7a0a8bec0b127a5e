package com.valsalia.sql.excel;

/**
 * Record whose data is four zero bytes.
 */
class PlaceholderRecord extends StringRecordBase {

    protected PlaceholderRecord() {
        super(211);
    }

    protected byte[] serialize(WriteContext context) {
        // Always writes four zero bytes, whatever the context.
        return new byte[4];
    }

}
