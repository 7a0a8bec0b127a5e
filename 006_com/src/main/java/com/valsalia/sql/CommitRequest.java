package com.valsalia.sql;

class CommitRequest extends BaseDdl {
    protected CommitRequest() {
        this.commandCode = 148;
    }

    @Override
    protected void writeCommand(com.dorlafen.global.ObjectArrayList sql) {
        // The COMMIT entry goes before whatever the parent writes.
        sql.add(new Object[]{"COMMIT", null, null, context});
        super.writeCommand(sql);
    }
}
