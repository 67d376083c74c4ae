package com.jaltatia.common.logging.helper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

public class ResourceBundleLoader {

    /**
     * Static caches keyed by resource path and shared by all instances; instance fields hold only
     * the state of the current load call.
     */
    static HashMap<String, ResourceBundle> resourceBundles = new HashMap<String, ResourceBundle>();
    static HashMap<String, Long> fileModificationTimes     = new HashMap<String, Long>();

    ResourceBundle      rBundle              = null;
    URL                 urlResource          = null;
    String              resourceProtocol     = "";
    String              resourceFilename     = "";
    long                modificationTime     = -1;

    /**
     * Return the resource bundle with the given baseName.
     * Cache the resource bundles, and thereafter, return the cached version;
     * a file resource is reloaded when it was modified since it was last loaded.
     * 
     * This method changes the . delimiters in the package name to / delimiters to conform to URL conventions; 
     * 	appends .properties, loads the resource, and returns it
     */
     public ResourceBundle load(String aRbName) {
         // Example: "com.test.EventCodes" becomes "com/test/EventCodes.properties".
         aRbName = formatResourceName(aRbName);
         // Throws MissingResourceException when the path is not on the classpath; callers rely on
         // this to fall back to the plugin directory.
         getResource(aRbName);
         rBundle = resourceBundles.get(aRbName);

         // If there is no resource bundle already loaded, load it...
         if(rBundle == null)
             loadResource(aRbName);

         // A modified resource is reloaded only if it's a file resource; JAR, EAR can only be loaded but not modified...
         // Reload it only if it is modified since last load-time...
         else if(resourceProtocol.equals("file")){
             File file = new File(resourceFilename);
             
             // If access can be obtained to file, update modificationTime...
             if(file.exists() && file.canRead())
                 modificationTime = file.lastModified();

             // If this file has been modified or hasn't been loaded yet, reload it...
             Long modTime = fileModificationTimes.get(aRbName);
             
             // Only file resources reach this point; other protocols such as jar are loaded once
             // and then always served from the cache.
             if(modTime == null || this.modificationTime > modTime){
                 loadResource(aRbName);
             }
     
         }
         return rBundle;
    }

    private String formatResourceName(String aRbName){
        StringBuffer rbName = new StringBuffer();
        rbName.append(aRbName.replace('.', '/')).append(".properties");

        return rbName.toString();
    }

    private void getResource(String aRbName){
        urlResource = this.getClass().getClassLoader().getResource(aRbName);
        if(urlResource == null)
            throw new MissingResourceException("No resource bundle " + aRbName, ResourceBundleLoader.class.getName(), aRbName);
 
        resourceProtocol = urlResource.getProtocol();
 
        try{
            // Decoded so that, for example, "%20" in the URL path becomes a space in the file
            // name.
            resourceFilename = URLDecoder.decode(urlResource.getFile(), "UTF-8");
        }
        catch(Exception e){}
     }


     private void loadResource(String aRbName){
          // Load the resource bundle as a resource from the classloader...
          try(InputStream in = this.getClass().getClassLoader().getResourceAsStream(aRbName)){
              // If reading fails, rBundle keeps its earlier value; on a first load that is null,
              // and a cached null makes the next call try again.
              rBundle = new PropertyResourceBundle(in);
          }
          catch(Exception e){
             // This is the signal that there isn't any resource for the logger
             // that loaded this ResourceBundleLoader...
         }

         // Put it in the cache...
         resourceBundles.put(aRbName, rBundle);

         // If it's a file, save its modification time...
         if(urlResource.getProtocol().equals("file")){
            // -1 means load did not read the time (first load), so it is read here.
            if(modificationTime == -1){
                modificationTime = (new File(resourceFilename)).lastModified();
            }   
            fileModificationTimes.put(aRbName, modificationTime);
         }
       }


     public static void main(String args[]){
         ResourceBundleLoader rbl = new ResourceBundleLoader();
         
         // Throws MissingResourceException when the path is not on the classpath.
         rbl.load("com.jaltatia.EventCodes");
     }
}
