/*
 * Tests whether an expression's value appears in a column of rows fetched through the database.
 * The first a(source, get) call fills a Hashtable cache from the first column and records that
 * column's type. Later calls only evaluate the expression and look it up. a() clears the cache, so
 * the next evaluation fetches again.
 */
package com.a;

import java.util.Hashtable;
import java.util.Vector;

import velvinex.utils.d_2;

public class InSubqueryExpression extends a2 {
    /*
     <p>Represents an <b>IN</b> expression with a sub-query<br>
     Example:<br>
     <pre>&nbsp;&nbsp;&nbsp;&nbsp;SELECT * FROM Table1 WHERE 'some name' IN (SELECT user_name FROM table2)&nbsp;</pre>
     */
    private t expression = null;
    private a1 database = null;
    private Hashtable values = null;
    private int valueType = 0;

    public InSubqueryExpression(t expr, a1 database){
        expression = expr;
        this.database = database;
    }

    Boolean a(b source, p get) throws Exception{
        // the sub-query values are loaded once and cached until a() is called
        if ( values == null ){
            b tb = database.int_().a(source.t());
            valueType = tb.h().a(0).d();

            values = new Hashtable();
            tb.a();
            while ( tb.int_() ){
                ar value = tb.e().for__2(0);
                // Only keys matter; duplicate values collapse into one entry.
                values.put(value, "");
            }
        }

        ar condValue = expression.a(source, get);

        // A type mismatch raises an error instead of yielding FALSE.
        if ( condValue.do_() != valueType ){
            throw new Exception("The clause IN must return the values with " +
                    "the same data type which is used in the main query");
        }

        if (condValue.if__3()){ return null; }

        // Lookup depends on ar's equals and hashCode.
        if (!values.containsKey(condValue) ){
            return Boolean.FALSE;
        }
        else{
            return Boolean.TRUE;
        }
    }

    Vector a(int indexType) {
        Vector tmp = expression.a(indexType);
        d_2.for_(tmp, database.a(indexType));
        return tmp;
    }

    /**
     * Resetting valueType to 0 matches its unset initial value.
     */
    void a(){ values = null; valueType = 0; }
}
