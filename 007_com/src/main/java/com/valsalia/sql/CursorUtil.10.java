package com.valsalia.sql;

import com.dorlafen.column.ConvertibleColumn;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.ExecutionContext;
import com.dorlafen.concurrent.FileObject;
import com.dorlafen.global.CharUtil;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ExprList;
import com.dorlafen.global.Expression;
import com.dorlafen.global.LongValue;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.TextUtil;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.global.VariableName;
import com.dorlafen.sql.ColumnSource;
import com.dorlafen.sql.ConnectionUtil;
import com.dorlafen.sql.ResultColumn;
import com.dorlafen.sql.ResultCursor;
import com.valsalia.expression.ColumnRef;
import com.valsalia.country.IndexPlan;
import com.valsalia.country.Operators;
import com.valsalia.country.ValueConverter;
import com.valsalia.country.ValueRef;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Properties;

public final class CursorUtil {

    /**
     * 建表; 若带有 SELECT 子句或结果集值, 则把其数据插入新表.
     */
    protected static int insertRows ( CreateTableCommand cmd, PreparedStatementState ps, ExecutionContext ec, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        ResultSet rs = null;
        Expression tname = null;
        boolean hasowner = cmd.ownerName != null;
        tname = cmd.tableName;
        ExprList dfs = cmd.columns;
        StatementState state = null;
        try {
            if ( cmd.value3 != null ) {
                int colcnt = 0;
                if ( cmd.value3 instanceof SelectClause ) {
                    ChildStatement s = new ChildStatement(ps);
                    SelectClause sc = (SelectClause) cmd.value3;
                    try {
                        // If opening fails, the child statement is released here because no state
                        // owns it yet. On success the state owns it, and the outer finally
                        // releases it.
                        state = openStatement(0, null, sc, s,bs.getFetchSize(), true, ci);
                    } catch ( SQLException e ) {
                        s.release(-1);
                        throw e;
                    }
                    colcnt = s.rowValues.length;
                    if ( dfs == null ) {
                        ResultColumn[] defs = ResultValue.toColumns(s.rowValues, ci.encoding);
                        dfs = new ExprList(defs.length);
                        for ( int i = 0; i < defs.length; i++ ) {
                            dfs.add(ColumnSpec.fromColumn(defs[i]));
                        }
                    }
                } else {
                    ColumnRef vr = (ColumnRef) cmd.value3;
                    vr.setSource(ps.buffer);
                    Object value = vr.resolve(ci.mode, ci.encoding);
                    // A non-ResultSet value is accepted only as an InputStream. That path returns
                    // at once and creates no table from dfs.
                    if ( (value instanceof ResultSet) == false ) {
                        if ( value instanceof InputStream ) {
                            return bs.connection.createDatabaseFromInput(hasowner, tname, (InputStream) value);
                        }
                        throw ExceptionFactory.create("Insert Grammar Error: a ResultSet as value is exspected.", 135169);
                    }
                    rs = (ResultSet) value;
                    ResultSetMetaData metaData = rs.getMetaData();
                    colcnt = metaData.getColumnCount();
                    if ( dfs == null ) {
                        ResultColumn[] defs = ResultValue.buildColumns(tname, metaData, ci.encoding);
                        dfs = new ExprList(defs.length);
                        boolean force = false;
                        if ( rs instanceof ResultCursor && ((ResultCursor) rs).getStatement() instanceof BaseStatement ) {
                            BaseStatement statement = (BaseStatement) ((ResultCursor) rs).getStatement();
                            ConnectOptions linkState = statement.connection.getLinkState();
                            if ( linkState.subprotocol == 6 || linkState.subprotocol == 0 && ConnectionUtil
                                            .parseSubprotocol(linkState.properties.getProperty("hxtt.jdbc.subprotocol")) == 5 ) {
                                force = true;
                            }
                        }
                        for ( int i = 0; i < defs.length; i++ ) {
                            ColumnSpec cd = ColumnSpec.fromColumn(defs[i]);
                            // Column types are rewritten only when the source result set came from
                            // a connection with subprotocol 6 (or 0 with hxtt.jdbc.subprotocol
                            // parsing to 5) and this connection is not of that kind. Type -1
                            // columns with a length of 1 to 127 become type 12 with that length,
                            // e.g. length 50 gives type 12 of length 50, while length 200 stays
                            // -1. Type 12 columns whose scale is outside 1..255 become type -1.
                            if ( force && ci.subprotocol != 6 && !(ci.subprotocol == 0 && ConnectionUtil
                                            .parseSubprotocol(ci.properties.getProperty("hxtt.jdbc.subprotocol")) == 5) ) {
                                if ( cd.getType() == -1 ) {
                                    int size = cd.getLength();
                                    if ( size <= 0 ) {
                                        if ( defs[i] instanceof ConvertibleColumn ) {
                                            // When the length is unknown, the column is asked for
                                            // a size. Conversion failures are swallowed, so the
                                            // size stays non-positive and the column keeps type
                                            // -1.
                                            try {
                                                ConvertibleColumn cc = (ConvertibleColumn) defs[i];
                                                size = cc.convert(cc.typeCode(), 96,ci.encoding);
                                            } catch ( SQLException e ) {
                                            }catch ( NullPointerException e ) {
                                            }
                                        }
                                    }
                                    if ( size > 0 && size < 128 ) {
                                        cd.setType(12);
                                        cd.setLength(size);
                                    }
                                } else if ( (cd.getType() == 12) && (cd.getScale() <= 0 || cd.getScale() > 255) ) {
                                    cd.setType(-1);
                                }
                            }
                            dfs.add(cd);
                        }
                    }
                }
                // The source column count must equal the number of definitions. For example, 3
                // SELECT columns against 5 definitions reports 2 missed SELECT columns.
                if ( colcnt != dfs.size() ) {
                    if ( colcnt < dfs.size() ) {
                        throw ExceptionFactory
                                .create("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + ( dfs.size() - colcnt ) + " SELECT column.", 135169);
                    }
                    throw ExceptionFactory.create("Create Grammar Error: SELECT column list must correspond to column-definition list, but you had missed " + ( colcnt - dfs.size() ) + " column-definition.", 135169);
                }
            }
            int ret = 0;
            ret = bs.connection.createTable(hasowner, tname, dfs, IndexDefinition2.groupDefinitions(dfs, cmd.keys)) ;
            // Without a data source the result of createTable is returned, and nothing is
            // inserted.
            if ( cmd.value3 == null ) return ret;
            QueryCommand s = null;
            try {
                s = bs.connection.openWritableTable(68, tname, 3, 1, true);
                // The SELECT is executed only after the table exists and the writer is open.
                // Before this point the statement was only opened, to learn its column count.
                if ( state != null ) {
                    rs = executeStatement(false, state, ec, bs, bs.getMaxRows(), bs.getFetchSize(), false,false, ci);
                }
                bindResultSet(rs, s);
                ColumnSource[] columns;
                if ( dfs != null ) {
                    columns = new ColumnSource[dfs.size()];
                    for ( int i = 0; i < dfs.size(); i++ ) {
                        Object dd = dfs.get(i);
                        String name;
                        if ( dd instanceof ColumnSpec ) {
                            ColumnSpec cd = (ColumnSpec) dd;
                            name = cd.getName();
                        } else {
                            name = ( (ColumnSource) dd ).getLabel();
                        }
                        // Definitions are mapped by name, in definition order, onto the new
                        // table's columns. A name the table does not expose stops the copy.
                        ResultValue value = s.getColumnByName(name);
                        if ( value == null ) {
                            throw ExceptionFactory.create("Invalid column: " + name, 213249 );
                        }
                        columns[i] = value;
                    }
                } else {
                    ResultSetMetaData metaData = rs.getMetaData();
                    columns = new ColumnSource[metaData.getColumnCount()];
                    for ( int i = 0; i < columns.length; i++ ) {
                        ResultValue value = s.getColumnByName(metaData.getColumnLabel(i + 1));
                        if ( value == null ) {
                            throw ExceptionFactory.create("Invalid column: " + metaData.getColumnLabel(i + 1), 213249);
                        }
                        columns[i] = value;
                    }
                }
                // A scrollable source is rewound so that rows already read are copied too. A
                // forward-only source is copied from its current position.
                if ( rs.getType() != ResultSet.TYPE_FORWARD_ONLY ) {
                    rs.beforeFirst();
                }
                return s.fetchCount(columns, rs);
            } finally {
                releaseSource(s, -1);
                // Only a result set this method produced from its own SELECT is closed. A
                // ResultSet supplied as a value belongs to the caller and stays open. Close errors
                // are ignored so they cannot hide the copy result.
                if ( state != null && rs != null ) {
                    try {
                        rs.close();
                    } catch ( SQLException e ) {
                    }
                }
            }
        } finally {
            if ( state != null ) state.release(-1);
        }
    }

    protected static int insertValues ( DeclareTableNode cmd, PreparedStatementState ps, ExecutionContext ec, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        boolean hasowner = cmd.ownerName != null;
        Expression tname = cmd.tableName;
        ExprList fields = cmd.columnList;
        StatementState state = null;
        Object value = null;
        int colcnt = 0;
        try {
            return bs.connection.createTableImpl(hasowner, tname, fields, IndexDefinition2.groupDefinitions(fields, cmd.constraintList));
        }finally{
            if ( state != null ) state.release(-1);
        }
    }

    protected static int cloneRows ( ObjectToken orig, PreparedStatementState ps, ExecutionContext ec, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        Expression destination, source = null;
        FileObject dstf, srcf;
        // Only subprotocols 2, 4, 6 and 8 support cloning; every other one throws.
        switch ( ci.subprotocol ) {
        case 2:
        case 4:
        case 6:
        case 8:
            if ( orig instanceof SourceRowDescriptor ) {
                SourceRowDescriptor desc = (SourceRowDescriptor) orig;
                source = desc.sourceInfo;
                destination = desc.target;
                ps.connection.qualifyTableName(destination);
                dstf = ps.connection.getTargetTable(destination);
                // When the creatability check fails, 0 is returned and nothing is cloned. The
                // source is resolved only after the destination passes.
                if ( !AbstractTable.checkCreatable(desc.type, desc.filter != null, dstf, false) ) return 0;
                ps.connection.qualifyTableName(source);
                srcf = ps.connection.getTargetTable(source);
            } else {
                DestinationRecord dest = (DestinationRecord) orig;
                source = dest.target;
                ps.connection.qualifyTableName(source);
                srcf = ps.connection.getTargetTable(source);
                // In this form the source must exist before the destination is resolved.
                if ( !AbstractTable.checkExists(dest.type, dest.where != null, srcf) ) return 0;
                destination = dest.destination;
                ps.connection.qualifyTableName(destination);
                dstf = ps.connection.getTargetTable(destination);
            }
            // Source and destination must differ, or the clone would read and write the same
            // table.
            if ( srcf.equals(dstf) ) {
                throw ExceptionFactory.create(SqlCommand.keywordOf(orig.type) + " can not clone self for " + source, 270336);
            }
            AbstractMetadataResult mr = null;
            try {
                mr = bs.connection.openTable(69, source, 6, 0, true);
                // Only an AbstractResultSet has a session to clone from; any other result is
                // treated as read-only.
                if ( (mr instanceof AbstractResultSet) == false ) {
                    throw ExceptionFactory.create("Can not do " + orig.getKeyword() + " for read-only table.", 40960 );
                }
                return ( (AbstractResultSet) mr ).getSession().cloneInto(orig.type, destination, dstf, 1, ps.connection);
            } finally {
                releaseSource(mr, -1);
            }
        default:
            throw ExceptionFactory.create("Please contact support@dbvendor.example to support " + orig.getKeyword(), 40960);
        }
    }

    /**
     * 直接复制表和表数据.
     */
    protected static int copyRowsDirect ( ObjectToken orig, PreparedStatementState ps, ExecutionContext ec, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        Expression source = null;
        Expression destination;
        FileObject dstf, srcf;
        if ( orig instanceof SourceRowDescriptor ) {
            SourceRowDescriptor dc = (SourceRowDescriptor) orig;
            source = dc.sourceInfo;
            destination = dc.target;
            ps.connection.normalizeCatalog(destination);
            dstf = ps.connection.resolvePath(true, destination, false);
            if ( !AbstractTable.checkCreatable(dc.type, dc.filter != null, dstf, false) ) return 0;
            ps.connection.normalizeCatalog(source);
            srcf = ps.connection.resolvePath(true, source, false);
            // The source existence check here ignores any filter.
            if ( !AbstractTable.checkExists(dc.type, false, srcf) ) return 0;
        } else {
            DestinationRecord dc = (DestinationRecord) orig;
            source = dc.target;
            ps.connection.normalizeCatalog(source);
            srcf = ps.connection.resolvePath(true, source, false);
            if ( !AbstractTable.checkExists(dc.type, dc.where != null, srcf) ) return 0;
            destination = dc.destination;
            ps.connection.normalizeCatalog(destination);
            dstf = ps.connection.resolvePath(true,destination, false);
        }
        // 目标与源不在同一路径时, 目标改用源的路径
        if ( !ValueUtil.samePath(dstf.getPath(), srcf.getPath(), true) ) {
            dstf = dstf.withBase(srcf.getPath());
        }
        // This runs after the path adjustment, so a destination moved onto the source's path that
        // names the same table is rejected.
        if ( srcf.equals(dstf) ) {
            throw ExceptionFactory.create(SqlCommand.keywordOf(orig.type) + " can not clone self for " + source, 270336);
        }
        ps.connection.cloneTable(orig.type, srcf, dstf);
        // A direct copy always reports 1 once cloneTable returns.
        return 1;
    }

    //------------------------------------------------------------------------------

    /**
     * 按两侧的具体类型求交集; 任一侧为 null 或为空时返回空的 RangeCursor.
     */
    protected static final ByteCursor joinRelations ( ByteCursor c1, ByteCursor c2 ) throws SQLException
    {
        if ( c1 == null || c2 == null || c1.rowCount() == 0L || c2.rowCount() == 0L ) {
            return new RangeCursor(new LongValue(0L), false, 0);
        }
        if ( c1 instanceof RangeCursor ) {
            if ( c2 instanceof RangeCursor ) {
                return RangeCursor.intersect((RangeCursor) c1, (RangeCursor) c2);
            } else if ( c2 instanceof BitsetCursor ) {
                return RangeCursor.intersectWithExpr((RangeCursor) c1, (BitsetCursor) c2);
            } else if ( c2 instanceof RangeSet ) {
                return RangeCursor.intersectWithCursor((RangeCursor) c1, (RangeSet) c2);
            }
        } else if ( c1 instanceof ValueList ) {
            if ( c2 instanceof ValueList ) {
                return ValueList.merge((ValueList) c1, (ValueList) c2);
            } else {
                // A ValueList paired with anything else is wrapped as a RangeCursor. The recursion
                // then ends in the RangeCursor branches.
                return joinRelations(new RangeCursor((ValueList) c1), c2);
            }
        } else if ( c1 instanceof BitsetCursor ) {
            if ( c2 instanceof BitsetCursor ) {
                return BitsetCursor.intersect((BitsetCursor) c1, (BitsetCursor) c2);
            } else if ( c2 instanceof RangeCursor ) {
                return BitsetCursor.intersectWith((BitsetCursor) c1, ((RangeCursor) c2).rowList);
            } else if ( c2 instanceof RangeSet ) {
                return BitsetCursor.intersectWith((BitsetCursor) c1, ( (RangeSet) c2 ).ranges);
            }
        } else if ( c1 instanceof RangeSet ) {
            if ( c2 instanceof RangeSet ) {
                return RangeSet.intersect((RangeSet) c1, (RangeSet) c2);
            } else if ( c2 instanceof BitsetCursor ) {
                return RangeSet.intersectWithColumn((RangeSet) c1, (BitsetCursor) c2);
            } else if ( c2 instanceof RangeCursor ) {
                return RangeCursor.intersectReversed((RangeSet) c1, (RangeCursor) c2);
            }
        }
        // This covers pairs whose second side is a ValueList, e.g. RangeCursor with ValueList. Any
        // pair not matched above throws.
        if ( c2 instanceof ValueList ) {
            return joinRelations(c1, new RangeCursor((ValueList) c2));
        }
        throw ExceptionFactory.create("Inner Error: failed to join " + c1 + " and " + c2 + ".", 139264);
    }

    /**
     * 按两侧的具体类型求交集; 任一侧为空时返回空的 RecordSet.
     */
    protected static final AbstractColumn joinValues ( String name, int type, AbstractColumn c1, AbstractColumn c2 ) throws SQLException
    {
        // Unlike joinRelations there is no null check here, so both columns must be non-null.
        if ( c1.rowCount() == 0L || c2.rowCount() == 0L ) {
            return RecordSet.empty(name);
        }
        if ( c1 instanceof RecordSet ) {
            if ( c2 instanceof RecordSet ) {
                return RecordSet.intersect(name, (RecordSet) c1, (RecordSet) c2);
            } else if ( c2 instanceof BitmapSet ) {
                return RecordSet.intersectWith(name, (RecordSet) c1, (BitmapSet) c2);
            } else if ( c2 instanceof RowidScopeList ) {
                return RecordSet.bindCondition(name, (RecordSet) c1, (RowidScopeList) c2);
            }
        } else if ( c1 instanceof ArrayColumn ) {
            if ( c2 instanceof ArrayColumn ) {
                return ArrayColumn.merge(name, (ArrayColumn) c1, (ArrayColumn) c2);
            } else {
                return joinValues(name, type, new RecordSet((ArrayColumn) c1), c2);
            }
        } else if ( c1 instanceof BitmapSet ) {
            if ( c2 instanceof BitmapSet ) {
                return BitmapSet.intersectSets(name, (BitmapSet) c1, (BitmapSet) c2);
            } else if ( c2 instanceof RecordSet ) {
                // The BitmapSet/RecordSet pair is handled by passing the RecordSet first.
                return RecordSet.intersectWith(name, (RecordSet) c2, (BitmapSet) c1);
            } else if ( c2 instanceof RowidScopeList ) {
                return RowidScopeList.intersectWith(name, (RowidScopeList) c2, (BitmapSet) c1);
            }
        } else if ( c1 instanceof RowidScopeList ) {
            if ( c2 instanceof RowidScopeList ) {
                return RowidScopeList.intersect(name, (RowidScopeList) c1, (RowidScopeList) c2);
            } else if ( c2 instanceof BitmapSet ) {
                return RowidScopeList.intersectWith(name, (RowidScopeList) c1, (BitmapSet) c2);
            } else if ( c2 instanceof RecordSet ) {
                // For type 0 the arguments are swapped and the call recurses, which reaches the
                // RecordSet/RowidScopeList branch. Any other type keeps the RowidScopeList first
                // in bindCondition, so argument order matters here.
                if ( type == 0 ) {
                    return joinValues(name, type, c2,c1);
                }else{
                    return RecordSet.bindCondition(name, (RowidScopeList) c1, (RecordSet) c2);
                }
            }
        }
        if ( c2 instanceof ArrayColumn ) {
            return joinValues(name, type, c1, new RecordSet((ArrayColumn) c2));
        }
        throw ExceptionFactory.create("Inner Error: failed to join " + c1 + " and " + c2 + ".", 139264);
    }

    public static ConnectOptions createConnectionInfo ( int subtype, String url,Properties props) throws SQLException
    {
        switch ( subtype ) {
        case 3:
        case 4:
            // Subtype 3 or 4 is raised by 2, to 5 or 6, when the URL matches that subprotocol.
            if (ConnectionUtil.matchesSubprotocol(subtype + 2, url)){
                subtype+=2;
            }
            break;
        }
        // The caller's properties act only as defaults, so values set while building the URL never
        // change the caller's object.
        Properties p = new Properties(props);
        String host = ConnectionUtil.resolveHost(p, url);
        String u = ConnectionUtil.buildUrl(subtype, url, p, host);
        ConnectOptions ci = new ConnectOptions(subtype, host, p, u);
        return ci;
    }

    public static java.lang.Boolean databaseExists(IndexPlan fb) throws SQLException {
        String arg0=(String)fb.getArg(0);
        AbstractConnection connection=(AbstractConnection)fb.getConnection();
        if (connection==null) return null;

        Expression dbname=new Expression(arg0);
        try {
            // FALSE is returned only when the first lookup finds a record; the second lookup then
            // runs and its count is ignored. No record, or an error with code 393216, yields TRUE.
            // Other errors propagate.
            if (existsRecord(dbname,true, connection)>0){
                existsRecord(dbname,false, connection);
                return Boolean.FALSE;
            }else{
                return Boolean.TRUE;
            }
        }catch(SQLException e) {
            if (e.getErrorCode()==393216){
                return Boolean.TRUE;
            }else{
                throw e;
            }
        }
    }

    public static Object getTableValue(IndexPlan fb) throws SQLException {
        String dbname = (String) fb.getArg(0);
        String defaultOption=(String) fb.getArg(1);
        AbstractConnection conn = (AbstractConnection)fb.getConnection();
        // Without a connection, null is returned and no table is opened.
        if (conn==null) return null;
        Expression dbase=new Expression(dbname);
        AbstractMetadataResult ds=conn.openTable(69,dbase,6, 0,true);
        try{
            return ds.getOptionValue(defaultOption);
        }finally{
            // The table is always released, using the connection's release flag, even when reading
            // the option fails.
            releaseSource(ds, conn.getLinkState().releaseFlag);
        }
    }

    private static void runWithNoTables ( Object o, PreparedStatementState ps ) throws SQLException
    {
        // Resolving against an empty cursor array means the expression can bind to no table
        // columns.
        QueryState qs = new QueryState(ps);
        qs.cursors = new AbstractMetadataResult[0];
        resolveReferences(o, qs);
    }

    /**
     * 支持 DECLARE 变量声明.
     */
    protected static int declareVariable ( KeyedRowList e, PreparedStatementState ps, int type, String encoding ) throws SQLException
    {
        int kind;
        Object value;
        if ((e.key instanceof ColumnSpec)==false){
            // A key that is not a ColumnSpec is stored as the value itself, with kind 1132.
            kind=1132;
            value=e.key;
        }else{
            ColumnSpec cd=(ColumnSpec)e.key;
            kind = cd.getType();
            switch ( kind ) {
            case -80298029:
                // The kind and current value are copied from an existing connection variable named
                // by the type name. A missing variable throws.
                SerialRef vr = ps.connection.findVariable(new VariableName(cd.getTypeName()));
                if ( vr == null ) {
                    throw ExceptionFactory.create("Can't find variable: " + cd.getTypeName() + " in connection " + ps.connection.getConnectionName(), 213250);
                }
                kind = vr.getKind();
                value = ValueUtil.wrapValue(vr.fetch(type, encoding));
            break;
            case 1111:
                throw ExceptionFactory.create("DECLARE variable don't know the SQL type " + cd.getTypeName() + " of " + cd.getName(), 139264);
            default:
                value = cd.getDefaultValue();
                // With no default, only kind 2003 takes a value from the default text; other kinds
                // are declared with null.
                if ( value == null ) {
                    if ( kind == 2003 ) {
                        value = Operators.convertValue(cd.getDefaultText(), value, true, encoding);
                    }
                    break;
                }
                runWithNoTables(value, ps);
                value = ValueConverter.convert(kind, value, type, encoding);
            }
        }
        // Every listed name gets its own variable, all holding the same value object. The count of
        // names is returned.
        for ( int i = 0; i < e.rows.size(); i++ ) {
            SerialRef var = new SerialRef(new VariableName((String) e.rows.get(i)), kind, value);
            ps.connection.addCacheEntry(var);
        }
        return e.rows.size();
    }

    /**
     * 支持 SET 变量赋值语句.
     */
    protected static int setVariables ( TableRef e, PreparedStatementState ps, int type, String encoding ) throws SQLException
    {
        // References in all assignments are resolved before the first assignment is made.
        runWithNoTables(e.assignments, ps);
        for ( int i = 0; i < e.assignments.size(); i++ ) {
            // Each row holds the variable name at 0 and the value at 1.
            Object[] row = (Object[]) e.assignments.get(i);
            ps.connection.assignVariable((VariableName) row[0], row[1], type, encoding);
        }
        return e.assignments.size();
    }

    /**
     * 返回表达式值; 为空时在所属结果集中向前查找第一个非空值.
     */
    public static Object fetchValue ( Object obj, int type, String encoding ) throws SQLException
    {
        Object value = Operators.resolve(obj, type, encoding);
        if ( value == null ) {
            try {
                ResultValue col = (ResultValue) ( (ValueRef) obj ).getValue();
                if ( col.getSession() instanceof AbstractMetadataResult ) {
                    AbstractMetadataResult s = (AbstractMetadataResult) col.getSession();
                    Object old = s.getValueObject();
                    try {
                        // The cursor is stepped with advance(-1L) until a non-null value appears.
                        // The finally restores the session's original value, so the caller's
                        // current row does not move.
                        while ( s.advance(-1L) ) {
                            value = col.getObject(type, encoding);
                            if ( value != null ) break;
                        }
                    } finally {
                        s.acceptValue(old);
                    }
                }
            } catch ( ClassCastException e ) {
            }
        }
        return value;
    }

    /**
     * 返回表达式第一个不为空值.
     */
    public static Object getNonEmptyValue ( Object obj, int type, String encoding ) throws SQLException
    {
        Object value = Operators.resolve(obj, type, encoding);
        if ( ValueUtil.isEmpty(value, encoding) ) {
            try {
                ResultValue col = (ResultValue) ( (ValueRef) obj ).getValue();
                if ( col.getSession() instanceof AbstractMetadataResult ) {
                    AbstractMetadataResult s = (AbstractMetadataResult) col.getSession();
                    Object old = s.getValueObject();
                    try {
                        // If every visited row is empty, the last value read is returned.
                        while ( s.advance(-1L) ) {
                            value = col.getObject(type, encoding);
                            if ( ValueUtil.isEmpty(value, encoding) == false ) break;
                        }
                    } finally {
                        s.acceptValue(old);
                    }
                }
            } catch ( ClassCastException e ) {
            }
        }
        return value;
    }

    protected static int createView ( FilterNode e, PreparedStatementState ps, BaseStatement bs, ConnectOptions ci ) throws SQLException
    {
        ExprList fields = e.columns;
        StatementState state = null;
        try {
            int colcnt = 0;
            ChildStatement s = new ChildStatement(ps);
            // The view query is opened only to check it and count its columns. The state is
            // released in the finally, even on success.
            prepareViewQuery(null, e, s,bs.getFetchSize(), ci);
            SelectClause sc = e.owner;
            try {
                state = openStatement(0, null, sc, s,  bs.getFetchSize(), true, ci);
            } catch ( SQLException ex ) {
                s.release(-1);
                throw ex;
            }
            colcnt = s.rowValues.length;
            if ( fields == null ) {
                ResultColumn[] defs = ResultValue.toColumns(s.rowValues, ci.encoding);
                ExprList fs = new ExprList(defs.length);
                for ( int i = 0; i < defs.length; i++ ) {
                    fs.add(defs[i].getName());
                }
            } else {
                // An explicit column-name list must match the SELECT column count, e.g. 4 names
                // against 2 columns reports 2 missed SELECT columns.
                if ( colcnt != fields.size() ) {
                    if ( colcnt < fields.size() ) {
                        throw ExceptionFactory
                                .create("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + ( fields.size() - colcnt ) + " SELECT column.", 135169);
                    }
                    throw ExceptionFactory
                            .create("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed " + ( colcnt - fields.size() ) + " column-definition.", 135169);
                }
            }
            int ret = 0;
            ret = bs.connection.createView(e);
            return ret;
        }finally {
            if ( state != null ) state.release(-1);
        }
    }

    /**
     * 文本为小于 3000 的正整数时, 返回重复该次数的分隔串, 并把次数记入 lineCount[0];
     * 否则返回整理后的文本, 并在 lineCount[0] 中记录分隔串出现的次数.
     */
    public static final String expandRepeatedText ( int[] lineCount, String sepBuilder, String text, String encoding ) throws SQLException
    {
        String str = null;
        lineCount[0] = 0;
        // With null text, or text empty after trimming, null is returned and lineCount[0] stays 0.
        if ( text != null ) {
            text = ValueUtil.trimValue(CharUtil.normalize(text.toCharArray()));
            if ( text.length() > 0 ) {
                if ( Character.isDigit(text.charAt(0)) ) {
                    int c = 0;
                    try {
                        c = Integer.parseInt(text);
                        // Only 1 to 2999 takes the repeat path, e.g. "3" yields three separators
                        // and lineCount[0] = 3. "0", "3000" or "12abc" fall through to counting.
                        if ( c > 0 && c < 3000 ) {
                            lineCount[0] = c;
                            text = "";
                            for ( int i = 0; i < c; i++ ) {
                                text += ValueUtil.buildSeparator(sepBuilder, encoding);
                            }
                            return text;
                        }
                    } catch ( NumberFormatException e ) {
                    }
                }
                str = text;
                String string = sepBuilder;
                if ( TextUtil.isLineBreak(string) ) {
                    string = "\r";
                    StringUtil.replace(string, "\r\n", "\r");
                    text = StringUtil.replace(string, "\n", "\r");
                }
                // Occurrences are counted without overlap, because the search resumes after each
                // match. For example, "a,,b" with "," counts 2.
                int offset = text.indexOf(string);
                while ( offset >= 0 ) {
                    lineCount[0]++;
                    offset = text.indexOf(string, offset + string.length());
                }
            }
        }
        return str;
    }
}
