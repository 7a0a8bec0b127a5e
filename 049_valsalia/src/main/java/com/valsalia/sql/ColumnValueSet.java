/*
 * Holds column ids, their SQL types and values, and one slot of encoded bytes per column, and can
 * print them as text.
 */
package com.valsalia.sql;

public class ColumnValueSet
extends IndexedValues
{
	public int[] sqlTypes = null;
	public byte[][][] encodedValues;
	public ColumnValueSet( int[] t, int[] c, Object[] v ) 
	{
		sqlTypes = t;
		columnIds = c;
		values = v;
		encodedValues = new byte[ columnIds.length ][][];
	}

	/**
	 * @param sb
	 * @return sb
	 */
	public StringBuffer appendTo( StringBuffer sb )
	{
		for( int i = 0; i < columnIds.length; i++ )
		{
			// Each column adds '&', its type and id each as one char, '&', then the value as
			// converted by Evaluator; if conversion throws, the raw value goes in instead.
			sb.append('&').append( ( char )sqlTypes[ i ] );
			sb.append('&').append( ( char )columnIds[ i ] );
			sb.append('&');
			try
			{
				com.valsalia.expression.Evaluator.appendValue( sb, com.valsalia.expression.Evaluator.convertValue( values[ i ], 1, null ) );
			}
			catch( java.sql.SQLException neverHappen )
			{
				com.valsalia.expression.Evaluator.appendValue( sb, values[ i ] );
			}
		}
		return sb;
	}
}
