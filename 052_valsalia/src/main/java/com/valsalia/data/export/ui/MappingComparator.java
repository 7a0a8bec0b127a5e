/*
 * Orders TableDescriptor objects by one of four rules chosen at construction: 1 by target table
 * name, 2 by target name then source query name, 3 by source table name, and any other value by
 * source name then description. Names are compared with String.compareTo, so the order is
 * case-sensitive.
 */
package com.valsalia.data.export.ui;

import com.valsalia.data.export.exporter.TableDescriptor;
import com.valsalia.data.export.util2.Preconditions;
import com.valsalia.data.export.l.model.Qualifier;
import com.valsalia.data.export.l.model.Table;

import java.util.Comparator;

class  MappingComparator  implements Comparator {

	private int rule;
	public MappingComparator( int  rule ) { 
		Preconditions.check(rule> 0 || rule < 5 , "Unsupported compare rule");
		this.rule = rule;
	}
	/**
	 * Both arguments must be TableDescriptor objects; anything else throws ClassCastException.
	 */
	public int  compare(Object a , Object b) { 
		TableDescriptor m1 = (TableDescriptor)a;
		TableDescriptor m2 = (TableDescriptor)b;
		if( this.rule == 1 ) { 
			return compareByTargetName( m1, m2 );
		}else if( this.rule == 2 ) { 
			return compareByTargetNameAndType( m1, m2);
		}else if( this.rule == 3 ) {  
			return compareBySourceName( m1, m2);
		}else {
			return compareBySourceNameAndKey( m1, m2);
		}
	}
	
	private int compareByTargetName( TableDescriptor m1 , TableDescriptor m2 ) { 
		Qualifier qt1 = m1.getTargetTable();
		Qualifier qt2 = m2.getTargetTable();
		return qt1.getName().compareTo(qt2.getName());
	}
	private int compareBySourceName( TableDescriptor m1 , TableDescriptor m2 ) { 
		Qualifier qt1 = m1.getSourceTable();
		Qualifier qt2 = m2.getSourceTable();
		return qt1.getName().compareTo(qt2.getName());
	}
	private int compareByTargetNameAndType( TableDescriptor m1 , TableDescriptor m2 ) { 
		Qualifier qt1 = m1.getTargetTable();
		Qualifier qt2 = m2.getTargetTable();
		
		Table s1 = m1.getSourceQuery();
		Table s2 = m2.getSourceQuery();
		// Target names are compared first, then source query names.
		int c = qt1.getName().compareTo(qt2.getName());
		if( c != 0 ) return c;
		return s1.getName().compareTo(s2.getName());
	}
	private int compareBySourceNameAndKey( TableDescriptor m1 , TableDescriptor m2 ) { 
		Qualifier qt1 = m1.getSourceTable();
		Qualifier qt2 = m2.getSourceTable();
		
		String desc = m1.getDescription();
		String desc2 = m2.getDescription();
		int c = qt1.getName().compareTo(qt2.getName());
		if( c != 0 ) return c;
		// A null description sorts before any non-null one, and two nulls tie. Example: same
		// source name with descriptions null and "a" gives -1; "a" and null gives 1.
		if( desc == null || desc2 == null ) return desc == null ? (desc2 == null ? 0 : -1) : 1;
		return desc.compareTo(desc2);
	}
}
