package com.valsalia.sql;

import com.dorlafen.convert.TypeConverter;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.DateFormats;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.KeyWrapper;
import com.dorlafen.global.LineEnds;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SqlStatement;
import com.dorlafen.global.TextUtils;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.DatabaseFile;
import com.valsalia.concurrent.StoreFactory;
import com.valsalia.data.Context;
import com.valsalia.data.DbValue;
import com.valsalia.data.RowUtil;
import com.valsalia.global.ConnectionUrls;
import com.valsalia.resource.ConnectionProperties;
import com.valsalia.sql.common.BaseResultSet;
import com.valsalia.sql.common.Column;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

/**
 * Static helpers for row-set joins, connection setup, session variables, view creation, and CSV
 * and XML export.
 */
public final class ColumnKeys {

    protected static final RowIterator join(String s, int i, RowIterator rowiterator, RowIterator rowiterator1) throws SQLException
    {
        // An empty operand makes the join empty, whatever the other side's type.
        if(rowiterator.getLength() == 0 || rowiterator1.getLength() == 0)
            return ResultRows.empty(s);
        if(rowiterator instanceof ResultRows)
        {
            if(rowiterator1 instanceof ResultRows)
                return ResultRows.merge(s, (ResultRows)rowiterator, (ResultRows)rowiterator1);
            if(rowiterator1 instanceof BitmapScanner)
                return ResultRows.merge(s, (ResultRows)rowiterator, (BitmapScanner)rowiterator1);
            if(rowiterator1 instanceof RowidRangeResult)
                return ResultRows.merge(s, (ResultRows)rowiterator, (RowidRangeResult)rowiterator1);
        } else
        if(rowiterator instanceof LazyDataColumn)
        {
            if(rowiterator1 instanceof LazyDataColumn)
                return LazyDataColumn.merge(s, (LazyDataColumn)rowiterator, (LazyDataColumn)rowiterator1);
            else
                return join(s, i, new ResultRows((LazyDataColumn)rowiterator), rowiterator1);
        } else
        if(rowiterator instanceof BitmapScanner)
        {
            if(rowiterator1 instanceof BitmapScanner)
                return BitmapScanner.merge(s, (BitmapScanner)rowiterator, (BitmapScanner)rowiterator1);
            // merge takes the ResultRows argument first, so the operands are passed in reverse
            // order.
            if(rowiterator1 instanceof ResultRows)
                return ResultRows.merge(s, (ResultRows)rowiterator1, (BitmapScanner)rowiterator);
            if(rowiterator1 instanceof RowidRangeResult)
                return RowidRangeResult.filterBy(s, (RowidRangeResult)rowiterator1, (BitmapScanner)rowiterator);
        } else
        if(rowiterator instanceof RowidRangeResult)
        {
            if(rowiterator1 instanceof RowidRangeResult)
                return RowidRangeResult.intersect(s, (RowidRangeResult)rowiterator, (RowidRangeResult)rowiterator1);
            if(rowiterator1 instanceof BitmapScanner)
                return RowidRangeResult.filterBy(s, (RowidRangeResult)rowiterator, (BitmapScanner)rowiterator1);
            // Only when i is 0 are the operands swapped and the call repeated, which reaches the
            // ResultRows branch and calls merge with the ResultRows first. Any other i calls the
            // overload that takes the RowidRangeResult first.
            if(rowiterator1 instanceof ResultRows)
                if(i == 0)
                    return join(s, i, rowiterator1, rowiterator);
                else
                    return ResultRows.merge(s, (RowidRangeResult)rowiterator, (ResultRows)rowiterator1);
        }
        // This is reached for every pair not handled above. A lazy right side is wrapped and
        // retried; every other pair is an internal error.
        if(rowiterator1 instanceof LazyDataColumn)
            return join(s, i, rowiterator, new ResultRows((LazyDataColumn)rowiterator1));
        else
            throw ErrorFactory.create((new StringBuffer()).append("Inner Error: failed to join ").append(rowiterator).append(" and ").append(rowiterator1).append(".").toString(), 139264);
    }

