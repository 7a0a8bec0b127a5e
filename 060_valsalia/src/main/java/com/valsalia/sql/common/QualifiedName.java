package com.valsalia.sql.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 全限定对象名,格式为[catalog]schema.table[alias]
 *
 */
public class QualifiedName implements Serializable {

	private String	catalog=null,schema=null,table=null,alias=null;
/**
 * 返回目录名称
 * @return String getCatalog属性
 */
	public String getCatalog(){
		return catalog;
	}
/**
 * 设置目录名称
 * @param s String newCatalog属性
 */
	protected void setCatalog(String s){
		catalog=s;
	}
	/**
	 * 返回用户名称
	 * @return String getSchema属性
	 */
	public String getSchema(){
		return schema;
	}
	/**
	 * 设置用户名称
	 * @param sName String 新属性
	 */
	public void setSchema(String sName){
		schema=sName;
	}

	/**
	 * 返回表格名称
	 * @return String getTable属性
	 */
	public String getTable(){
		return table;
	}
	/**
	 * 设置表名
	 * @param s String 新属性
	 */
	public void setTable(String s){
		table=s;
	}

	/**
	 * 返回别名
	 * @return String getAlias属性
	 */
	public String getAlias(){
		return alias;
	}
	/**
	 * 设置别名
	 * @param s String newAlias属性
	 */
	public void setAlias(String s){
		alias=s;
	}

	/**
	 * 返回显示名称(别名或表名)
	 * @return String 显示名称
	 */
	public String getDisplayName(){
		return toString();
	}

	/**
	 * 返回显示名称
	 * @return String 显示名称
	 */
	public String toString(){
		// Returns the alias when one is set, otherwise the table. This is null when both are null.
		return alias==null?table:alias;
	}

	/**
	 * 仅用于表名称
	 * @param sTable String 表名
	 */
	public QualifiedName(String sTable){
		table=sTable;
	}
	/**
	 * 构造
	 * @param sCatalog String 目录名
	 * @param sUser String 用户名
	 * @param sTableName String 表名
	 * @param sAlias String 表的别名
	 */
	public QualifiedName(String sCatalog,String sUser,String sTableName,String sAlias){
		// A catalog or schema of exactly "." leaves that part null. Any other value, null
		// included, is stored as given.
		if(!".".equals(sCatalog))catalog=sCatalog;
		if(!".".equals(sUser))schema=sUser;
		table=sTableName;
		alias=sAlias;
	}

	/**
	 * Leaves all four parts null. clone fills them in afterwards.
	 */
	protected QualifiedName(){
	}

	/**
	 * 复制本类另一个对象
	 * @return Object
	 */
	protected Object clone(){
		// Always builds a plain QualifiedName, so state added by a subclass is not copied.
		QualifiedName cln=new QualifiedName();
		cln.copyFrom(this);
		return cln;
	}

	/**
	 * 本法仅供复制本类的内容给当前对象时调用.
	 * @param q QualifiedName
	 */
	private void copyFrom(QualifiedName q){
		catalog=q.catalog;
		schema=q.schema;
		table=q.table;
		alias=q.alias;
	}

	/**
	 * 序列化
	 * @param out ObjectOutputStream
	 * @throws IOException
	 */
   	protected void writeObject(ObjectOutputStream out)  throws IOException{
   		// The order catalog, schema, table, alias must match readObject.
   		out.writeObject(catalog);
   		out.writeObject(schema);
   		out.writeObject(table);
   		out.writeObject(alias);
      }

   	/**
   	 * 反序列化
   	 * @param in ObjectInputStream
   	 * @throws IOException
   	 * @throws ClassNotFoundException
   	 */
   	protected void readObject(ObjectInputStream in)  throws IOException, ClassNotFoundException{
   		catalog=(String)in.readObject();
   		schema=(String)in.readObject();
   		table=(String)in.readObject();
   		alias=(String)in.readObject();
      }


}
