/*
 * Describes a column or index definition through a bit set of FLAG_ constants, an index name held
 * as a String or byte array, two expression texts, sort directions and column positions. The
 * static flag tests class a flag set as indexed (UNIQUE or INDEXED) or binary (BINARY or TEXT),
 * and getTypeCode maps the indexed test to one of two type codes. resolveExpression replaces a
 * ColumnReference array value with a composite expression and refreshes the expression text.
 * copyFrom copies the definition fields but not value or extraValue.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.Column;
import com.valsalia.expression.CompositeExpression;
import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.Expressions;

public class ColumnDef {
   public final static int FLAG_NONE=0;
   public final static int FLAG_PRIMARY=1;
   public final static int FLAG_UNIQUE=2;
   public final static int FLAG_INDEXED=4;
   public final static int FLAG_FULLTEXT=8;
   public final static int FLAG_NOT_NULL=16;
   public final static int FLAG_DESCENDING=32;
   public final static int FLAG_AUTO=64;
   public final static int FLAG_BINARY=128;
   public final static int FLAG_TEXT=256;
   public final static int FLAG_TEMP=512;

   private int flags;
   private Object indexName;
   public String expression;
   public String checkExpression = null;
   public boolean[] descending;
   public int[] columnPositions;
	private Object value;
	private Object extraValue = null;
	
	public int length;
	public int position;
	
	public final int getTypeCode(){
		return typeCodeOf(getFlags());
	}
	public final static int typeCodeOf(int flags){
		// Flags 3 (PRIMARY|UNIQUE) give 1091 because UNIQUE is set; flags 1 (PRIMARY alone) give
		// 1093.
		return isIndexFlag(flags)?1091:1093;
	}

	public boolean isIndexed() {
		return isIndexFlag(getFlags());
	}	  	

	public static final boolean isIndexFlag(int f){
		return (f&FLAG_UNIQUE)!=0 || (f&FLAG_INDEXED)!=0;
	}
	
	public static final boolean isBinaryFlag(int f){
		return (f & FLAG_BINARY) != 0 || (f & FLAG_TEXT) != 0;
	}
   
   	public int getFlags(){
   		return this.flags;
   	   }

   	public void setFlags(int flags) {
   		this.flags = flags;
   	   }

   	public String getExpressionText(String encoding) {
   		// setIndexName has already turned any char[] into a String, so only a String or a byte[]
   		// is expected here, and a byte[] is decoded with the given encoding.
   		if(indexName instanceof String)return (String)indexName;
   		return ByteFormatter.decode((byte[])indexName, encoding);
   	}

   	public void setIndexName(Object name) throws SQLException {
   		// A String, a byte[] or null is kept as it is, a char[] is converted to a String, and any
   		// other type raises an SQLException, so indexName only ever holds a String, a byte[] or
   		// null.
   		if( name instanceof String ||
   				name instanceof byte[] || name==null)
   			this.indexName = name;
   		else if(name instanceof char[]){
   			this.indexName	= ValueConverter.charsToString((char[])name);
   		}else throw SqlErrors.create("Inner error: unexpected index name object type "
	   						+ValueConverter.toStringValue(name, null),
							   139264);
   	}

   public boolean isDeferred(){
	   return false;
	   }
public Object getValue() {
	   return value;
   }
public void setValue(Object value) {
	   this.value = value;
   }
public Object getExtraValue() {
	   return extraValue;
   }
public void setExtraValue(Object extra) {
	   this.extraValue = extra;
   }
public void copyFrom(ColumnDef columnInfo) {
       this.flags = columnInfo.flags;
       this.indexName = columnInfo.indexName;
       this.expression = columnInfo.expression;
       this.checkExpression = columnInfo.checkExpression;
       this.descending = columnInfo.descending;
       this.columnPositions = columnInfo.columnPositions;
       // value and extraValue are left untouched, and the arrays are assigned rather than cloned,
       // so changing descending or columnPositions in one definition also changes the other.
       this.length = columnInfo.length;
}
   public void resolveExpression() throws SQLException {
	   // Only a ColumnReference array is converted, so a second call sees a CompositeExpression
	   // and changes nothing.
	   if(getValue()instanceof ColumnReference[]){
		   setValue(new CompositeExpression(1051,(ColumnReference[])getValue()));
   		expression = Expressions.toSqlText(getValue());
   	}
   }
	protected static Column getColumnOf(ColumnDef col){
		// Returns null unless the value is a ColumnReference whose column is a Column; in that
		// case it returns that Column's self().
		if(col.getValue()!=null&&col.getValue()instanceof ColumnReference
				&&((ColumnReference)col.getValue()).getColumn() instanceof Column)
			return ((Column)((ColumnReference)col.getValue()).getColumn()).self();
		return null;
	}

   
   }