    public static ConnectionConfig createConfig(int i, String s, Properties properties)
        throws SQLException
    {
        // types 3 and 4 move to their +2 variant when the url accepts it
        switch(i)
        {
        case 3:
        case 4:
            if(ConnectionUrls.accepts(i + 2, s))
                i += 2;
            break;
        }
        // The caller's properties become defaults of a new object, so values set while resolving
        // the path and name don't change the caller's object.
        Properties properties1 = new Properties(properties);
        String s1 = ConnectionUrls.resolvePath(properties1, s);
        // The name is resolved after the path because it takes the resolved path as input.
        String s2 = ConnectionUrls.resolveName(i, s, properties1, s1);
        return new ConnectionConfig(i, s1, properties1, s2);
    }

    public static Boolean isFileLocked(Context context)
        throws SQLException
    {
        String s = (String)context.getArgument(0);
        com.valsalia.sql.AbstractConnection abstractconnection = (com.valsalia.sql.AbstractConnection)context.getConnection();
        // Without a connection there is no answer, so null is returned instead of TRUE or FALSE.
        if(abstractconnection == null)
            return null;
        ConnectionProperties connectionproperties = new ConnectionProperties(s);
        try
        {
            // A positive result means the lock could be taken. It is released at once, and the
            // file counts as not locked.
            if(lockFile(connectionproperties, true, abstractconnection) > 0)
            {
                lockFile(connectionproperties, false, abstractconnection);
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        }
        catch(SQLException sqlexception)
        {
            // Error code 393216 from the attempt is also read as "locked". Any other error is
            // rethrown.
            if(sqlexception.getErrorCode() == 393216)
                return Boolean.TRUE;
            throw sqlexception;
        }
    }

    public static Object selectValue(Context context)
        throws SQLException
    {
        String s = (String)context.getArgument(0);
        String s1 = (String)context.getArgument(1);
        com.valsalia.sql.AbstractConnection abstractconnection = (com.valsalia.sql.AbstractConnection)context.getConnection();
        if(abstractconnection == null)
            return null;
        ConnectionProperties connectionproperties = new ConnectionProperties(s);
        Expression expression = abstractconnection.openTable(65, connectionproperties, 6, 0, true);
        try
        {
            return expression.lookupValue(s1);
        }
        finally
        {
            // The opened table is closed even when the lookup throws.
            closeQuietly(expression, abstractconnection.getConfig().timeout);
        }
    }

    private static void prepareArgs(Object obj0, StatementBase statementbase) throws SQLException
    {
        // The holder gets an empty column list, so references resolve without any result columns
        // in scope.
        ResourceHolder preparedstatement = new ResourceHolder(statementbase);
        preparedstatement.columnDefs = new Expression[0];
        resolveReferences(obj0, preparedstatement);
    }

    protected static int declareVariables(VariableDeclaration variabledeclaration, StatementBase statementbase, int i, String s)
        throws SQLException
    {
        int j = 0;
        Object obj = null;
        if(variabledeclaration.initValue instanceof SqlType)
        {
            SqlType jdbcdatatype = (SqlType)variabledeclaration.initValue;
            j = jdbcdatatype.getTypeCode();
            switch(j)
            {
            // This type code makes the declaration copy the type code and current value of an
            // existing connection variable. An unknown name is an error.
            case -80298029: 
                Variable variable = statementbase.connection.findVariable(new KeyWrapper(jdbcdatatype.getTypeSpec()));
                if(variable == null)
                    throw ErrorFactory.create((new StringBuffer()).append("Can't find variable: ").append(jdbcdatatype.getTypeSpec()).append(" in connection ").append(statementbase.connection.getConnectionName()).toString(), 213250);
                j = variable.getTypeCode();
                obj = variable.getValue(i, s);
                obj = Equality.normalize(obj);
                break;

            default:
                obj = jdbcdatatype.getDefaultValue();
                if(obj == null)
                {
                    switch(j)
                    {
                    // Only type 2003 (ARRAY) builds a value when there is no default. Other types
                    // keep null.
                    case 2003:
                        obj = RowUtil.createArray(jdbcdatatype.getFormatSpec(), obj, true, s);
                        break;
                    }
                } else
                {
                    // A non-null default has its references resolved before it is converted to the
                    // declared type.
                    prepareArgs(obj, statementbase);
                    obj = TypeConverter.convert(j, obj, i, s);
                }
                break;

            // Java matches this case before default, even though default comes first. Type 1111
            // (OTHER) can't be declared.
            case 1111:
                throw ErrorFactory.create((new StringBuffer()).append("DECLARE variable don't know the SQL type ").append(jdbcdatatype.getTypeSpec()).append(" of ").append(jdbcdatatype.getTypeName()).toString(), 139264);
            }
        } else
        {
            // A plain initial value gets type code 1132 and is stored without conversion.
            j = 1132;
            obj = variabledeclaration.initValue;
        }
        for(int k = 0; k < variabledeclaration.variables.size(); k++)
        {
            // Every listed name gets the same type code and the same value object.
            Variable variable1 = new Variable(new KeyWrapper((String)variabledeclaration.variables.get(k)), j, obj);
            statementbase.connection.dropVariable(variable1);
        }

        return variabledeclaration.variables.size();
    }

    protected static int setVariables(SetVariableRequest setvariablerequest, StatementBase statementbase, int i, String s)
        throws SQLException
    {
        prepareArgs(setvariablerequest.variables, statementbase);
        for(int j = 0; j < setvariablerequest.variables.size(); j++)
        {
            // Each entry is a two-element array of name and value.
            Object aobj[] = (Object[])setvariablerequest.variables.get(j);
            statementbase.connection.setVariableValue(new KeyWrapper((String)aobj[0]), aobj[1], i, s);
        }

        return setvariablerequest.variables.size();
    }

    public static Object fetchValue(Object obj, int i, String s)
        throws SQLException
    {
        Object obj1 = RowUtil.fetchRaw(obj, i, s);
        if(obj1 != null)
            return obj1;
        try
        {
            ColumnFactory column = (ColumnFactory)((DbValue)obj).getValue();
            // The fallback applies only when the value wraps a ColumnFactory over an Expression.
            // Any other shape ends in the ClassCastException handler and returns the raw null.
            if(column.getExpression() instanceof Expression)
            {
                Expression rowiterator = (Expression)column.getExpression();
                byte abyte0[] = rowiterator.saveState();
                try
                {
                    // Rows are scanned until the column gives a non-null value. The iterator's
                    // saved state is restored in every case, so the caller's row position doesn't
                    // change.
                    do
                    {
                        if(!rowiterator.advance(-1))
                            break;
                        obj1 = column.evaluate(i, s);
                        if(obj1 != null)
                            return obj1;
                    } while(true);
                }
                finally
                {
                    rowiterator.restoreState(abyte0);
                }
            }
        }
        catch(ClassCastException classcastexception) { }
        return obj1;
    }

    public static Object fetchNonEmpty(Object obj, int i, String s)
        throws SQLException
    {
        Object obj1 = RowUtil.fetchRaw(obj, i, s);
        // This works like fetchValue, but the test is "not empty" instead of "not null". If every
        // row is empty, the last value evaluated is returned.
        if(!Equality.isEmpty(obj1, s))
            return obj1;
        try
        {
            ColumnFactory column = (ColumnFactory)((DbValue)obj).getValue();
            if(column.getExpression() instanceof Expression)
            {
                Expression rowiterator = (Expression)column.getExpression();
                byte abyte0[] = rowiterator.saveState();
                try
                {
                    do
                    {
                        if(!rowiterator.advance(-1))
                            break;
                        obj1 = column.evaluate(i, s);
                        if(!Equality.isEmpty(obj1, s))
                            return obj1;
                    } while(true);
                }
                finally
                {
                    rowiterator.restoreState(abyte0);
                }
            }
        }
        catch(ClassCastException classcastexception) { }
        return obj1;
    }

    protected static int createView(CreateViewCommand createviewrequest, StatementBase statementbase, JdbcStatement jdbcstatement, ConnectionConfig connectionconfig)
        throws SQLException
    {
        com.dorlafen.global.ObjectArrayList vector = createviewrequest.sqlBuffer;
        Object obj = null;
        Column acolumn[] = null;
        try
        {
            Object obj1 = null;
            int i = 0;
            QueryState querycontext = new QueryState(statementbase);
            SelectBuilder sqlsentence = createviewrequest.viewOptions;
            try
            {
                // The SELECT is planned only to learn its column count and types. If planning
                // fails, the query context is released here, because obj is still null and the
                // finally block won't release anything.
                obj = buildSelectPlan(0, null, sqlsentence, querycontext, jdbcstatement.getFetchSize(), true, connectionconfig);
            }
            catch(SQLException sqlexception)
            {
                querycontext.release(-1);
                throw sqlexception;
            }
            i = querycontext.cells.length;
            if(vector == null)
            {
                acolumn = ColumnFactory.createColumns(querycontext.cells, connectionconfig.encoding);
                ObjectArrayList cs_v = new ObjectArrayList(acolumn.length);
                for(int i1 = 0; i1 < acolumn.length; i1++)
                    cs_v.add(acolumn[i1].getTypeName());

            } else
            if(i != vector.size())
                if(i < vector.size())
                    throw ErrorFactory.create((new StringBuffer()).append("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed ").append(vector.size() - i).append(" SELECT column.").toString(), 135169);
                else
                    throw ErrorFactory.create((new StringBuffer()).append("Create VIEW Grammar Error: SELECT column list must correspond to column-name list, but you had missed ").append(i - vector.size()).append(" column-definition.").toString(), 135169);
            return jdbcstatement.connection.createView(createviewrequest);
        }
        finally
        {
            if(obj != null)
                ((PlanExecutor) (obj)).release(-1);
        }
    }

    public static final String expandSeparators(int ai[], String s, String s1, String s2)
        throws SQLException
    {
        // ai[0] returns the number of line breaks in the result. It is 0 when s1 is null or
        // decodes to empty, and null is returned then.
        ai[0] = 0;
        String s3 = null;
        if(s1 != null)
        {
            String s4 = Equality.decode(ByteUtils.toBytes(s1.toCharArray()));
            if(s4.length() > 0)
            {
                if(Character.isDigit(s4.charAt(0)))
                    try
                    {
                        int i = Integer.parseInt(s4);
                        // A number from 1 to 2999 means that many copies of the converted line
                        // separator. For example, "3" gives three copies and ai[0] = 3. Any other
                        // number, or text that isn't a number, is used as literal text.
                        if(i > 0 && i < 3000)
                        {
                            ai[0] = i;
                            String s5 = "";
                            for(int j = 0; j < i; j++)
                                s5 = (new StringBuffer()).append(s5).append(Equality.convertString(s, s2)).toString();

                            return s5;
                        }
                    }
                    catch(NumberFormatException numberformatexception) { }
                s3 = s4;
                String s6 = s;
                if(LineEnds.hasNewline(s6))
                {
                    s6 = "\r";
                    TextUtils.replace(s6, "\r\n", "\r");
                    s4 = TextUtils.replace(s6, "\n", "\r");
                }
                int k;
                // This counts non-overlapping matches: each search starts just past the previous
                // match.
                for(int l = 0; (k = s4.indexOf(s6, l)) >= 0; l = k + s6.length())
                    ai[0]++;

            }
        }
        return s3;
    }

    protected static void exportCsv(ResultSet rs, DatabaseFile file, FormatSettings format, ConnectionConfig config)
        throws SQLException
    {
        // The header row is written unless _CSV_Header is false.
        boolean hasHeader = ConnectionConfig.getBooleanProperty(config.properties, "_CSV_Header", true);
        String encoding = config.encoding;
        String eol = LineEnds.getLineSeparator();
        String endOption = config.properties.getProperty("_CSV_EOL");
        if(endOption != null && endOption.length() > 0)
            eol = Equality.convertString(ByteUtils.bytesToString(Equality.encodeBytes(endOption, encoding)), encoding);
        String comment = config.properties.getProperty("_CSV_Comment");
        String commentPrefix = null;
        int commentLines[] = new int[1];
        if(comment != null)
        {
            String str1 = Equality.decode(ByteUtils.toBytes(comment.toCharArray()));
            if(str1.length() > 0)
                commentPrefix = expandSeparators(commentLines, eol, str1, encoding);
        }

        byte colSepBytes[] = {
            ','          };
        String fieldSep = config.properties.getProperty("_CSV_Separator");
        if(fieldSep != null && fieldSep.length() > 0)
            colSepBytes = Equality.encodeBytes(Equality.decode(ByteUtils.toBytes(fieldSep.toCharArray())), encoding);
        Byte less = new Byte((byte)34);
        String underline = config.properties.getProperty("_CSV_Quoter");
        if(underline != null)
        {
            // An empty quoter or the literal text "null" turns quoting off. Otherwise only the
            // first character of the decoded value is used.
            if(underline.length() > 0 && !underline.equals("null"))
            {
                String strings = Equality.decode(ByteUtils.toBytes(underline.toCharArray()));
                less = new Byte((byte)strings.charAt(0));
            } else
            {
                less = null;
            }
        } else
        if(colSepBytes.length == 1 && colSepBytes[0] != ',' && colSepBytes[0] != ';')
            less = null;

        // Truncating to zero stops older, longer file content from staying past the new end.
        StoreFactory.prepareStore(file, null, 4096, config);
        AbstractStore store = StoreFactory.openStore(file, 1, 4096, config);
        try
        {
            store.truncateAt(0L);
            writeCsvRows(rs, store, commentLines[0], commentPrefix, hasHeader, less, colSepBytes, Equality.encodeBytes(eol, encoding), encoding, format, config);
        }
        finally
        {
            store.close();
            Object obj = null;
        }
    }

    private static void writeCsvRows(ResultSet rs, AbstractStore store, int commentLines, String commentPrefix, boolean writeHeader, Byte quote, byte[] colSep, byte lineSep[], String encoding, FormatSettings format, ConnectionConfig config)
        throws SQLException
    {
        long offset = 0L;
        byte commentBytes[];
        // Comment bytes always go at offset 0. offset then tracks where the next block is written.
        if(commentLines > 0)
        {
            commentBytes = Equality.encodeBytes(commentPrefix, encoding);
            store.writeAt(0L, commentBytes);
            offset += commentBytes.length;
        }
        ResultSetMetaData meta = rs.getMetaData();
        int ncol = meta.getColumnCount();
        int types[] = new int[ncol];
        Object formats[] = new Object[ncol];
        // Formatters are built once per column. Types 2 and 3 are NUMERIC and DECIMAL; 91, 92 and
        // 93 are DATE, TIME and TIMESTAMP.
        for(int iCol = 1; iCol <= ncol; iCol++)
        {
            types[iCol - 1] = meta.getColumnType(iCol);
            String dateFmt = null;

            switch(types[iCol - 1])
            {
            case 2:
            case 3:
                dateFmt = format.decimalFormat;
                if(dateFmt == null && format.decimalSymbols == null);
                
                break;

            case 91:
                dateFmt = format.dateFormat;
                if(dateFmt == null)
                    dateFmt = "yyyy-MM-dd";
                break;

            case 92:
                dateFmt = format.timeFormat;
                if(dateFmt == null)
                    dateFmt = "HH:mm:ss";
                break;

            case 93:
                dateFmt = format.timestampFormat;
                if(dateFmt == null)
                    dateFmt = "yyyy-MM-dd HH:mm:ss";
                break;
            }
            
            switch(types[iCol - 1])
            {
            case 2:
            case 3:
              java.text.DecimalFormat number = null;
                // NUMERIC and DECIMAL get no formatter when neither a pattern nor symbols are set,
                // and are written as plain text.
                if(format.decimalSymbols == null)
                {
                    if(dateFmt != null)
                        number = new java.text.DecimalFormat(dateFmt);
                } else
                if(dateFmt == null)
                {
                    number = new java.text.DecimalFormat();
                    number.setDecimalFormatSymbols(format.decimalSymbols);
                } else
                {
                    number = new java.text.DecimalFormat(dateFmt, format.decimalSymbols);
                }
                formats[iCol - 1] = number;
                break;

            case 91:
            case 92:
            case 93:
                formats[iCol - 1] = DateFormats.createFormatter(dateFmt, format.locale);
                break;
            }
        }
        ByteBuffer ba = new ByteBuffer(512);
        if(writeHeader)
        {
            // Header names are written as they are, with no quoting.
            for(int iCol = 1; iCol <= ncol; iCol++)
            {
                byte colBytes[] = Equality.encodeBytes(meta.getColumnName(iCol), encoding);
                ba.write(colBytes);
                if(colSep != null && iCol < ncol)
                    ba.write(colSep);
            }

            ba.write(lineSep);
            store.writeBytesAt(offset, ba.getBuffer(), 0, ba.size());
            offset += ba.size();
        }
        boolean embedDoubleQuote = false;
        Calendar cal = config.calendar;
        ByteBuffer buffer = new ByteBuffer(256);
        do
        {
            if(!rs.next())
                break;
            ba.reset();
            for(int col = 1; col <= ncol; col++)
            {
                Object invalidObj = rs.getObject(col);
                // When a calendar is configured, date and time values are converted through it
                // before formatting.
                if((invalidObj instanceof java.util.Date) && cal != null)
                    if(invalidObj instanceof java.sql.Date)
                        invalidObj = DateFormats.formatDate((java.sql.Date)invalidObj, cal, embedDoubleQuote);
                    else
                    if(invalidObj instanceof Time)
                        invalidObj = DateFormats.formatTime((Time)invalidObj, cal, embedDoubleQuote);
                    else
                        invalidObj = DateFormats.formatTimestamp((java.util.Date)invalidObj, cal, embedDoubleQuote);
                // A null value writes nothing between the separators.
                if(invalidObj != null)
                {
                    byte fieldBytes[] = null;
                    switch(types[col - 1])
                    {
                    // BIT and BOOLEAN columns are written as the single byte T or F.
                    case -7: 
                    case 16:
                        fieldBytes = new byte[1];
                        if(Equality.isTrue(invalidObj, encoding))
                            fieldBytes[0] = 84;
                        else
                            fieldBytes[0] = 70;
                        break;

                    case -6: 
                    case -5: 
                    case -4: 
                    case -3: 
                    case -2: 
                    case -1: 
                    case 1:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 12:
                        fieldBytes = Equality.encodeBytes(invalidObj, encoding);
                        break;

                    case 2:
                    case 3:
                        java.text.DecimalFormat number = (java.text.DecimalFormat)formats[col - 1];
                        if(number == null)
                            fieldBytes = Equality.encodeBytes(invalidObj, encoding);
                        else
                            fieldBytes = number.format(invalidObj).getBytes();
                        break;

                    case 91:
                        java.sql.Date dateObj = Equality.toDate(invalidObj, encoding, formats[col - 1]);
                        SimpleDateFormat dateFmt = (SimpleDateFormat)formats[col - 1];
                        if(dateFmt == null)
                            dateFmt = DateFormats.createFormatter("yyyy-MM-dd", Locale.US);
                        fieldBytes = dateFmt.format(dateObj).getBytes();
                        break;

                    case 92:
                        Time timeObj = Equality.toTime(invalidObj, encoding, formats[col - 1]);
                        SimpleDateFormat timeFmt = (SimpleDateFormat)formats[col - 1];
                        if(timeFmt == null)
                            timeFmt = DateFormats.createFormatter("HH:mm:ss", Locale.US);
                        fieldBytes = timeFmt.format(timeObj).getBytes();
                        break;

                    case 93:
                        Timestamp tsObj = Equality.toTimestamp(invalidObj, encoding, formats[col - 1]);
                        SimpleDateFormat tsFmt = (SimpleDateFormat)formats[col - 1];
                        if(tsFmt == null)
                            tsFmt = DateFormats.createFormatter("yyyy-MM-dd HH:mm:ss", Locale.US);
                        fieldBytes = tsFmt.format(tsObj).getBytes();
                        break;

                    // Any type not listed stops the export with an error naming the column.
                    default:
                        throw ErrorFactory.create((new StringBuffer()).append(meta.getColumnName(col)).append(" has an unsupported SQL type").append(types[col - 1]).append(" for OUTFILE.").toString(), 139264);
                    }
                    writeQuotedField(ba, buffer, quote, colSep, lineSep, fieldBytes);
                }
                if(colSep != null && col < ncol)
                    ba.write(colSep);
            }

            ba.write(lineSep);
            store.writeBytesAt(offset, ba.getBuffer(), 0, ba.size());
            offset += ba.size();
        } while(true);
        // A forward-only BaseResultSet is switched to type 1004 so that previous() can run. Any
        // scrollable set is then stepped back from after the last row onto the last row.
        if(rs.getType() == 1003 && (rs instanceof BaseResultSet))
            ((BaseResultSet)rs).setResultSetType(1004);
        if(rs.getType() != 1003)
            rs.previous();
    }

    private static void writeQuotedField(ByteBuffer ba, ByteBuffer tmpBuffer, Byte quote, byte colSep[], byte lineSep[], byte fieldBytes[])
        throws SQLException
    {
        boolean needsQuote = false;
        tmpBuffer.reset();
        for(int j = 0; j < fieldBytes.length; j++)
        {
            byte abyte2 = fieldBytes[j];
            if(quote != null && abyte2 == quote.byteValue())
            {
                // A quote byte inside the value is written twice. For example, with quote " and
                // separator a comma, the value a"b comes out as "a""b".
                tmpBuffer.appendByte(abyte2);
                needsQuote = true;
            } else
            if(colSep != null && (containsByte(lineSep, abyte2) || matchesAt(colSep, fieldBytes, j, fieldBytes.length - j)))
                needsQuote = true;
            tmpBuffer.appendByte(abyte2);
        }

        if(needsQuote)
            if(quote == null)
                throw ErrorFactory.create("Hasn't defined quote character, but has a value need to be quoted", 139264);
            else
                ba.appendByte(quote.byteValue());
        ba.write(tmpBuffer.getBuffer(0), 0, tmpBuffer.size());
        if(needsQuote)
            ba.appendByte(quote.byteValue());
    }

    private static boolean containsByte(byte abyte0[], byte byte0)
    {
        // Separators of one or two bytes are checked without a loop. An empty array never matches.
        switch(abyte0.length)
        {
        case 1:
            return byte0 == abyte0[0];

        case 2:
            return byte0 == abyte0[0] || byte0 == abyte0[1];
        }
        for(int i = 0; i < abyte0.length; i++)
            if(byte0 == abyte0[i])
                return true;

        return false;
    }

    private static boolean matchesAt(byte abyte0[], byte abyte1[], int i, int j)
    {
        // A one-byte pattern is compared without a length check, since i is always inside the
        // field. A longer pattern matches only if at least that many bytes remain from i.
        switch(abyte0.length)
        {
        case 1:
            return abyte1[i] == abyte0[0];
        }
        if(j >= abyte0.length)
        {
            for(int k = 0; k < abyte0.length; k++)
                if(abyte1[i + k] != abyte0[k])
                    return false;

            return true;
        }
        return false;
    }

    protected static void exportXml(ResultSet rs, DatabaseFile file, FormatSettings format, ConnectionConfig config)
        throws SQLException
    {
        String encoding = config.encoding;
        // With no encoding configured, UTF-8 is used for both the declaration and the content.
        if(encoding == null)
            encoding = "UTF-8";

        StoreFactory.prepareStore(file, null, 4096, config);
        AbstractStore store = StoreFactory.openStore(file, 1, 4096, config);
        try
        {
            store.truncateAt(0L);
            SqlStatement xml = new SqlStatement();
            xml.append("<?xml");
            xml.append(" version=\"1.0\"");
            if(encoding != null)
            {
                xml.append(" encoding=\"");
                xml.append(encoding);
                xml.append("\"");
            }
            xml.append("?>");
            // The declaration is flushed before any rows are written.
            flushBuffer(store, xml, encoding);
            // The file name, passed through sanitizeName, is passed on to the row writer.
            String s2 = sanitizeName(file.getFileName());
            writeXmlRows(s2, rs, store, xml, encoding, format, config);
        }
        finally
        {
            store.close();
            Object obj = null;
        }
    }

    private static final void flushBuffer(AbstractStore store, SqlStatement sb, String s)
        throws SQLException
    {
        // An empty buffer writes nothing. After a write the buffer is reset for reuse, and writes
        // follow one another in the store.
        if(sb.length() > 0)
        {
            byte abyte0[] = sb.toBytes(s);
            store.write(abyte0, 0, abyte0.length);
            sb.reset();
        }
    }
}
