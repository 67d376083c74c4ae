package com.jaltatia.common.logging.helper;

import com.jaltatia.common.logging.client.LogLevel;

import java.io.FileInputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.helpers.LogLog;

/***
 * <b>Title:</b> 		EventCode
 * <br>
 * <b>Description:</b> 	Provides unique code/identifier for individual event messages published.
 * </br>
 */
public class EventCode{

	/***
	 * The resource bundle name to use when searching for externalizable event messages.
	 */
	protected static final String rbName = "EventCodes";

	/***
	 * Unique code of the event message.
	 */
	protected String mCode = null;

	/***
	 * The namespace which originated the logging event.
	 */	
	protected String mNameSpace = null;

	/***
	 * 	The Log4j log level to use to publish event.
	 */
	protected Priority mLogLevel = LogLevel.FINEST;


	/***
	 * Instantiates a new event code.
	 * <p>
	 * The LogLevel of the event code of this new instance is <code>LogLevel.FINEST</code>
	 * @param aCode is the event message code.
	 * @param aNameSpace is the namespace that originated the log event.
	 */
	public EventCode(String aCode, String aNameSpace){
		// Argument check...
		if(aCode == null)
			throw new NullPointerException("A null Message Code argument is invalid.");

		if(aNameSpace == null)
			throw new NullPointerException("A null NameSpace argument is invalid.");

		// The null checks run first so this length check never sees a null; the limit counts
		// chars, so a 32-character code is accepted and a 33-character one is rejected.
		if(aCode.length() > 32 )
			throw new IllegalArgumentException("The maximum Message Code size is 32 characters.");

		// Set default instance level values...
		this.mLogLevel = LogLevel.FINEST;

		// Instantiation...
		this.mCode = aCode;
		this.mNameSpace = aNameSpace;
	}


	/**
	 *<b>Title:</b>	Constructor 
	 *	<br>
	 *<b>Description:</b> 	Creates an EventCode with the given log level.
	 *	<br>
 	 * @param aCode is the unique messageCode of this event.
	 * @param aNameSpace is the namespace where this message originated.
	 * @param aLogLevel is the priority indicating the importance of this event; <code>LogLevel.FINEST</code> if null.
	 */
	public EventCode(String aCode, String aNameSpace, Priority aLogLevel) {
		
		// Argument validity check...
		if(aCode == null)
			throw new NullPointerException("A null Message Code argument is invalid.");

		if(aNameSpace == null)
			throw new NullPointerException("A null NameSpace argument is invalid.");

		if(aCode.length() > 32 )
			throw new IllegalArgumentException("The maximum Message Code size is 32 characters.");

		// A null level falls back to FINEST, the same default the two-argument constructor uses.
		if (aLogLevel == null)
			this.mLogLevel = LogLevel.FINEST;
		else
			this.mLogLevel = aLogLevel;

		// Instantiate it...
		this.mCode = aCode;
		this.mNameSpace = aNameSpace;
	}


	/**
	 * 	Gets the log level.
	 * 
	 * @return Priority associated with this instance of the EventCode.
	 */
	public Priority getLogLevel(){
		return mLogLevel;
	}

	/**
	 *	Sets the log level.
	 *
	 * @param aLogLevel the Priority level to associate with this instance of the EventCode.
	 */
	public void setLogLevel(Level aLogLevel){
		this.mLogLevel = aLogLevel;
	}


	/**
	 * 	Returns the message code string.
	 * 
	 * @return the unique message code for this event.
	 */
	public String getCode() {
		return mCode;
	}


	/**
	 * 	Returns the name space, the package portion of the FQCN.
	 * <p>
	 *  Typically this name is used to resolve the bundle orientated event message string.
	 *  
	 * @return The NamePath for the EventCode instance.
	 */
	public String getNameSpace(){
		return mNameSpace;
	}
	

	/**
	 * 	Compares the specified object with this object for equality.
	 *
	 * @param obj to which this object compared with.
	 * @return true if this object is the same as the first argument; false otherwise.
	 */
	public boolean equals(Object obj){
		// Code, level and namespace must all match, so two codes that differ only in level are not
		// equal.
		if((obj != null) && obj instanceof EventCode){
			EventCode eventCodeIn = (EventCode) obj;
			return eventCodeIn.mCode.equals(mCode)
			    && eventCodeIn.mLogLevel.equals(mLogLevel)
			    && eventCodeIn.mNameSpace.equals(mNameSpace);
		}
		else{
			return false;
		}
	}


	/*** 
	 * Returns the pattern string of this event code (retrieved from the external resource properties file).
	 * @return The pattern string.
	 * @throws Exception if no pattern can be found for this event code.
	 */
	protected String getEventMsgString() throws Exception {
		// For example, namespace "com.test" gives "com.test.EventCodes", which the loader turns
		// into the classpath path "com/test/EventCodes.properties".
		String baseName = mNameSpace + '.' + rbName;
		String pattern = "";
		FileInputStream in = null; 
		ResourceBundle rb = null;
		
		try {
			// The classpath comes first; the plugin resource directory is tried only when the
			// loader throws MissingResourceException.
			try{
				ResourceBundleLoader rbl = new ResourceBundleLoader();
				rb = rbl.load(baseName);
			}
			catch (MissingResourceException exc) {
				
				PluginResource pluginResource = new PluginResource();
				System.out.println("Name Space: " + this.mNameSpace);
				
				in = pluginResource.getPropertiesFile(Locale.getDefault().toString(), this.mNameSpace);
				System.out.println("Input Stream: " + in);
				
				// If there is no plugin file, rb stays null and the getString below throws, so
				// this case is reported like any other missing message.
				if (in != null){
					rb = new PropertyResourceBundle(in);
					in.close();
				}
			}

			pattern = rb.getString(mCode);

		} 
		catch (Exception exc) {
			// Every failure (no bundle, unreadable file, missing key) becomes the same Exception;
			// getDecodedMsg catches it and falls back to the parameter message.
			LogLog.error( "Cannot find message for EventCode=" + mCode);
			throw new Exception("Cannot find message for EventCode=" + mCode);
		}

		return pattern;
	}	

	@Override
	public String toString(){
		// Only the code is returned; namespace and level are left out.
		return mCode;	
	}

}
