/*
 * Column metadata for an XML table, named by the path of its QualifiedName. One constructor takes
 * the type from the QualifiedName's checksum field. Another takes it from a column definition and
 * maps each java.sql.Types code to a storage length. Date, time and timestamp columns get their
 * format through applyFormat, and bindType retypes an existing column.
 */
package com.valsalia.sql.xml;

import com.valsalia.global.SQLState;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.FieldFormat;
import com.valsalia.sql.common.ColumnMetadata;
import com.valsalia.sql.common.TypeUtil;
import com.valsalia.xml.QualifiedName;

import java.sql.SQLException;
import java.sql.Types;

class XmlColumn extends ColumnMetadata {
	private QualifiedName meta = null;
	int index;
	Object value;
	@Override
	public String getName() {
		return meta.path;
	}
	/** The name a result gives the column read in a charset (XmlValue): its path. */
	String resolve(String location) {
		return getName();
	}

	protected XmlColumn(QualifiedName meta, int index,FieldFormat field0) throws SQLException {
		// A checksum equal to this constant is treated as JAVA_OBJECT (2000). Any other value is
		// used as the java.sql.Types code itself.
		setType(meta.checksum == -80298029 ?
		      2000 : meta.checksum);
		switch (getType()) {
		case -7:
			setLength(1);
			break;
		case 2000:
			setLength(4);
			break;
		case 16:
			setLength(1);
			break;
		case 8:
			// A DOUBLE with positive kind and index above kind+1 becomes NUMERIC: kind 2 and index
			// 7 give scale 2, length 7 and precision 6, one less for the point. Any other DOUBLE
			// falls through and gets length 8.
			if (meta.kind>0 && meta.index>meta.kind+1) {
				// a value with a fraction part is kept as NUMERIC
				setType(2);
				setPrecision(meta.index);
				setScale(meta.kind);
				setLength(meta.index);
				if(getScale()>0){
					setPrecision(getPrecision()-1);
				}
				break;
			}
		case -5:
		case 4:
			setLength( getType()==Types.INTEGER?4:8);
			break;
		case 93:
		case 91:
        case 92:
            applyFormat(this, getType(), null, field0);
            break;
		case 12:
			setLength(meta.index);
			break;
		case 3:
		case 2:{
            // NUMERIC and DECIMAL take a format only when the field format carries a fixed decimal
            // format.
            if(field0.decimalFormat!=null){// use fixed decimal
            	applyFormat(this, getType(), null, field0);
            }
            break;
        }
		}
		setNullable(1);
		this.meta = meta;
		this.index = index;
	}

	/**
	 * meta is shared with the source column by reference, not copied.
	 */
	protected XmlColumn(XmlColumn that) {
        setFrom(that);
        meta = that.meta;
        index = that.index;
        value = that.value;
    }
	protected XmlColumn(final ColumnInfo col,FieldFormat field0) throws SQLException {
       // A NUMERIC or DECIMAL with no positive precision is stored as DOUBLE, and the passed
       // ColumnInfo itself is changed before its values are copied.
       if((col.getType()==Types.NUMERIC||col.getType()==Types.DECIMAL) && col.getPrecision()<=0){
            col.setType(Types.DOUBLE);
        }
        setFrom(col);
		meta = new QualifiedName(col.getName());
		switch (getType()) {
		case -7:
			setLength(1);
			break;
		case 16:
			setLength(1);
			break;
		case 3:
	    case 2:
			// The length leaves room for the sign or point. Precision 10 with scale 0 gives 11 and
			// with scale 2 gives 12, and a scale above the precision is lowered to the precision.
			if(getScale()<=0){
				setScale(0);
			    setLength(getPrecision()+1);
			}else{
				if(getScale()>getPrecision()){
				    setScale(getPrecision());
				}
				setLength(getPrecision()+2);
			}
			break;
		case -3:
		case -2:
		case 1:
		case 12:
			break;
		case -5:
			setLength(8);
			break;
		case 4:
			setLength(4);
			break;
		case 7:
			setLength(4);
			break;
		// FLOAT is stored as DOUBLE and falls through to take length 8.
		case 6:
			setType(Types.DOUBLE);
		case 8:{
			setLength(8);
			break;
		}
		case -4:
		case -1:
		case 2000:
		case 2004://blob
		case 2005:
			setLength(255);
			break;
		case 91:
        case 92:
        case 93:
        	applyFormat(this, getType(), col.getTypeName(),field0);
            break;

		// Any type code not listed above, ARRAY for example, is rejected.
		default:
			throw SQLState.SQLException(getName()+" has an unsupported SQL type:"+TypeUtil.typeName(getType(), false),
                    139264);
		}
	}
	/**
	 * Only DATE, TIME, TIMESTAMP, INTEGER, BIGINT and DOUBLE retype the column; any other type
	 * code leaves it unchanged.
	 */
	protected final static void bindType(XmlColumn column,int type,FieldFormat field0)throws SQLException{
        switch(type){
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        	column.setType(type);
			applyFormat(column, type, null,field0);
			break;
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.DOUBLE:{
        	column.setType(type);
			column.setLength(type==Types.INTEGER?4:8);
			break;
		}
        }
    }
}
