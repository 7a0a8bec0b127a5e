/*
 * Service base that reads its settings at construction, either from a properties file or from a
 * JSON array, and passes them to configure. Its release disables a session's internal pool before
 * handing the session to the parent service. It calls onRelease only when the parent hands back a
 * non-null session.
 */
package com.dorlafen.msg.admin;

import com.dorlafen.json.JsonArray;
import com.dorlafen.msg.ObjectHashMap;
import com.dorlafen.msg.server.Service;
import com.dorlafen.msg.server.ServiceHandler;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Properties;

public abstract class ConfigurableService extends Service
{

    /**
     * Always returns a Properties object, never null. A missing file is first created empty, and
     * any failure while creating, opening or reading it is printed to standard error, leaving
     * whatever was loaded so far, often nothing.
     */
    protected static Properties loadProperties(String iniPath)
    {
        File iniFile = new File(iniPath);
        Properties ini = new Properties();
        try
        {
            if (!iniFile.exists())
            {
                iniFile.createNewFile();
            }
            try (FileInputStream in = new FileInputStream(iniPath))
            {
                ini.load(in);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace(System.err);
        }
        return ini;
    }

    public ConfigurableService(String alias,
                               String subject,
                               byte[] key,
                               String clsName,
                               String iniPath,
                               ServiceHandler handler)
    {
        super(alias, subject, key, clsName, handler);
        System.out.println("Load service setting from " + iniPath);
        // configure runs inside the constructor, so it runs before any subclass constructor body
        // has set that subclass's fields.
        Properties ini = loadProperties(iniPath);
        configure(ini);
    }

    public ConfigurableService(String alias,
                               String subject,
                               byte[] key,
                               String clsName,
                               JsonArray iniJso,
                               ServiceHandler handler)
    {
        super(alias, subject, key, clsName, handler);
        // A null array skips configure entirely, so no settings are applied.
        if (iniJso != null)
        {
            configure(iniJso);
        }
    }

    // 归还会话前先禁用其内部池，此处自行加锁。
    @Override
    synchronized public ObjectHashMap release(ObjectHashMap sesKey) throws SQLException
    {
        if (sesKey != null)
        {
            // 在放回之前将内部池禁用。
            if (sesKey.isPoolEnabled())
            {
                sesKey.disablePool();
            }
        	sesKey = super.release(sesKey);
            if (sesKey != null)
            {
                onRelease();
            }
        }
        return sesKey;
    }
}
