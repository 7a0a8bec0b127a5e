/*
 * Holds one name, which the package-private constructor leaves null.
 */
package com.valsalia.data.export.exporter;

public class NameHolder
{
    static
    {
        System.out.println( "aaaa" );
    }

    String name;

    NameHolder( )
    {       
    }

    public NameHolder( String name )
    {
        this.name = name;
    }
}
