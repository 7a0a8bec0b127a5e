package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

class SetVariableStatement extends BaseSqlCommand{


    protected ObjectList variables;

    protected SetVariableStatement(ObjectList variables) {
        // Command type 88 identifies this statement.
        this.commandType=88;
        this.variables=variables;
    }

    protected void writeSql(ObjectList fb) {
        // Emits one entry per variable, using each entry's first element and the same sqlText for
        // all of them, before the base entries.
        for(int l=0;l<this.variables.size();l++){
            Object[] item=(Object[])this.variables.get(l);
            fb.add(new Object[]{"SET","VARIABLE",item[0], this.sqlText});
        }
        super.writeSql(fb);
    }


}
