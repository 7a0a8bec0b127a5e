/*
 * Orders TableMapping objects by a rule fixed at construction: source schema name, source schema
 * plus table name, target schema name, or target schema name plus mapping description.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.util.Preconditions;
import com.valsalia.data.export.mapping.TableMapping;
import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;

import java.util.Comparator;

class MappingComparator implements Comparator{
	private int rule ;
	public MappingComparator(int rule){
		Preconditions.checkArgument(rule>0||rule<5,"Unsupported compare rule");
		this.rule = rule;
	}
	/**
	 * Rules 1 to 3 pick their own branch, and every other value falls through to the
	 * target-name-and-description rule.
	 */
	public int compare(Object o1, Object o2) {
		TableMapping mapping1 = (TableMapping)o1;
		TableMapping mapping2 = (TableMapping)o2;
		if(rule == 1){
			return compareBySourceName(mapping1,mapping2);
		}else if(rule == 2){
			return compareBySourceNameAndKind(mapping1,mapping2);
		}else if(rule == 3){
			return compareByTargetName(mapping1,mapping2);
		}else {
			return compareByTargetNameAndOption(mapping1,mapping2);			
		}
	}
	private int compareBySourceName(TableMapping mapping1 , TableMapping mapping2){
		QualifiedName catalog1 = mapping1.getSourceSchema();
		QualifiedName catalog2 = mapping2.getSourceSchema();
		// Plain String.compareTo, so ordering is case-sensitive by character code, and "Zeta"
		// sorts before "alpha".
		return catalog1.getName().compareTo(catalog2.getName());
	}
	private int compareByTargetName(TableMapping mapping1 , TableMapping mapping2){
		QualifiedName catalog1 = mapping1.getTargetSchema();
		QualifiedName catalog2 = mapping2.getTargetSchema();
		return catalog1.getName().compareTo(catalog2.getName());
	}
	private int compareBySourceNameAndKind(TableMapping mapping1 , TableMapping mapping2){
		QualifiedName catalog1 = mapping1.getSourceSchema();
		QualifiedName catalog2 = mapping2.getSourceSchema();
		Table table1 = mapping1.getSourceTable();
		Table table2 = mapping2.getSourceTable();		
		// Schema and table names are joined into one string before comparing; for example,
		// "HR"+"DEPT" gives "HRDEPT", which sorts before "HR"+"EMP" = "HREMP".
		return (new StringBuffer().append(catalog1.getName()).append(table1.getName())).toString().compareTo((new StringBuffer().append(catalog2.getName()).append(table2.getName())).toString());
	}
	private int compareByTargetNameAndOption(TableMapping mapping1 , TableMapping mapping2){
		QualifiedName catalog1 = mapping1.getTargetSchema();
		QualifiedName catalog2 = mapping2.getTargetSchema();
		String string1 = mapping1.getDescription();
		String string2 = mapping2.getDescription();
		// StringBuffer.append turns a null description into the text "null", which then takes part
		// in the comparison.
		return (new StringBuffer().append(catalog1.getName()).append(string1)).toString().compareTo((new StringBuffer().append(catalog2.getName()).append(string2)).toString());
	}	
}
