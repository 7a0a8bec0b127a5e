package com.valsalia.data.export.mapping;

import com.valsalia.data.export.meta.QualifiedName;
import com.valsalia.data.export.meta.Table;
import java.sql.SQLException;
import java.util.List;

/**
 * 一个工作区 管理器接口
 */
public interface SessionManager {

     /**
      * 获得一个表映射关系。包含了将源表中的哪些字段被导入到目标表中<br>
      * @param meta 源表meta信息
      * @param targetTable 目标表的名字
      * @return 表映射对象
      * @throws SQLException
      */
     public TableMapping createSession(final Table meta, final QualifiedName targetTable) throws SQLException ;


     /**
      * 关闭工作区综合体
      * @param s TableMapping 关闭指定工作区
      */
     public void closeSession(final  TableMapping s);


     /**
      * 刷新状态
      */
     public void flush();

     /**
      * 查找数据映射信息
      * @param source QualifiedName 源表
      * @param target QualifiedName 目标表
      * @return List 数据映射列表
      */
     public List findLinks(final QualifiedName source, final QualifiedName target);



     /**
     * 查找该源表在目标数据库中的映射关系
     * @param source QualifiedName 源表
     * @param target QualifiedName 目标表
     * @return List 数据映射列表
     */
    public List findRoutes(final QualifiedName source, final QualifiedName target);

    /**
     * 获得当前状态
     * @return int
     */
    public int getState();


    /**
     * 判断当前Session是否开启
     * @return boolean
     */
    boolean isOpen();

}
