/*
 * Describes a column's SQL type and maps type names from declarations to JDBC type codes. A static
 * table filled at class load pairs each name with a kind and a code. The create overloads look a
 * name up and pick the code, precision and scale from its kind and from how many arguments the
 * declaration gave. Columns are also written to and read from a byte array as a count followed by
 * each column's fields, with serialize and deserialize keeping the same field order.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ColumnMeta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.sql.Types;

public class DataType extends ColumnMeta{

	/**
	 * Marked transient, yet writeFields stores it explicitly, so the byte form keeps it; toString
	 * prints it before the type name.
	 */
	private transient String description;

	private transient String customTypeName;

	private static final long serialVersion=2L;

	// Kinds of type names; the kind decides which arguments a declaration may carry.
	public static final int INT_KIND=1;

	public static final int VARLEN_KIND=2;

	public static final int LONG_KIND=3;

	public static final int NUMERIC_KIND=4;

	public static final int NUMBER_KIND=5;

	public static final int DATE_KIND=6;

	public static final int CHAR_KIND=7;

	public static final int OTHER_KIND=8;	

	/**
	 * Maps each registered name to {kind, code}. Several names share a code, such as INT and
	 * INTEGER, or LONGCHAR and LONGVARCHAR.
	 */
	private static com.valsalia.global.ObjectHashtable typeTable=new com.valsalia.global.ObjectHashtable(64,true);

	static{
		register("INTEGER",INT_KIND,Types.INTEGER);
		register("INT",INT_KIND,Types.INTEGER);
		register("TINYINT",INT_KIND,Types.TINYINT);
		register("SMALLINT",INT_KIND,Types.SMALLINT);
		register("BIGINT",INT_KIND,Types.BIGINT);
		register("REAL",INT_KIND,Types.REAL);
		register("DOUBLE",INT_KIND,Types.DOUBLE);
		register("BIT",INT_KIND,Types.BIT);
		register("BOOLEAN",INT_KIND,Types.BOOLEAN);
		register("CLOB",INT_KIND,Types.CLOB);
		register("BLOB",INT_KIND,Types.BLOB);
		register("VARCHAR",VARLEN_KIND,Types.VARCHAR);
		register("BINARY",VARLEN_KIND,Types.BINARY);
		register("VARBINARY",VARLEN_KIND,Types.VARBINARY);
		register("LONGVARCHAR",LONG_KIND,Types.LONGVARCHAR);
		register("LONGVARBINARY",LONG_KIND,Types.LONGVARBINARY);
		register("JAVA_OBJECT",LONG_KIND,Types.JAVA_OBJECT);
		register("LONGCHAR",LONG_KIND,Types.LONGVARCHAR);
		register("FLOAT",LONG_KIND,Types.FLOAT);		
		register("NUMERIC",NUMERIC_KIND,Types.NUMERIC);
		register("DECIMAL",NUMERIC_KIND,Types.DECIMAL);
		register("NUMBER",5,Types.DECIMAL);
		register("DATE",6,Types.DATE);
		register("TIME",DATE_KIND,Types.TIME);
		register("TIMESTAMP",DATE_KIND,Types.TIMESTAMP);
		register("CHAR",CHAR_KIND,Types.VARCHAR);
		register("CHARACTER",CHAR_KIND,Types.VARCHAR);
		register("OTHER",OTHER_KIND,Types.OTHER);	
		register("JSON",INT_KIND,1132);
		register("JSONB",INT_KIND,1133);
		register("XML",INT_KIND,Types.SQLXML);
		register("ARRAY",INT_KIND,Types.ARRAY);		
	}

	public String describe(){
		return description;
	}

	public void setDescription(com.valsalia.global.DottedName d){
		description=d.getName();
	}

	public void setDescription(String s){
		description=s;
	}

	public String getCustomTypeName(){
		return customTypeName;
	}	

	/**
	 * Radix gets the same value as scale. customTypeName stays null for registered names and holds
	 * the declared name otherwise.
	 */
	public DataType(int i,int j,int k,String s){
		setSqlType(i);
		setPrecision(j);
		setScale(k);
		setRadix(k);
		customTypeName=s;
	}

	/**
	 * Builds the description, the type name and, for some sizes, a suffix; a failing getTypeName
	 * leaves the name out. For the decimal cases a negative precision or radix is skipped, so -1
	 * and -1 print as "()", while precision 10 and radix 2 print "(10,2)".
	 */
	public String toString(){
		StringBuffer s=new StringBuffer();

		if(description!=null){
			s.append(description);
			s.append(' ');
		}
		try{
			s.append(getTypeName());
		}catch(SQLException e){
			;
		}

		switch(size()){
			case Types.VARCHAR:
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.CHAR:
				s.append("("+getPrecision()+")");
				break;
			case Types.DECIMAL:
			case Types.NUMERIC:
				s.append("(");
				if(getPrecision()>=0)
					s.append(getPrecision());
				if(getRadix()>=0){
					s.append(",");
					s.append(getRadix());
				}
				s.append(")");
				break;
			default:
		}
		return s.toString();
	}

	protected DataType(ColumnDescriptor c){
		loadFrom(c);
	}

	public void loadFrom(ColumnDescriptor t){
		if(t!=null){
			super.copyFrom(t);
			description=t.describe();
		}
	}

	/**
	 * Reads schema from begin for len bytes: the count first, then one DataType per column through
	 * readFields. Any stream failure becomes an SQLException with code 139264.
	 */
	public static com.valsalia.global.AbstractArrayList deserialize(byte[] schema,int begin,int len) throws SQLException{
		com.valsalia.global.ObjectArrayList columns=new com.valsalia.global.ObjectArrayList();
		try{
			ByteArrayInputStream bis=new ByteArrayInputStream(schema,begin,len);
			ObjectInputStream ois=new ObjectInputStream(bis);
			int columnCount=ois.readInt();
			for(int i=0;i<columnCount;i++){
				DataType newDataType=new DataType(null);
				newDataType.readFields(ois);
				columns.add(newDataType);
			}
		}catch(IOException e){
			throw com.valsalia.global.ErrorFactory.newException("Invalid data",e,139264);
		}
		return columns;
	}

	/**
	 * Every element must be a DataType, or the cast fails. The output starts with the
	 * object-stream header, so deserialize must get the whole returned array.
	 */
	public static byte[] serialize(com.valsalia.global.AbstractArrayList cols) throws SQLException{
		try{
			ByteArrayOutputStream bos=new ByteArrayOutputStream(2048);
			ObjectOutputStream oos=new ObjectOutputStream(bos);
			oos.writeInt(cols.size());
			for(int i=0;i<cols.size();i++){
				DataType type=(DataType)cols.get(i);
				type.writeFields(oos);
			}
			return bos.toByteArray();
		}catch(IOException e){
			throw com.valsalia.global.ErrorFactory.newException("Invalid data",e,139264);
		}
	}

	/**
	 * The field order must match readFields exactly. The value is written only after a true flag,
	 * and readFields reads it only then.
	 */
	private void writeFields(ObjectOutputStream oos) throws IOException{
		oos.writeInt(size());
		oos.writeInt(getPrecision());
		oos.writeInt(getScale());
		oos.writeInt(getRadix());
		oos.writeInt(getNullable());
		oos.writeBoolean(isAutoIncrement());
		oos.writeBoolean(hasValue());
		if(hasValue()) oos.writeObject(getValue());
		oos.writeBoolean(isReadOnly());
		oos.writeBoolean(isSigned());
		oos.writeObject(describe());
		oos.writeObject(getCustomTypeName());		
	}

	/**
	 * A class that can't be found while reading the stored value or strings is reported as
	 * IOException, which deserialize turns into SQLException.
	 */
	private void readFields(ObjectInputStream ois) throws IOException{
		try{
			setSqlType(ois.readInt());
			setPrecision(ois.readInt());
			setScale(ois.readInt());
			setRadix(ois.readInt());
			setNullable(ois.readInt());
			setAutoIncrement(ois.readBoolean());
			if(ois.readBoolean()) setValue(ois.readObject());
			setReadOnly(ois.readBoolean());
			setSigned(ois.readBoolean());
			setDescription((String)ois.readObject());	
			customTypeName=(String)ois.readObject();
		}catch(ClassNotFoundException e){
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Registering the same name again replaces the earlier pair.
	 */
	private static void register(String n,int kind,int code){

		typeTable.put(n,new int[]{kind,code});
	}

	/**
	 * Returns {kind, code}, or null for a name that isn't registered.
	 */
	protected static int[] getTypeCode(String name){
		return (int[])typeTable.get(name);
	}

	/**
	 * Handles a bare type name. VARCHAR-kind names get precision 255, and NUMERIC-kind names get
	 * -1 for precision and scale, so toString prints no numbers for them. An unknown name, or an
	 * OTHER-kind name, falls through and keeps the declared name as customTypeName.
	 */
	protected static DataType create(com.valsalia.global.DottedName n) throws SQLException{
		int[] c=(int[])typeTable.get(n);
		if(c!=null){
			switch(c[0]){
				case INT_KIND:
				case LONG_KIND:
				case DATE_KIND:
					return new DataType(c[1],0,0,null);
				case VARLEN_KIND:
					return new DataType(c[1],255,0,null);							
				case NUMERIC_KIND:
					return new DataType(c[1],-1,-1,null);
				case NUMBER_KIND:
					return new DataType(Types.INTEGER,0,0,null);
				case CHAR_KIND:
					return new DataType(1115,0,0,null);						
			}
		}
		return new DataType(-80298029,0,0,n.getName());
	}	

	/**
	 * Handles one argument. NUMERIC(7) stores scale -7. NUMBER picks an integer type from the
	 * precision and drops the precision: NUMBER(4) gives SMALLINT, NUMBER(8) INTEGER and
	 * NUMBER(12) BIGINT. Kinds that take no argument, such as INT or DATE, end in a syntax error.
	 */
	protected static DataType create(com.valsalia.global.DottedName n,int p) throws SQLException{
		int[] c=(int[])typeTable.get(n);
		if(c!=null){
			switch(c[0]){
				case CHAR_KIND:							
					return new DataType(Types.CHAR,p,0,null);
				case VARLEN_KIND:
				case LONG_KIND:
					return new DataType(c[1],p,0,null);
				case NUMERIC_KIND:
					return new DataType(c[1],p,-p,null);
				case NUMBER_KIND:
					int type;
					if(p<3)
						type=Types.SMALLINT;
					else if(p<5)
						type=Types.SMALLINT;
					else if(p<=10)
						type=Types.INTEGER;
					else
						type=Types.BIGINT;
					return new DataType(type,0,0,null);
			}
		}
		throw com.valsalia.global.ErrorFactory.newException("Syntax Error: type "+n+"("+p+") is  incorrect",270336);
	}

	/**
	 * Two arguments are accepted only for NUMERIC-kind and NUMBER names. NUMBER(8,2) stays DECIMAL
	 * with precision 8 and scale 2, while NUMBER(8,0) becomes INTEGER with precision 0.
	 */
	protected static DataType create(com.valsalia.global.DottedName n,int prec,int scale)
			throws SQLException{

		int[] c=(int[])typeTable.get(n);
		if(c!=null){
			switch(c[0]){
				case NUMERIC_KIND:
					return new DataType(Types.DECIMAL,prec,scale,null);
				case NUMBER_KIND:
					int type=Types.DECIMAL;
					if(scale==0){
						// an integral NUMBER maps to an integer type sized by its precision
						if(prec<3)
							type=Types.SMALLINT;
						else if(prec<5)
							type=Types.SMALLINT;
						else if(prec<=10)
							type=Types.INTEGER;
						else
							type=Types.BIGINT;
						prec=0;
					}
					return new DataType(type,prec,scale,null);
			}
		}
		throw com.valsalia.global.ErrorFactory.newException("Syntax Error: type "+n+"("+prec+","+scale+") is  incorrect",270336);
	}

	/**
	 * An OTHER-kind name is accepted only when isDot is false, and a date-kind name only when it
	 * is true. The string is kept as customTypeName.
	 */
	protected static DataType create(com.valsalia.global.DottedName name,String type,boolean isDot)
			throws SQLException{
		int[] c=(int[])typeTable.get(name);
		if(c!=null && (c[0]==OTHER_KIND&&!isDot || c[0]==DATE_KIND&&isDot)){
			return new DataType(c[1],0,0,type);
		}
		throw com.valsalia.global.ErrorFactory.newException("Syntax Error: type "+name+"("+type+") is  incorrect",270336);
	}

	/**
	 * Only OTHER-kind names take a table name and a size; the size becomes the precision.
	 */
	protected static DataType create(com.valsalia.global.DottedName n,String tableName,int size)
			throws SQLException{

		int[] c=(int[])typeTable.get(n);
		if(c!=null){
			switch(c[0]){
				case OTHER_KIND:
					return new DataType(c[1],size,0,tableName);
			}
		}
		throw com.valsalia.global.ErrorFactory.newException("Syntax Error: type "+n+"("+tableName+") is  incorrect",270336);
	}
}
