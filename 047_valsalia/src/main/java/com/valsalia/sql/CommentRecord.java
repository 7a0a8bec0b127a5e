/*
 * SQL command of type 0x9c that describes itself as one COMMENT row with its detail, then the
 * superclass rows.
 */
package com.valsalia.sql;

class CommentRecord extends SqlCommand
{
    protected CommentRecord()
    {
        commandType = 0x9c;
    }
    @Override
    protected void describe(com.valsalia.global.ObjectArrayList info)
    {
        info.add(new Object[]{"COMMENT", null, null, this.detail});
        super.describe(info);
    }
}
