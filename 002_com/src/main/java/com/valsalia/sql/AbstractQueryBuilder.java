package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base for building a query condition programmatically.
 */
public abstract class AbstractQueryBuilder extends SqlStatement {

    protected AbstractQueryBuilder(String whereCondition) {
        super(whereCondition);
    }

    protected abstract byte[] encodeParams(int[] condition, Object[] valueStack, Object[] _param)
        throws SQLException;
    protected void encodeInto(int[] condition, Object[] valueStack, Object[] fill)
        throws SQLException
    {
        // The array returned by encodeParams() is dropped.
        encodeParams( condition, valueStack, fill );
    }

    protected abstract int readColumn(int[] condition, ResultSet conn)
        throws SQLException;

    /**
     * @return null if the row does not match, otherwise the internal format
     */
    protected abstract byte[] transform(byte[] internal, Object value, Object[] valueStack, Object[] _param, int[] condition, 
            boolean push)
        throws SQLException;

    protected abstract boolean matches(byte[] internal, boolean hint)
        throws SQLException;
        
    // Checks the state returned by saveState()
    protected boolean matchesCurrent(boolean hint) 
        throws SQLException 
    {
        return matches(saveState(), hint);   
    }    
    // Transforms the state returned by saveState()
    protected boolean transformCurrent(Object value, Object[] valueStack, Object[] _param, int[] condition, 
            boolean push)
        throws SQLException
    {
    	// True exactly when transform() returns non-null, which by its contract means the saved
    	// state matches; hint, push and the other arguments pass through unchanged.
    	return transform(saveState(), value, valueStack, _param, condition, push)!=null;
    }

}
