/*
 * Locates an EventCodes properties file for a namespace under a directory built from the
 * JALTATIA_LOG environment variable plus mgmt/resource. It opens the most locale-specific file
 * that exists. The caller receives the open stream and must close it; null means no file was
 * found.
 */
package com.jaltatia.common.logging.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

public class PluginResource
{
    protected String resourceDirectory = "";

    public PluginResource()
    {
        // If the variable is unset, the prefix is empty, so the path starts with the separator,
        // for example "/mgmt/resource" on Unix.
        this.setResourceDirectory(System.getenv("JALTATIA_LOG"));
    }

    protected void setResourceDirectory(String directory)
    {
        if (directory == null)
        {
            directory = "";
        }
        
        this.resourceDirectory = directory + System.getProperty("file.separator") + "mgmt" + System.getProperty("file.separator") + "resource";
    }

    /**
     * Opens the most locale specific EventCodes properties file of the namespace, or returns null if none exists.
     */
    public FileInputStream getPropertiesFile(String aLocal, String aNameSpace) throws IOException
    {
        FileInputStream in = null;
        File f = null;

        if (aNameSpace != null)
        {
            aNameSpace = convertNameSpace(aNameSpace);
        }

        // Example: namespace "a.b" with locale "en_US" tries .../a/b/EventCodes.properties, then
        // EventCodes_en.properties, then EventCodes_en_US.properties. The last one that exists
        // wins, and any earlier stream is closed.
        String fileNameBase = this.resourceDirectory + System.getProperty("file.separator") + aNameSpace + System.getProperty("file.separator") + "EventCodes";
        StringTokenizer tokens = new StringTokenizer(aLocal, "_");

        File prop = new File(fileNameBase + ".properties");
        
        if(prop.exists()){
        	in = new FileInputStream (prop);
        }
        
        while (tokens.hasMoreTokens())
        {
            String token = tokens.nextToken();
            fileNameBase = fileNameBase + "_" + token;
            f = new File(fileNameBase + ".properties");
            
            if(f.exists())
            {
                if (in != null)
                {
                    in.close();
                }
                in = new FileInputStream (f);
            }

       }

        return in;
    }


    /**
     * Turns the dots into the platform file separator. StringTokenizer drops empty tokens, so
     * "a..b" becomes "a/b".
     */
    private String convertNameSpace(String aNameSpace)
    {
    	StringBuffer buff = new StringBuffer();

    	StringTokenizer tokens = new StringTokenizer(aNameSpace, ".");
        String separator = "";
        
    	while (tokens.hasMoreTokens())
        {
            buff.append(separator);
    		buff.append(tokens.nextToken());
    		separator = System.getProperty("file.separator");
        }

        return buff.toString();
     }

}
