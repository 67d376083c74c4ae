package com.jaltatia.common.logging.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.ErrorHandler;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Error handler that, on the first error, replaces the primary appender with a backup
 * appender in every registered logger, for use with the Common Logging Framework.
 */
public class FallbackErrorHandler implements ErrorHandler 
	{
    private final String ERROR_PREFIX = "log4j error: ";

    Appender backupAppender;
    Appender primaryAppender;
    List<org.apache.log4j.Logger> loggers;
    /**
     * Only the first error is acted on. The flag is cleared even if no backup appender could be
     * created.
     */
    boolean firstTime = true;
    /**
     * Errors go to System.err until setErrorFile opens the error file.
     */
    private PrintStream errorFilePrintStream = System.err;
    private String fileName;
    
    public FallbackErrorHandler() 
    	{
        }

    public void setLogger(org.apache.log4j.Logger logger)
    	{
	// Each call adds a logger. Duplicates are not filtered.
	if(loggers==null)
		{
	        loggers = new ArrayList<org.apache.log4j.Logger>();
	        }
	loggers.add(logger);
        }

    public void setAppender(Appender appender) 
    	{
        this.primaryAppender = appender;
        }

    public void setBackupAppender(Appender appender) 
    	{
        this.backupAppender = appender;
        }
    
    //Normally a log4j layout is set here, but the common logging layout is used at all times, so this is a no-op
	public void activateOptions() 
		{	
		};


    public void error(String message) 
    	{
    	this.error(message, null, ErrorCode.GENERIC_FAILURE);
        }



	public void error(String message, Exception e, int errorCode) 
		{
	  	this.error(message, e, errorCode, null);
		}


        /**
	 Handles an error as follows.
	 
	 If firstTime is true, the message and exception are printed to the
	 error file (or System.err if it could not be opened), the primary
	 appender is replaced by the backup appender, if one could be made, in
	 every registered logger, and firstTime is set to false. Later errors are ignored.
*/

	public void error(String message, Exception failureException, int errorCode, LoggingEvent event)
		{
		if(firstTime) 
			{
			// Must run first because it sets fileName, which the default backup appender writes
			// to. The error text and the fallback log then share one file. Needs primaryAppender
			// to be set.
			this.setErrorFile();
			try	
			   	{
		    		if (backupAppender == null) 
		    			{	
		        		backupAppender = new RollingFileAppender(new CommonLoggingLayout(),fileName,true);
		        		backupAppender.setName("default-fallback");
		    			}
			    	} 
			catch(IOException ioe) 
				{
				// On failure backupAppender stays null and no logger is switched.
				LogLog.error("Creating fallback file appender failed.", ioe);
				}
		
			errorFilePrintStream.println(ERROR_PREFIX + message);
			
			if(failureException != null) 
				{
				failureException.printStackTrace(errorFilePrintStream);
				}
			errorFilePrintStream.println("FB: INITIATING FALLBACK PROCEDURE.");
		
			if(loggers != null && backupAppender != null)	
				{
		  		for(int i=0; i < loggers.size(); i++) 
		  			{
		  			org.apache.log4j.Logger logger = loggers.get(i);
		  			errorFilePrintStream.println("FB: Searching for ["+primaryAppender.getName()
		    				+"] in logger [" + logger.getName() + "].");
		  			errorFilePrintStream.println("FB: Replacing [" + primaryAppender.getName() +"] by ["+backupAppender.getName() 
		    				+ "] in logger ["+logger.getName()+"].");
		  			// Each registered logger loses the primary appender and gets the same backup
		  			// instance.
		  			logger.removeAppender(primaryAppender);
		  			errorFilePrintStream.println("FB: Adding appender ["+backupAppender.getName()+"] to logger "+logger.getName());	
		  			logger.addAppender(backupAppender);
		  			}
		  		} 
			errorFilePrintStream.flush();
			firstTime = false;
			}
		}

  
  /**
   * Builds the error file path. With JALTATIA_LOG=/var/app and an appender named DB, the path is
   * /var/app/mgmt/logs/DB.error.log on Unix. Without the variable it is DB.error.log in the
   * working directory. Missing directories are not created, so opening fails and System.err stays
   * in use.
   */
  private void setErrorFile()
  	{

      String baseDirectory = System.getenv("JALTATIA_LOG"); 

      if (baseDirectory != null)
      	{
         String logDirectory = baseDirectory+
         	System.getProperty("file.separator") + "mgmt" + 
         	System.getProperty("file.separator") + "logs" + 
         	System.getProperty("file.separator");
         
         fileName = logDirectory+primaryAppender.getName().concat(".error.log");
      	}
      else
      	{   
      	fileName = primaryAppender.getName().concat(".error.log");
      	}
      
      File file = new File(fileName);
      try
      	{
         if (!file.exists())
         	{
         	file.createNewFile();
         	} 
         	// Opened in append mode and kept open.
         	errorFilePrintStream = new PrintStream(new FileOutputStream(fileName,true));
         	}
      	catch(IOException e) 
      		{
      		LogLog.error("Creating "+fileName+" for the fallback appender failed.", e);
      		}
  	}
}
