/*
 * Clause of kind 3 that only stores its five constructor arguments: a target table, a second name,
 * a nullable Boolean flag, a value and index definitions.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.TableInfo;

class CreateTableNode extends Clause
{
    protected TableInfo target;
    protected String name2;
    protected Boolean flag;
    protected Object value;
    protected IndexDefinition[] definitions;

    protected CreateTableNode(TableInfo target,String name2,Boolean flag,Object value,IndexDefinition[] definitions)
    {
	this.kind=3;
	this.target=target;
	this.name2=name2;
	this.flag=flag;
	this.value=value;
	this.definitions=definitions;
    }
}
