package com.jaltatia.common.logging.helper;

import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.log4j.helpers.LogLog;

/***
 * <b>Title:</b> 		EventMsg
 * <br>
 * <b>Description:</b> 	This class allows for a two-pronged approach to defining log message text for an individual event.
 * 
 * First, a <code>non-externalized</code> parameter string is built from the arguments 
 * 	of the enclosing event;
 * Second, the format of an <code>externalized</code> log message 
 * 	is defined for each supported locale in the EventCodes.properties configuration file;
 * Third, the instance of EventMsg refers to these log messages by their unique identifier, the Event Code.
 * 	The corresponding resource is resolved 
 * 	and message is formatted and returned to the caller. 
 * </br>
 */
public class EventMsg{

	protected EventCode mEventCode = null;

	/***
	 * Array of arguments, which are either:
	 * 		a) ResourceKeys (value) corresponding to messageEntry (pattern) in resource file;
	 * 		b) non-externalized strings;
	 * 		c) or underlying coded parameters.
	 */
	protected Object[] mArgumentList = null;

	
	/***
	 * Creates an EventMsg instance given an EventCode, which has no optional arguments.
	 * 
	 * @param aEventCode is the event code of the logging event message.
	 */
	public EventMsg(EventCode aEventCode){
		super();
		if (aEventCode == null){
			throw new NullPointerException();
		}
		else{
			this.mEventCode = aEventCode;
		}	
	}

	/**
	 * Creates an EventMsg instance given an EventCode object and a list of optionally substitutable arguments.
	 * Arguments that are not a ResourceKey, Date, Number or String are replaced by their string form ("" for null).
	 * 
	 * @param aEventCode is the EventCode object for which the corresponding log message will be supplied.
	 * @param argv is optional list of log message substitution arguments
	 */
	public EventMsg(EventCode aEventCode, Object... argv){
		super();
		if (aEventCode == null){
			throw new NullPointerException();
		}
		else{
			this.mEventCode = aEventCode;
			// The varargs array itself is kept and rewritten in place, so an array passed
			// explicitly by the caller sees the converted entries.
			this.mArgumentList = argv;
			for (int i = 0; mArgumentList != null && i<(mArgumentList.length); i++){
				// After this loop only ResourceKey, Date, Number and String remain; any other
				// object becomes its toString and null becomes "".
				if(!( (mArgumentList[i] instanceof ResourceKey) ||
					  (mArgumentList[i] instanceof Date) ||
					  (mArgumentList[i] instanceof Number) ||
					  (mArgumentList[i] instanceof String))){
					if (mArgumentList[i] != null){
						mArgumentList[i] = mArgumentList[i].toString();
					}	
					else{
						mArgumentList[i] = "";
					}	
				}
			}
		}	
	}

	
	/**
	 * 	Gets the string value for the specified resource Key.
	 *  <p>
	 *  Looks first in the EventCodes bundle of the event code's namespace on the classpath; 
	 *  then in the plugin resource directory. Falls back to the key itself.
	 *  
	 * @param aResourceKey is the encoded internal key to obtain the resource for.
	 * @return The String value identified by the key.
	 */
	private String getResourceKeyValue(String aResourceKey){
		// Same lookup order as EventCode.getEventMsgString: classpath bundle first, then the
		// plugin file for the default locale.
		String baseName = mEventCode.mNameSpace + '.' + EventCode.rbName;
		String resourceKeyValue = "";
		FileInputStream in = null; 
		ResourceBundle rb = null;

		try{
			try{
				ResourceBundleLoader rbl = new ResourceBundleLoader();
				rb = rbl.load(baseName);
			}
			catch (MissingResourceException exc){
				PluginResource pluginResource = new PluginResource();
				in = pluginResource.getPropertiesFile(Locale.getDefault().toString(), this.mEventCode.mNameSpace);
				if (in != null){
					rb = new PropertyResourceBundle(in);
					in.close();
				}
			}

			resourceKeyValue = rb.getString(aResourceKey);
		} 
		catch (Exception e) {
			LogLog.error("No object can be found for the resource key= " + aResourceKey);
			// On any failure the key itself is used. With the plugin bundle "PL00001=Plugin {0}
			// started", the key PL00001 resolves to its own pattern, giving "Plugin Plugin {0}
			// started started".
			if (aResourceKey != null){
				resourceKeyValue = aResourceKey;
			}	
		}

		return resourceKeyValue;
	}


