package com.dorlafen.msg.admin;

import com.dorlafen.json.JsonArray;
import com.dorlafen.msg.Server;
import com.dorlafen.msg.server.ServiceHost;
import com.dorlafen.msg.server.ServerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

public abstract class AdminService extends ServiceHost
{
  /**
   * Loads properties from the given file, creating the file when it does not exist.
   */
  protected static Properties readProperties(final String serverPath)
  {
    final File file = new File(serverPath);
    final Properties prop = new Properties();
    InputStream in = null;
    try
    {
      if (file.exists() == false)
      {
        file.createNewFile();
      }
      in = new FileInputStream(serverPath);
      prop.load(in);
    }
    catch (final Exception e)
    {
      e.printStackTrace(System.err);
    }
    finally
    {
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (final Exception e)
        {
          e.printStackTrace(System.err);
        }
      }
    }
    return prop;
  }

  public AdminService(final String id, final String key, final byte[] cyphers,
      final String salt, final String serviceNode,
      final ServerFactory options)
  {
    super(id, key, cyphers, salt, options);
    System.out.println("Load service setting from " + serviceNode);
    // serviceNode is a file path; an absent file yields no settings.
    final Properties prop = readProperties(serviceNode);
    this.loadProperties(prop);
  }

  public AdminService(final String id, final String key, final byte[] cyphers,
      final String salt, final JsonArray nodes, final ServerFactory options)
  {
    super(id, key, cyphers, salt, options);
    // A null node array leaves the host with no loaded services.
    if (nodes != null)
    {
      this.loadFromJson(nodes);
    }
  }

  /**
   * Stops an active service before refreshing it, then saves the services.
   */
  @Override
  public synchronized Server refreshService(final Server service)
      throws SQLException
  {
    Server dispatcher = service;
    if (dispatcher != null)
    {
      // Stopped first so the refresh never replaces a service that is still running.
      if (dispatcher.isActive())
      {
        dispatcher.stop();
      }
      dispatcher = super.refreshService(dispatcher);
      // Saved only after a successful refresh; a null service returns null without saving.
      if (dispatcher != null)
      {
        this.saveServices();
      }
    }
    return dispatcher;
  }

}
