package com.valsalia.sql;

import com.dorlafen.sql.Column;

class CreateTableCommand extends FieldDef {
	protected boolean ifNotExists;
	protected com.dorlafen.global.ObjectArrayList columns;
	protected com.dorlafen.global.ObjectArrayList constraints;
	protected Object owner;
	protected CreateTableCommand(
			com.dorlafen.parser.ParseNode prev,
			Boolean temp,
			com.dorlafen.global.QualifiedName qname,
			com.dorlafen.global.ObjectArrayList columns,
			com.dorlafen.global.ObjectArrayList constraints,
			Object owner){
		super(2,temp,qname);
		// Any nonzero intValue on prev means IF NOT EXISTS.
		ifNotExists = prev.intValue!=0;
		this.columns = columns;
		this.constraints = constraints;
		this.owner = owner;
	}
	@Override
	protected void writeTo(
			com.dorlafen.global.ObjectArrayList result){
		super.writeTo(result);
		// Adds one entry per column, tagged CREATE TABLE / COLUMN with the statement's name.
		// When columns is null, only the parent's entries are added.
		if(columns!=null)for(int i=0;i<columns.size();i++){
			Column item = (Column)columns.get(i);
			result.append(new Object[]{
					"CREATE TABLE",
					"COLUMN",
					item,
					name,
			});					
		}
	}
}