	/**
	 * Returns the argument list of this message.
	 * @return an array of the message arguments
	 */
	public Object[] getArguments(){
		return this.mArgumentList;
	}

	
	/***
	 * Returns the event code of this message.
	 * @return the event code
	 */
	public EventCode getEventCode(){
		return this.mEventCode;
	}

	
	/***
	 * Gets the parameter message string formatted in the decoded parameter message format.
	 *  The following java types are handled by ParameterCoder:
	 *  		Date, Numbers, String, and ResourceKey;
	 *  
	 * @return DecodedMsg is the decoded version of the parameter message....
	 */
	public String getParameterMsg(){
		return ParameterCoder.decodeParameters(mArgumentList);
	}	

	
	/***
	 * Gets the decoded message string for the given EventCode;
	 * falls back to the parameter message if the pattern cannot be formatted.
	 * 
	 * @return DecodedMsg is the formatted externalized message....
	 */
	public String getDecodedMsg(){
		String decodedMsg = null;
		// Holds up to 100 arguments; a placeholder with no matching argument finds a null slot,
		// and MessageFormat prints it as "null".
		Object[] args = new Object[100];
		if (mArgumentList != null) {
			for (int i = 0; i < mArgumentList.length; i++){
				if(mArgumentList[i] instanceof ResourceKey){
					//Retrieve the value from the resource path of the event code's namespace.
					args[i] = getResourceKeyValue(((ResourceKey)mArgumentList[i]).getValue());
				}	
				else if ((mArgumentList[i]) instanceof Date){
					// Same pattern as ParameterCoder, so both message forms show a date alike,
					// with a leading '@'.
					SimpleDateFormat formatter = new SimpleDateFormat("@yyyy-MM-dd/HH:mm:ss.SSS");
					String dateStr = formatter.format((Date)mArgumentList[i]);
					if (dateStr != null)
						args[i] = dateStr;
				}
				else if (mArgumentList[i] instanceof Number){
					// A number counts as decimal when its toString contains a '.'; 95 stays
					// integral, while 95.5 and 1.0 are decimal.
					if (((mArgumentList[i]).toString()).contains(".")){
						DecimalFormat df = new DecimalFormat();
						df.setGroupingUsed(false);
						df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.ROOT));
						df.applyPattern("#.###E0");
						// ROOT symbols make the text "9.55E1" in every locale so Double.valueOf
						// can parse it back to 95.5. MessageFormat then prints it in the default
						// locale, e.g. "95,5" in Germany.
						args[i] = Double.valueOf(df.format(mArgumentList[i]));
					}
					else{
						NumberFormat nf = NumberFormat.getInstance();
						nf.setGroupingUsed(false);
						// Grouping is off, so the formatted text has no separators and parses back
						// to a Long.
						args[i] = Long.valueOf(nf.format(mArgumentList[i]));
					}
				}
				else if(mArgumentList[i] instanceof String){
					args[i] = mArgumentList[i];
				}	
			}
		}
		else{
			// With null arguments MessageFormat leaves every placeholder as written, e.g. "{0}".
			args = null;
		}

		try{	
			// Throws when no pattern is found; the catch below then returns the parameter form,
			// e.g. "\"x\" " for an unbundled code.
			decodedMsg = MessageFormat.format(mEventCode.getEventMsgString(), args);
			
			if (decodedMsg == null){
				LogLog.error("Decoded message is null. So get parameter message instead.");
				decodedMsg = getParameterMsg();
			}	
		}
		catch (Exception e)
		{	
			LogLog.error("Error in decoding message. So get parameter message instead.");
			decodedMsg = getParameterMsg();
		}
		
		return decodedMsg;
	}
	
	
	/***
	 * Returns a simple decoded representation of enclosing class.
	 * @return String is the human readable value of the EventMsg.
	 */
	public String toString(){
		// Each call repeats the bundle lookup and formatting.
		return getDecodedMsg();
	}

}
