/*
 * Holds one table constraint (type code, optional name, column names) and turns constraint
 * definitions into grouped form and then into a CREATE INDEX statement. splitConstraints merges
 * column-level primary key and unique flags with table-level constraints. It checks column names,
 * rejects a second primary key and returns five groups. createIndexSql reads the first three
 * groups of that result and builds one statement with an entry per constraint.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

public class Constraint{
  /** 约束类型代码 */
  public int type;
  /** 约束名，可为 null */
  public String name;
  /** 约束所涉及的字段名 */
  public ObjectList columns;

  public String alias;
  public ObjectList options;
  public int sqlType;
  public static final int KIND_UNIQUE=1;
  public static final int KIND_PRIMARY=2;
  /** 字段列表为 null 时，存放 TempIndexInfo */
  public Object extra;
  public static final int TYPE_INDEX=0;
  public static final int TYPE_UNIQUE=1;
  public static final int TYPE_PRIMARY=2;
  public static final int TYPE_FOREIGN=3;
  public static final int TYPE_CHECK=4;
  public static final int TYPE_DEFAULT=5;

    public Constraint(int type0,String name0,ObjectList columns0) {
      this.type=type0;

    name=name0;
    columns=columns0;

  }
  /**
   * 按类型分组：0 主键，1 类型 112，2 类型 138，3 类型 193，4 类型 134。
   * 没有任何约束时返回 null。
   */
  public static ObjectList[] splitConstraints(ObjectList byColumnsUnique,ObjectList tableConstraints)throws SQLException{
    Constraint firstPrimaryKey=null;
    ObjectList uniqueList=new ObjectList(),indexesList=new ObjectList(),fkList=new ObjectList(),checkList=new ObjectList();
    /*检查字段定义中的主键、唯一信息*/
    if(byColumnsUnique!=null)for(int i=0;i<byColumnsUnique.size();i++){
      ColumnInfo ci=(ColumnInfo)byColumnsUnique.get(i);
      if(ci.isPrimaryKey()){
        if(firstPrimaryKey!=null) throw SQLState.SQLException("More than one primary key definition: "+ci.getName(),270337);
        // A column-level primary key becomes a type-137 constraint, the same code that table-level
        // primary keys use below, so a second primary key from either source is rejected.
        firstPrimaryKey=new Constraint(137,null,new ObjectList());
        firstPrimaryKey.columns.add((Object)ci.getName());
      }
      if(ci.isUnique()){
        // Each unique column gets its own single-column type-112 constraint.
        Constraint cindex=new Constraint(112,null,new ObjectList());
        cindex.columns.add((Object)ci.getName());
        uniqueList.add(cindex);
      }
    }
    if(tableConstraints!=null){
      for(int i=0;i<tableConstraints.size();i++){
        Constraint ci=(Constraint)tableConstraints.get(i);
        if(ci.columns!=null)for(int j=0;j<ci.columns.size();j++){
          String colName=(String)ci.columns.get(j);
          // Column names are checked only when column definitions are given; findColumn matches
          // them case-insensitively.
          if(byColumnsUnique!=null&&findColumn(byColumnsUnique,colName)<0){
            throw SQLState.SQLException("Invalid column name: "+colName,213249);
          }
        }
        // Types other than 112, 134, 137, 138 and 193 are placed in no group.
        switch(ci.type){
        case 112:
          uniqueList.add(ci);
          break;
        case 134:
          checkList.add(ci);
          break;
        case 137:
          if(firstPrimaryKey==null) firstPrimaryKey=ci;
          else throw SQLState.SQLException("More than one primary key definition",270337);
          break;
        case 138:
          indexesList.add(ci);
          break;
        case 193:
          fkList.add(ci);
          break;
        }
      }

    }
    ObjectList[] keyGroups=null;
    // Example: a primary key on id plus a table UNIQUE(a,b) fill groups 0 and 1 and leave groups 2
    // to 4 null. With no constraints at all, the result is null rather than an array of nulls.
    if(firstPrimaryKey!=null||uniqueList.size()!=0||indexesList.size()!=0||fkList.size()!=0||checkList.size()!=0){
      keyGroups=new ObjectList[5];
      if(firstPrimaryKey!=null){
        keyGroups[0]=new ObjectList();
        keyGroups[0].add(firstPrimaryKey);
      }
       if(uniqueList.size()!=0) {
         keyGroups[1]=uniqueList;
       }
       if(indexesList.size()!=0) keyGroups[2]=indexesList;
       if(fkList.size()!=0) keyGroups[3]=fkList;
       if(checkList.size()!=0) keyGroups[4]=checkList;

    }
    return keyGroups;
  }
  /** 若未找到，则返回 -1 **/
  public static int findColumn(ObjectList definitions,String name){
    // Entries that are not ColumnInfo are skipped but still count toward the returned index.
    for(int i=0;i<definitions.size();i++){
      Object o=definitions.get(i);
      String name1;
      if(o instanceof ColumnInfo){
        name1=((ColumnInfo)o).getName();
      }else continue;
      if(name.equalsIgnoreCase(name1)) return i;
    }
    return -1;
  }
    /**
     * 由 splitConstraints 的前三组生成 CREATE INDEX 语句；
     * 没有主键和第 1 组约束时返回 null。
     */
 public static final String createIndexSql(TableName tn,ObjectList[] keysByTypes){
  String constraints=null;
  // Nothing is produced unless group 0 or group 1 exists; group 2 is then included too, but groups
  // 3 and 4 never are.
  if(keysByTypes!=null&&(keysByTypes[0]!=null||keysByTypes[1]!=null)){
   ObjectList key=new ObjectList();
   ObjectList value=new ObjectList();
   for(int i=0;i<=2;i++){
    if(keysByTypes[i]!=null)
    for(int j=0;j<keysByTypes[i].size();j++){
     Constraint cc=(Constraint)keysByTypes[i].get(j);
     String ds="",es="";
     if(cc.columns!=null){
      for(int k=0;k<cc.columns.size();k++){
       // Example: columns a and b give the name a_b and the expression "a"+"b".
       if(k>0){ ds+="_";es+="+"; }
       ds+=cc.columns.get(k);
       es+="\""+cc.columns.get(k)+"\"";
      }
     }else{
      // Without a column list, the constraint carries a TempIndexInfo in extra, whose name stands
      // in for the expression.
      TempIndexInfo ti=(TempIndexInfo)cc.extra;
      es=ti.name;
     }
     switch(i){
     case 0:
      es+=" PRIMARY KEY";
      break;
     case 1:
      es+=" UNIQUE";
      break;
     case 2:
      {
       // Group 2 entries must carry a TempIndexInfo in extra; its kind can add UNIQUE or PRIMARY
       // KEY, and its first flag adds DESC.
       TempIndexInfo ti=(TempIndexInfo)cc.extra;
       switch(ti.kind){
       case 2: //unique
        es+=" UNIQUE";
        break;
       case 3: //primary
        es+=" PRIMARY KEY";
        break;
       }
       if(ti.flags[0]){
        es+=" DESC";
       }
      }
      break;
     }
     // An explicit constraint name replaces the generated one.
     if(cc.name!=null) ds=cc.name;
     key.add((Object)("\""+ds+"\""));
     value.add((Object)es);
    }
   }
   if(value.size()>0){
    StringBuffer text=new StringBuffer();
    text.append("CREATE INDEX ");
    for(int i=0;i<key.size();i++){
     if(i>0) text.append(',');
     text.append((String)key.get(i));
    }
    // Example: a primary key on id for table T in catalog c yields CREATE INDEX "id" of "T" ON
    // "c"."T" ("id" PRIMARY KEY );
    text.append(" of "+"\""+tn.getTableName()+"\"");
    text.append(" ON ");
    String l; {
      l="\""+tn.getTableName()+"\"";
      // The catalog path joins the prefix and the catalog name with '/'.
      String s=tn.getCatalogName();
      if(tn.getCatalogPrefix()!=null){
        s=s==null ? tn.getCatalogPrefix() : tn.getCatalogPrefix()+"/"+s;
      }
      if(s!=null) l="\""+s+"\"."+l;
    }
    text.append(l);
    text.append(" (");
    for(int i=0;i<value.size();i++){
     if(i>0) text.append(',');
     text.append((String)value.get(i));
    }
    text.append(" );");
    constraints=text.toString();
   }
  }
  return constraints;
 }

}
