/*
 * Builds one shared, fixed set of export GUI settings: title, subtitle, add label, product URL and
 * a driver list holding the default link registry. The constructor fills these fields first and
 * then derives the icon from the driver class names of each registry's source and target database,
 * so getInstance callers only read ready values.
 */
package com.valsalia.data.export.exporter;

import com.valsalia.data.export.driver.DriverFactory;
import com.valsalia.data.export.util2.FastList;
import com.valsalia.data.export.schema.Database;
import com.valsalia.data.export.schema.LinkRegistry;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hard-coded GUI settings -- title, labels, product URL and drivers
 */
public final class ExportConfig
{
    /**
     * Created eagerly when the class loads, so every getInstance call returns this one object.
     */
    private static ExportConfig instance = new ExportConfig( );

    private ExportConfig( )
    {
        // Must run before collectNames, because collectNames reads the drivers list that
        // initFields fills.
        initFields( );
        icon = DriverFactory.createFilter( collectNames( ) );
    }

    private void initFields( )
    {
        title = "Acme Data Export 2007 -- Text2DB2";
        subtitle = "Config DB2/Acme Text(CSV) JDBC";
        addLabel = "add New DB2/Acme Text(CSV) JDBC Config";

        url = "http://www.acme.example/text2db2.html";
        drivers.add( LinkRegistry.DEFAULT );
    }

    private String[] collectNames( )
    {
        List names = new FastList( );
        LinkRegistry g;
        Database db1 = null, db2 = null;
        // For each registry in list order, the source database's driver class names are appended
        // before the target database's.
        for ( Iterator iter = drivers.iterator( ); iter.hasNext( ); )
        {
            g = (LinkRegistry) iter.next( );
            db1 = g.getSource( );
            db2 = g.getTarget( );
            names.addAll( db1.getDriverClassNames( ) );
            names.addAll( db2.getDriverClassNames( ) );
        }

        return (String[]) names.toArray( new String[0] );
    }

    public List getDrivers( )
    {
        // Returns the same list object this instance holds, not a copy.
        return drivers;
    }

    public Comparable getIcon( )
    {
        return icon;
    }

    public String getSubtitle( )
    {
        return subtitle;
    }

    public static ExportConfig getInstance( )
    {
        return instance;
    }

    public String getTitle( )
    {
        return title;
    }

    /**
     * Returns description for add new export configuration.
     */
    public String getAddLabel( )
    {
        return addLabel;
    }

    private String title = null;

    private String subtitle = null;

    private String addLabel = null;

    private Comparable icon = null;

    private String url = "";

    private List drivers = new ArrayList( );

    public String getUrl( )
    {
        return url;
    }
}
