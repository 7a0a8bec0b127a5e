/*
 * A column wrapper whose equality and position lookups fall back to the wrapped column. The index
 * helpers unwrap each array element before comparing column ids. Two static helpers read the
 * hyphenInColumName option to restore hyphens in column titles.
 */
package com.valsalia.sql;

import com.dorlafen.common.CompositeColumn;
import com.dorlafen.common.NameUtil;
import com.dorlafen.global.CharConverter;
import com.dorlafen.global.Expression;
import com.dorlafen.global.StringUtil;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.sql.Column;

/**
 * 包装原列；比较与查找位置时以被包装的列为准
 */
public class WrappedColumn extends ResultValue{
	private transient Column wrapped;
	public Column getWrapped(){ return wrapped; }

	public Column unwrap(){ return wrapped.unwrap(); }
	public int getIndex(){
		return getColumnId();
	}
	public WrappedColumn(ResultSource source, Expression expression, int index, String columnName, Column wrapped, String nullType){
		super(source, expression, index, columnName, wrapped, nullType);
		this.wrapped=wrapped;
	}
	public void assign(Column nC){
		super.assign(nC);
		// Only another WrappedColumn passes on its wrapped column; assigning any other column
		// keeps the current one.
		if(nC instanceof WrappedColumn){
			this.wrapped=((WrappedColumn)nC).wrapped;
		}
	}
	public boolean equals(Object obj){
		if(super.equals(obj)) return true;
		if(this instanceof WrappedColumn){
			//对方既不是包装器也不是CompositeColumn时，用被包装的列比较
			if(obj instanceof CompositeColumn || obj instanceof WrappedColumn) return false;
			return getWrapped().equals(obj);
		}else{
			if(obj instanceof WrappedColumn) return this.equals(((WrappedColumn)obj).getWrapped());
			if(this instanceof CompositeColumn) return false;
			return false;
		}
	}
	/**
	 * 查找列在数组中的位置，被包装的列按其原列比较
	 */
	public static int indexOf(Column[] columns, Column c2){
		// The probe column's own id is used as is, while each array element is unwrapped first.
		// The method returns -1 when no id matches.
		return indexOfId(columns, c2.getColumnId());
	}
	public static int indexOfId(Column[] columns, int tag){
		for(int i=0;i<columns.length;i++){
			Column temp=columns[i];
			if(temp instanceof WrappedColumn){
				temp=((WrappedColumn)temp).getWrapped();
			}
			if(temp.getColumnId()==tag) return i;
		}
		return -1;
	}
	public static int lastIndexOf(Column[] columns, Column c2){
		return lastIndexOfId(columns, c2.getColumnId());
	}
	/**
	 * Scans from the end so the last match wins: elements with id 4 at positions 1 and 3 give 3.
	 */
	public static int lastIndexOfId(Column[] columns, int tag){
		for(int i=columns.length-1;i>=0;i--){
			Column temp=columns[i];
			if(temp instanceof WrappedColumn){
				temp=((WrappedColumn)temp).getWrapped();
			}
			if(temp.getColumnId()==tag) return i;
		}
		return -1;
	}
	public static String getHyphenName(ConnectOptions bundle){
		String x=bundle.getProperty("hyphenInColumName");
		// A missing property, or the text "null" in any case, gives null; any other value is
		// passed through CharConverter.
		if(x!=null && !x.equalsIgnoreCase("null")){
			return StringUtil.fromChars(CharConverter.convert(x.toCharArray()));
		}
		return null;
	}
	public static String restoreHyphens(String title, ConnectOptions bundle){
		// replaceHyphen receives null when the option is unset or set to "null".
		return NameUtil.replaceHyphen(title, getHyphenName(bundle));
	}
}
