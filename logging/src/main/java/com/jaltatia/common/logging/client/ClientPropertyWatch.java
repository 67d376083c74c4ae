/*
 * Finds the log4j configuration the way log4j's default initialization does, once when the class
 * loads, and remembers the backing file and its modification time. Each instance holds a
 * next-check time derived from the COMMON_LOG_PROP_WATCH environment variable. check() does
 * nothing until that time passes. It then schedules the next check and, if the file's timestamp
 * has changed, reconfigures log4j from the same URL, choosing XML or properties parsing by the URL
 * suffix.
 */
package com.jaltatia.common.logging.client;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.Loader;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.xml.DOMConfigurator;

class ClientPropertyWatch
	{
	/**
	 * Local DateTimeStamp for reloading of properties
	 */
	protected Calendar reloadTime = Calendar.getInstance();	

	/**
	 * Interval in seconds between configuration checks; 0 disables checking.
	 */
	private int propWatchSeconds = 60;
	
	static final String DEFAULT_CONFIGURATION_FILE = "log4j.properties";
	static final String DEFAULT_XML_CONFIGURATION_FILE = "log4j.xml";
	static final String DEFAULT_CONFIGURATION_KEY = "log4j.configuration";
	static final String CONFIGURATOR_CLASS_KEY = "log4j.configuratorClass";
	static final String DEFAULT_INIT_OVERRIDE_KEY = "log4j.defaultInitOverride";
	static URL url = null;
	static File configurationFile = null;
	static long configurationLastModified = 0;

	static 
		{
		String override = OptionConverter.getSystemProperty(DEFAULT_INIT_OVERRIDE_KEY, null);
		String configurationOptionStr = OptionConverter.getSystemProperty(DEFAULT_CONFIGURATION_KEY, null);
		
		// Discovery runs only when log4j.defaultInitOverride is unset or "false". Any other value
		// leaves url null, so no file is watched.
		if (override == null || "false".equalsIgnoreCase(override)) 
			{
			if (configurationOptionStr == null) 
				{
				url = Loader.getResource(DEFAULT_XML_CONFIGURATION_FILE);
				if (url == null) 
					url = Loader.getResource(DEFAULT_CONFIGURATION_FILE);
				} 
		
			else 
				{
				try 
					{
					url = new URL(configurationOptionStr);
					} 
		
				catch (MalformedURLException ex) 
					{
					// so, resource is not a URL:
					// attempt to get the resource from the class path
					url = Loader.getResource(configurationOptionStr);
					}
				}
			}
		
		if (url != null)
			{
			// File.lastModified returns 0 for a path that does not exist. A URL whose path is not
			// a plain file, such as an entry inside a jar, therefore keeps a stamp of 0 and never
			// triggers a reload.
			configurationFile   = new File( url.getFile());
			configurationLastModified = configurationFile.lastModified();
			}
		}
	
	/**
	 * CTOR to initialize the properties that are loaded, and set when we are suppose
	 * to keep checking.
	 */
	protected ClientPropertyWatch()
		{
		reloadTime  = Calendar.getInstance();
		setPropWatchSeconds();
		reloadTime.add(Calendar.SECOND, propWatchSeconds);
		}


	private void setPropWatchSeconds()
		{
		try
			{
			String value = System.getenv("COMMON_LOG_PROP_WATCH");
			// An unset variable makes new Integer(null) throw NumberFormatException, which, like
			// any non-numeric text, falls back to 60 seconds.
			propWatchSeconds=new Integer(value);
			}
		catch (NumberFormatException e)
			{
			propWatchSeconds = 60;
			}
		}

	protected void check()
	    {
	    if( propWatchSeconds == 0 )
                return;
	    Calendar now;                                   /* now (time and date)                  */
	    now = Calendar.getInstance();

	    // If Now is still before reload time, just return.
	    if (now.after(reloadTime))
	        {
	        setPropWatchSeconds();
	        reloadTime  = Calendar.getInstance();
	        // Example: with a 30-second interval and a check passing at time t, the next reload
	        // can happen no earlier than the first check after t+30s.
	        reloadTime.add(Calendar.SECOND, propWatchSeconds);
	        if (url != null)
	            {
	            if (configurationFile.lastModified() !=
	                configurationLastModified)
	                {
	                    configurationLastModified = configurationFile.lastModified();
	                    if (url.toString().toUpperCase().endsWith(".XML"))
	                        {
	                        DOMConfigurator.configure(url);
	                        }
	                    else
	                        {
	                        PropertyConfigurator.configure(url);
	                        }
	                } 
	            }
	        }
	    }
	}
