/*
 * Describes a table constraint or index and turns collections of them into CREATE INDEX text.
 * groupDefinitions sorts column flags and explicit definitions into per-kind lists, checking that
 * indexed columns exist and that at most one primary key is given. createIndexSql feeds that
 * grouping to buildIndexSql, while createIndexSqlFor puts every IndexDefinition into the third
 * slot. buildIndexSql reads slots 0 to 2 and emits one statement naming every index.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.sql.Column;

/**
 * Constraint or index definition of a table.
 */
public class ConstraintDefinition {
	public final static int TYPE_UNIQUE=1972082910,KIND_1=1,KIND_2=2,KIND_0=0,KIND_ALT1=1,KIND_ALT2=2,KIND_3=3,KIND_4=4,KIND_5=5;
	
	public int type;
	public String name,defaultExpr;
	public ExprList columns,refColumns;
	
	public int onDelete;	
	public Object extra;

    public ConstraintDefinition(int constraintType,String constraintName,ExprList columnList){
        
        type=constraintType;
        name=constraintName;
        columns=columnList;
	}
	
	/**
	 * @return ExprList[5] of primary key, unique, typed, index and check definitions, or null if there are none
	 */
	public static ExprList[] groupDefinitions(ExprList defs,ExprList indexes) throws SQLException{

		// Column-level flags are read first, so a primary-key column makes a later type 116
		// definition in indexes throw the duplicate error.
		ConstraintDefinition primaryKey= null;
		ExprList unique= new ExprList();
		ExprList uniques= new ExprList();
		ExprList index= new ExprList();
		ExprList checks= new ExprList();
		if(defs!=null){
			for(int i=0;i<defs.size();i++){
				Column col=(Column)defs.get(i);
				if(col.isPrimaryKey()){
					if(primaryKey!=null)
						throw ExceptionFactory.create("More than one primary key definition: "+col.getName(),270337);
					// Type 0x74 is the same code (116) that case 116 below treats as a primary
					// key, and 0x5e matches case 94 in the same way.
					primaryKey=new ConstraintDefinition(0x74,null,new ExprList());
					primaryKey.columns.add(col.getName());
				}
				if(col.isUnique()){
					ConstraintDefinition id= new ConstraintDefinition(0x5e,null,new ExprList());
					id.columns.add(col.getName());
					unique.add(id);
				}
			}
		}
		if(indexes!=null){
			for(int i=0;i<indexes.size();i++){
				ConstraintDefinition def=(ConstraintDefinition)indexes.get(i);
				if(def.columns!=null){
					for(int j=0;j<def.columns.size();j++){
						String cn=(String)def.columns.get(j);
						// Names are matched case-insensitively through indexOfColumn; when defs is
						// null no check is made.
						if(defs!=null&&indexOfColumn(defs,cn)<0){
							throw ExceptionFactory.create("Invalid column name: "+cn,213249);
						}
					}
				}
				// Definitions of any other type are dropped without error.
				switch(def.type){
					case 166:
						index.add(def);
						break;
					case 94:
						unique.add(def);
						break;
					case 1972082910:
						uniques.add(def);
						break;
					case 116:
						if(primaryKey==null)
							primaryKey=def;
						else
							throw ExceptionFactory.create("More than one primary key definition",270337);						
						break;
					case 113:
						checks.add(def);
						break;
				}
			}
		}
		// Stays null when nothing was collected, so callers get null rather than five empty slots;
		// the slots of empty kinds are left null as well.
		ExprList[] result=null;
		if(primaryKey!=null||unique.size()!=0||index.size()!=0||checks.size()!=0||uniques.size()!=0){
			result=new ExprList[5];
			if(primaryKey!=null){
				result[0]=new ExprList();
				result[0].add(primaryKey);
			}
			if(unique.size()!=0)
				result[1]=unique;
			if(uniques.size()!=0)
				result[2]=uniques;
			if(index.size()!=0)
				result[3]=index;
			if(checks.size()!=0)
				result[4]=checks;
		}
		return result;
	}
	/**
	 * Returns the position of the first ColumnSpec or Column named col, ignoring case, or -1.
	 * Other entries are skipped.
	 */
	public static int indexOfColumn(ExprList defs, String col) {
	
		String colName;
		Object def;
		for (int i=0;i<defs.size();i++){			
			def=defs.get(i);
			if(def instanceof ColumnSpec){
				colName=((ColumnSpec)def).getName();
			}else
			if(def instanceof Column){
				colName=((Column)def).getName();
			}else{
				continue;
			}
			if(col.equalsIgnoreCase(colName)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Generates the sql to create the given indexes.
	 */
	public final static String createIndexSql(Expression store, ExprList[] defs) {
		return buildIndexSql(store, store.getName(), null, defs,null);
	}

	/**
	 * Generates indexes sql to create indexes on given table
	 * @param t can be null
	 */
	public final static String createIndexSqlFor(Expression store, String table, FileObject t,ExprList defs,com.dorlafen.concurrent.ConnectOptions options) {
		// Every definition goes to slot 2 whatever its flags, so buildIndexSql picks PRIMARY KEY
		// or UNIQUE from each one's flag bits. The expression strings are set here because
		// buildIndexSql reads id.expression.
		ExprList[] isd=new ExprList[3];		
		IndexDefinition id;
		for(int i=0;i<defs.size();i++){
			id=((IndexDefinition)defs.get(i));
			if(isd[2]==null)
				isd[2]=new ExprList();
			id.expression=(id.getExpressionValue().toString());
			if(id.getSecondValue()!=null)
				id.secondExpression=(id.getSecondValue().toString());
			
			isd[2].add(id);
			
		}
		return buildIndexSql(store, table, t, isd, options.encoding);
	}
	
	public final static String buildIndexSql(Expression store, String name, FileObject t,ExprList[] indexList,String databaseName) {
		String result=null;
		// Only slots 0 to 2 are read, so slots 3 and 4 from groupDefinitions never reach the
		// output.
		if(indexList!=null&&(indexList[0]!=null||indexList[1]!=null||indexList[2]!=null)){
			ExprList names= new ExprList();
			ExprList exprList= new ExprList();
			for(int curIndex=0;curIndex<=2;curIndex++){
				if(indexList[curIndex]!=null){
					for(int i=0;i<indexList[curIndex].size();i++){						
						Object obj=indexList[curIndex].get(i);
						String indexName="",expr="";
						IndexDefinition id=null;
						
						if(obj instanceof ConstraintDefinition){
							ConstraintDefinition fid=(ConstraintDefinition)obj;
							if(fid.columns!=null){
								// Column lists join names with _ and quoted names with +. For
								// example, columns a and b in slot 0 give the name a_b and the
								// expression "a"+"b" PRIMARY KEY. A name set on the definition
								// replaces the joined one.
								for(int j=0;j<fid.columns.size();j++){
									if(j>0){
										indexName+="_";
										expr+="+";
									}
									indexName+=fid.columns.get(j);
									expr+="\""+fid.columns.get(j)+"\"";
								}
							}else{
								// A definition without columns must carry an IndexDefinition in
								// extra, whose text and expression are used instead.
								id=(IndexDefinition)fid.extra;
								indexName=id.getText(databaseName);
							}
							if(fid.name!=null)
								indexName=fid.name;
						}else{
							id=(IndexDefinition)obj;							
							indexName=id.getText(databaseName);
						}
						
						if(id!=null)
							expr=id.expression;
						switch(curIndex){
							case 0:
								expr+=" PRIMARY KEY";
								break;
							case 1:
								expr+=" UNIQUE";
								break;
							// Slot 2 entries with an IndexDefinition read it here. Flag bit 4 adds
							// PRIMARY KEY; otherwise bit 2 adds UNIQUE.
							case 2:
								if(id==null)
									break;
								if((id.getFlags()&4)!=0)
									expr+=" PRIMARY KEY";
								else
									if((id.getFlags()&2)!=0)
										expr+=" UNIQUE";
								if(id.ascending[0])
									expr+=" DESC";
								break;
						}
						if(id!=null&&id.secondExpression!=null){
							expr+=" for "+id.secondExpression;
						}
						names.add("\""+indexName+"\"");
						exprList.add(expr);
					}
				}
			}
			// All collected indexes share one statement; with no entries the method returns null.
			if(exprList.size()>0){
				StringBuffer buffer=new StringBuffer();
				buffer.append("CREATE INDEX ");
				for(int i=0;i<names.size();i++){
					if(i>0)
						buffer.append(',');
					buffer.append((String)names.get(i));
				}
				buffer.append(" of \"");
				// The quoted target after "of" is the table name. When the file's base name equals
				// the store's name, the file's extension is appended; otherwise the file's full
				// path is used instead.
				if (t==null)
					buffer.append(name != null ? name : store.getName());
				else{
					if (t.getBaseName().equalsIgnoreCase(store.getName())) {
						buffer.append(name != null ? name : store.getName());
						if(t.getExtension()!=null){
							buffer.append('.');
							buffer.append(t.getExtension());
						}					
					}else
						buffer.append(t.getPath());
				}
				buffer.append("\"");
				
				buffer.append(" ON ");
				buffer.append(Expression.quoteTable(store, name != null ? name : store.getName()));
				buffer.append(" (");
				
				for(int j=0;j<exprList.size();j++){
					if(j>0)
						buffer.append(',');
					buffer.append((String)exprList.get(j));
				}
				buffer.append(" );");
				
				result=buffer.toString();
			}
		}		
		return result;
	} 
	
}
