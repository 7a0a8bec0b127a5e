/*
 * Records a ROLLBACK SAVEPOINT entry with its name and context at the end of the savepoint chain,
 * then hands the chain on to SqlCommand.
 */
package com.valsalia.sql;

class RollbackToSavepoint extends SqlCommand {

    String name;

//****************************************************************

    protected RollbackToSavepoint(String name) {

	type = 147;
	this.name = name;
    }

//****************************************************************

    protected void writeSavepoint(com.dorlafen.global.ObjectArrayList chain) {

	chain.add(new Object[] { "ROLLBACK", "SAVEPOINT", name, context});
        super.writeSavepoint(chain);
    }
}
