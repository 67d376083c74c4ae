package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.common.logging.helper.LogRecordJDO;
import com.jaltatia.common.logging.helper.LogRecordJDO.Database;
import com.jaltatia.common.logging.helper.ParameterCoder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Layout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j Layout that formats logging requests into a Syslog style line, or into an SQL insert statement
 * when the LogRecordJDO of the request names a database.
 * Logging requests that do not carry a LogRecordJDO are formatted with default header values and the
 * plain text of the message.
 */
public class StandardFormatter extends Layout
{
	private static final int      FACILITY_DEFAULT          = 1;
	private static final int      SEVERITY_DEFAULT          = 7;
	private static final int      PRI_DEFAULT               = (SEVERITY_DEFAULT + (FACILITY_DEFAULT * 8)); // 15
	private static final int      MAX_FACILITY              = 23; // 0-23 according to rfc 5424
	private static final int      MIN_FACILITY              = 0; // according to rfc 5424
	private static final int      MAX_SEVERITY              = 7; // 0-7 according to rfc 5424
	private static final int      MIN_SEVERITY              = 0; // according to rfc 5424
	private static final int      MAX_MESSAGE_LENGTH        = 2000; // max length of a message written to the database

	private static final int      MAX_MILLIS_LENGTH         = 3; // max length of the supplied milliseconds

	private static final String    HOSTNAME_DEFAULT          = "noHostName";
	private static final String    LOG_FORMAT_DEFAULT        = "1"; // current version
	private static final String    PROCESS_NAME_DEFAULT      = "noProcessName";
	private static final String    PROCESS_ID_DEFAULT        = null;
	private static final String    UTC_OFFSET_DEFAULT        = "-NoSet";
	private static final String    YEAR_DEFAULT              = "0000";
	private static final String    MILLIS_DEFAULT            = "000";
	private static final String    LOG_PRODUCT_TYPE_DEFAULT  = "noProductType";
	private static final String    EVENT_ID_DEFAULT          = "";
	private static final String    EMPTY_STRING              = "";
	private static final String    SEPARATOR                 = " ";
	private static final String    MARKER                    = "|";

	// throwable will cause the stack trace of the logging request to be appended to the message
	private boolean              throwable          = false;
	// localize will indicate whether the decoded message or the parameter message should be passed to the log
	private boolean              localize           = false;

	// when turned on, plain messages are prefixed with the name of the logging class
    private boolean  displayPath          = false;

	// default facility can be modified by the facility setter in the log4j config
	private int                  facility           = FACILITY_DEFAULT;
	// allow the JDO class to be overwritten on the fly, from the log4j config
	private String               jdoOverwrite       = null;
	// stored configuration option; it is not used when formatting
	private boolean              overwriteSyslogSeverity  = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.Layout#format(org.apache.log4j.spi.LoggingEvent)
	 */
	public synchronized String format(final LoggingEvent event)
	{
		// Each call returns either one syslog line ending in the platform line separator or one
		// insert statement without a terminator. Every field starts at its default and is
		// overwritten only from a LogRecordJDO.
		int severity                                  = SEVERITY_DEFAULT;
		int priority                                  = PRI_DEFAULT;
		String messageFormatInd                             = EMPTY_STRING;
		String hostname                                     = HOSTNAME_DEFAULT;
		String logFormat                                    = LOG_FORMAT_DEFAULT;
		String processIdent                                 = PROCESS_NAME_DEFAULT;
		String processID                                    = PROCESS_ID_DEFAULT;
		String productType                                  = LOG_PRODUCT_TYPE_DEFAULT;
		String eventID                                      = EVENT_ID_DEFAULT;
		String nameSpace                                    = EMPTY_STRING;
		// Both insert statements target this fixed table name.
		String logTable                                     = "LOG_STORE";
		int messageFormat                                   = 0; // the default is that there is no defined message... all messages require format indicator, so default was arbitrarily set to 0
		String[] throwableStrRep                            = event.getThrowableStrRep();
		Database database                                   = Database.NONE;
		LogRecordJDO logRecordFromLoggingEvent  = null;
		String humanReadableTimeStamp                       = UTC_OFFSET_DEFAULT;
		String utcOffset                                    = UTC_OFFSET_DEFAULT;
		String year                                         = YEAR_DEFAULT;
		String millis                                       = MILLIS_DEFAULT;
		String message                                      = EMPTY_STRING;
		String humanReadableTimeStampDate                   = EMPTY_STRING;
		String humanReadableTimeStampTime                   = EMPTY_STRING;
		String formatterClassName             = EMPTY_STRING;

		// Fetched for every request because it is also the fallback product type, not only the
		// displayPath prefix.
		formatterClassName = event.getLocationInformation().getClassName();

		// The stamp, year and milliseconds come from the time of formatting, not from the event's
		// own timestamp.
		Date dateObject = new Date(); // this grabs the current time on the system
		long millisFromEpoch = dateObject.getTime();

		// tokenize the date object into 6 parts:
		// 1) Friendly weekday
		// 2) 3 letter month abbreviation
		// 3) day number
		// 4) 24 hour clock time
		// 5) time zone
		// 6) year
		int count                                                       = 0;

		// Date.toString yields "EEE MMM dd HH:mm:ss zzz yyyy" in the default zone, so splitting on
		// single spaces gives the six tokens listed above, for example "Tue Jul 14 18:06:34 EDT
		// 2015".
		StringTokenizer pieces = new StringTokenizer(dateObject.toString(), SEPARATOR);

		// keep track of the items inside the iterator so they can be put together into a log4j timestamp format
		// example: Jan  2 18:49:07       OR     Jan 20 18:49:07

		String humanReadableTime = null;
		String humanReadableDay = null;
		String humanReadableDate = null;

		// Every case consumes exactly one token, so the loop always advances; the default case
		// drains any tokens beyond the sixth.
		while (pieces.hasMoreTokens())
		{
			count++;

			switch (count)
			{
			case 1:
			{
				pieces.nextToken();
			}
			break;
			case 2:
			{
				//get month
				humanReadableDate = pieces.nextToken();
			}
			break;
			// The dd field is always two digits. A leading zero is replaced by a space, so "02"
			// becomes " 2" and the stamp reads "Jan  2" with the day right-aligned.
			case 3:
			{
				//get date of the month
				String temp = pieces.nextToken();

				//check if its a single digit
				if (temp.charAt(0) == '0')
				{
					//add a space before that digit and return
					humanReadableDay = " " + temp.charAt(1);
				}
				else
				{
					humanReadableDay = temp;
				}
			}
			break;
			case 4:
			{
				// represents the time of day
				humanReadableTime = pieces.nextToken();
				
			}
			break;
			case 5:
			{
				pieces.nextToken();
			}
			break;
			case 6:
			{
				// Kept as text for the syslog line; the database branches parse it back with
				// Integer.parseInt.
				year = pieces.nextToken();
			}
			break;
			default:
			{
				pieces.nextToken();
			}
			}
		}

		humanReadableTimeStamp = humanReadableDate + " " + humanReadableDay + " " + humanReadableTime; // String format "Month Day HR:Min:Sec" eg. Jul 14 18:06:34
		
		millis = getMillis(millisFromEpoch);
		

		// next, determine if the JDO overwrite flag is set

		/*
		 * The behaviour of the dynamic class overwrite is as follows: When a
		 * logging request, objectToBeFormatted, comes in to the formatter, it
		 * must be checked for being an instance of a LogRecordJDO or not. If the
		 * JDO instance is valid and jdoOverwrite is disabled, simply process
		 * the message. If jdoOverwrite is enabled, and the objectToBeFormatted
		 * was valid JDO, take the JDO generated during the logging request, and
		 * copy in the relevant object to overwrite into a new derived JDO type.
		 */

		LogRecordJDO overwriteJDO          = null;

		if (jdoOverwrite != null)
		{
			try
			{
				// A new instance is built for every request. Lookup or instantiation failures are
				// swallowed and leave overwriteJDO null, so the request is formatted from its own
				// message.
				overwriteJDO = (LogRecordJDO) Class.forName(jdoOverwrite).newInstance();
			}

			catch (InstantiationException e)
			{
				// do nothing if the format overwrite was not able to be
				// instantiated and
				// assume that normal processing should simply continue
			}

			catch (IllegalAccessException e)
			{
				// do nothing if the format overwrite was not able to be
				// accessed and
				// assume that normal processing should simply continue
			}

			catch (ClassNotFoundException e)
			{
				// do nothing if the format overwrite was not able to be
				// accessed and
				// assume that normal processing should simply continue
			}
		}

		// verify the JDO instance
		Object objectFromLoggingEvent = event.getMessage();

		if (objectFromLoggingEvent instanceof LogRecordJDO)
		{
			logRecordFromLoggingEvent = (LogRecordJDO) objectFromLoggingEvent;
		}

		// if an overwrite JDO was created, it replaces the JDO of the logging request
		if (overwriteJDO != null)
		{
			// if and only if there is a new JDO, then the values must be
			// copied from the old JDO into the new JDO
			// the necessary values are the message (to display everything about
			// a log) and severity (to choose the right output needs)
			// all other values will be filled post-conversion for safety
			if (logRecordFromLoggingEvent != null)
			{
				// Only the message and severity are carried over; every other field keeps the
				// value of the new instance.
				overwriteJDO.setLogMessage(logRecordFromLoggingEvent.getLogMessage());
				overwriteJDO.setSeverity(logRecordFromLoggingEvent.getSeverity());
			}
			else
			{
				// a logging request without a JDO keeps its own message
				overwriteJDO.setLogMessage(objectFromLoggingEvent);
			}

			// From here on the overwrite instance stands in for the request's record, also for
			// requests that carried no record.
			logRecordFromLoggingEvent = overwriteJDO;
		}

		// if a CodedMsg was thrown to the message it needs to be extracted from the object using reflection
		boolean isCodedMsg = false;
		String nameOfPackageBundle = null;
		try
		{
		    // The class is looked up by name, so the formatter loads and runs without it on the
		    // classpath. In that case isCodedMsg stays false and the coded branch below is never
		    // taken.
		    final Class myClass = Class.forName("com.jaltatia.coreservice.logging.CodedMsg");
		    isCodedMsg = myClass.isInstance(objectFromLoggingEvent);
	
			if (isCodedMsg)
			{
				// Without an overwrite, a fresh LogRecordJDO wraps the coded message so the record
				// branch below handles it. With an overwrite, the instance built for this call is
				// reused.
				if (overwriteJDO == null)
				{
					logRecordFromLoggingEvent = new LogRecordJDO();
				}
				logRecordFromLoggingEvent.setLogMessage(objectFromLoggingEvent);
			}
		}
		catch(final java.lang.ClassNotFoundException e)
		{
			// if we cannot find the classes to set, then isCodedMsg is false
			// and case checks will catch this
		}

		// Begin processing the fields to be logged
		// General precedence:
		// 1) always pull a LogRecordJDO - always output this if it is not null
		// 2) is it a LogService event message? if its type EventMsg then output special fields - if not then assume ordered list of strings
		// 3) is it a string? if its a string then just log the clear text
		if (logRecordFromLoggingEvent != null)
		{
			// cleaning up the values:
			// limit severity to 0-7
			severity = logRecordFromLoggingEvent.getSeverity();
			// Any severity outside 0-7 becomes 7 rather than the nearest bound, so both -1 and 9
			// end up as 7.
			if ((severity > MAX_SEVERITY) || (severity < MIN_SEVERITY))
			{
				severity = MAX_SEVERITY;
			}

			// Syslog PRI. For example, severity 3 with facility 1 gives 11. setFacility keeps
			// facility within 0-23, so the value stays within 0-191.
			priority = severity + (8 * facility);
			// Spaces become underscores so the hostname stays a single token in the
			// space-separated header. A null or empty result falls back to the default.
			hostname = removeWhiteSpace(logRecordFromLoggingEvent.getHostname());

			if (!validateHostname(hostname))
			{
				hostname = HOSTNAME_DEFAULT;
			}

			// process name and process ID are lumped together in the Syslog format
			String tempProcessIdent = truncateAtNonAlphaCharacter(logRecordFromLoggingEvent.getProcessName());

			// The name is cut at its first character that is not an ASCII letter or digit. So
			// "my-app" becomes "my", and "-app" becomes empty and then the default.
			if (!validateProcessName(tempProcessIdent))
			{
				tempProcessIdent = PROCESS_NAME_DEFAULT;
			}

			// a missing or empty process ID falls back to the default (null)
			String tempProcessID = removeWhiteSpace(logRecordFromLoggingEvent.getProcessId());
			// Spaces become underscores. A null or empty ID is left out, so the header shows only
			// the name.
			if (!validateProcessID(tempProcessID))
			{
				tempProcessID = PROCESS_ID_DEFAULT;
			}

			// the format is NAME when there is no process ID, otherwise NAME[ID]
			if ( tempProcessID == null )
			{
				processIdent = tempProcessIdent;
			}
			else
			{
				// Gives for example "myapp[1234]", and the header then reads "myapp[1234]:".
				processIdent = tempProcessIdent + "[" + tempProcessID + "]";
			}

			// Null when the record carries no time zone. An empty or null offset leaves "-NoSet"
			// in the header.
			utcOffset = convertTimeZoneToUtcOffset(logRecordFromLoggingEvent.getTimeZone());
			if ( utcOffset == null || utcOffset.length() == 0 ) 
			{
				utcOffset = UTC_OFFSET_DEFAULT;
			}

			productType = updateLogProductType(logRecordFromLoggingEvent.getLogProductType(), formatterClassName);

			Object oLogMessage = logRecordFromLoggingEvent.getLogMessage();

			// Check the message. If not null and instanceof EventMsg - then this is valid special string message
			if (oLogMessage instanceof EventMsg)
			{
				EventMsg obj = (EventMsg) oLogMessage;
				if (obj != null)
				{
					// this will be used for sending a pure ID to the log (required by spec)
					eventID       = obj.getEventCode().getCode();
					// fetch the namespace string
					nameSpace = obj.getEventCode().getNameSpace();

					// check the level to use
					if ( localize )
					{
						messageFormat = 1; // Single line tag with family hierarchy translation
						message       = obj.getDecodedMsg();
					}
					else
					{
						messageFormat = 2; // General Message format requires passing the params (ordered strings)
						message       = obj.getParameterMsg();
					}
					// Gives "format namespace eventID", for example "2 com.a.b E100".
					messageFormatInd = messageFormat + SEPARATOR + nameSpace + SEPARATOR + eventID;
				}
				else
				{
					// this is the case of a null message object
					messageFormat = 0;
					message = EMPTY_STRING;
					messageFormatInd = messageFormat + EMPTY_STRING;

					// log the error alerting that - this is extremely unlikely to ever happen
					LogLog.debug("null EventMsg object was recieved by StandardFormatter");
                    if (displayPath)
                    {
                        message = formatterClassName + SEPARATOR + message;
                    }
				}
			}
			else if (oLogMessage instanceof String)
			{
				// if the message is a string, then just output it
				messageFormat = 0;
				messageFormatInd = messageFormat + EMPTY_STRING;
				message       = oLogMessage.toString();
                // The class-name prefix is added only to plain, empty and unrecognized messages;
                // coded and event messages never get it.
                if (displayPath)
                {
                    message = formatterClassName + SEPARATOR + message;
                }
			}
			// use reflection to fill the parameters
			// check the message. If not null and instanceof CodedMsg - then this is valid special string message
			else if (isCodedMsg)
			{
                if (oLogMessage != null)
				{
                	try
                    {
            	        final Class myCodedMsgClass = Class.forName("com.jaltatia.coreservice.logging.CodedMsg");
            	        final Class myMsgCodeClass = Class.forName("com.jaltatia.coreservice.logging.MsgCode");
            	        final String getMsgCodeString = "getMsgCode";
            	        final String getCodeString = "getCode";
            	        final String getResourceBundleNameString = "getResourceBundleName";
	                    final java.lang.reflect.Method getMsgCodeMethod = myCodedMsgClass.getMethod(getMsgCodeString);
	                    final Class[] params = new Class[] {};
	                    final java.lang.reflect.Method getCodeMethod = myMsgCodeClass.getMethod(getCodeString, params);
	                    final java.lang.reflect.Method getResourceBundleNameMethod = myMsgCodeClass.getMethod(getResourceBundleNameString, params);
						final Object objectMsgCode = getMsgCodeMethod.invoke(oLogMessage);

	                    eventID    = (String)getCodeMethod.invoke(objectMsgCode);
	                    nameOfPackageBundle = (String)getResourceBundleNameMethod.invoke(objectMsgCode);
	                    // The namespace is the bundle name up to its last dot, so
	                    // "com.a.b.Messages" gives "com.a.b". The bundle name must contain a dot.
	                    nameSpace = nameOfPackageBundle.substring(0, nameOfPackageBundle.lastIndexOf('.'));

						if (localize)
	                    {
							messageFormat = 1; // Single line tag with family hierarchy translation
							final Class[] getLocalizedMsgParams = new Class[] {Locale.class};
							// The localized text is always requested in English, whatever the
							// system locale.
							final java.lang.reflect.Method getLocalizedMsgMethod = myCodedMsgClass.getMethod("getLocalizedMsg", getLocalizedMsgParams);
							// the reflection is invoking this method
            	            message = (String)getLocalizedMsgMethod.invoke(oLogMessage, java.util.Locale.ENGLISH);
						}
						else
						{
							messageFormat = 2; // General Message format requires passing the params (ordered strings)
							final Class[] getArgumentsParms = new Class[] {};
							final java.lang.reflect.Method getArgumentsMethod = myCodedMsgClass.getMethod("getArguments", getArgumentsParms);
							// the reflection is invoking this method
							message = getParameterMsg((Object[])getArgumentsMethod.invoke(oLogMessage));
            	        }
                    }
					catch(final java.lang.ClassNotFoundException e)
                    {
						// should never get this
                    }
					catch (final Exception e)
					{
						// i.e. a NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException
						// anything caught here is a problem
						e.printStackTrace();
					}
					// Runs also after a reflection failure, using whatever event ID and namespace
					// had been set by then.
					messageFormatInd = messageFormat + SEPARATOR + nameSpace + SEPARATOR + eventID;
				}
				else
				{
					// this is the case of a null message object
					messageFormat = 0;
					message = EMPTY_STRING;
					messageFormatInd = messageFormat + EMPTY_STRING;

					// log the error alerting that - this is extremely unlikely to ever happen
					LogLog.debug("null CodedMsg object was recieved by StandardFormatter");
                    if (displayPath)
                    {
                        message = formatterClassName + SEPARATOR + message;
                    }
				}
			}
			else
			{
				// if the message is an unrecognized format, then an empty message is output
				messageFormat = 0;
				message       = EMPTY_STRING;
				messageFormatInd = messageFormat + EMPTY_STRING;
				LogLog.debug("logMessage was unrecognizable in StandardFormatter");
                if (displayPath)
                {
                    message = formatterClassName + SEPARATOR + message;
                }
			}

			// finally grab the database
			database = logRecordFromLoggingEvent.getDatabaseType();
		}
		else
		{
			// if there is no JDO then the message should be logged regardless
			priority = severity + (8 * facility);
			// Severity keeps its default of 7, so priority is 7 + 8 * facility, which is 15 with
			// the default facility.
			messageFormat = 0;

			Object obj = event.getMessage();
			if ( obj != null ) {
				message = obj.toString();
			} 
			else {
				message = EMPTY_STRING;
			} 
			messageFormatInd = messageFormat + EMPTY_STRING;

			LogLog
					.debug("messageObject was not a LogRecordJDO type in StandardFormatter");
                if (displayPath)
                {
                    message = formatterClassName + SEPARATOR + message;
                }
		}

		// append the exception text onto the message - header fields are already cleaned up
		if ( throwable && throwableStrRep != null ) {
			// ">" closes the message. Each stack line follows on its own line with a "- " prefix,
			// and a fixed end marker closes the trace.
			String appendedMessage = message + ">" ;
			for (int i = 0; i < throwableStrRep.length; i++)
			{ // this iterates through the stack trace and appends it
				appendedMessage += System.getProperty("line.separator") + "- " + throwableStrRep[i];
			}
			
			
			message = appendedMessage + System.getProperty("line.separator") + "=== End of Stack Trace ===";
		}
				

		// convert message to UTF-8		
		try
		{
		    // Round-trips the text through UTF-8, which every JVM must support. Characters that
		    // cannot be encoded come back as replacements; everything else is unchanged.
		    message = new String(message.getBytes("UTF-8"), "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			LogLog.debug("Log Message could not be converted to UTF-8 in StandardFormatter");
		}
		
		// Handle possible outputs from formatter

		if (database == Database.NONE)
		{
			// this string holds all the transmitted data in a syslog style line
			// based on the header defined in RFC 5424, followed by the Jaltatia payload information

			String outputMessage = (new StringBuilder("<").append(priority).append(">").append(humanReadableTimeStamp).append(SEPARATOR)
				.append(hostname).append(SEPARATOR).append(processIdent).append(':')
				.append(SEPARATOR).append(utcOffset).append(SEPARATOR).append(year).append(SEPARATOR).append(millis).append(SEPARATOR)
				.append(logFormat).append(SEPARATOR).append(productType).append(SEPARATOR).append(MARKER)
				.append(SEPARATOR).append(messageFormatInd).append(SEPARATOR).append(message).toString());

			// remember everything get appended so there needs to be a newline
			outputMessage += System.getProperty("line.separator");

			// now return this string to be output to a file
			return outputMessage;
		}
		else
		{
			String outputQuery = EMPTY_STRING;

			// The 2000-character limit applies only to database output and is counted before
			// quotes are doubled.
			if (message.length() > MAX_MESSAGE_LENGTH) {
				message = message.substring(0, (MAX_MESSAGE_LENGTH)); // trim the message to fit it in the database
			}

			// Any other database type falls through to the final return of null.
			if (database == Database.ORACLE)
			{
				// The column list and the value list must stay in the same order. The message
				// fills both message columns. utcOffset, millis and logFormat go in unescaped
				// because they are built here from digits, signs and constants.
				outputQuery = (new StringBuilder("insert into ").append(logTable)
					.append(" (PRIORITY_NUM, FACILITY_NUM, PRIORITY_FACILITY_NUM, LOG_TIMESTAMP_NUM, HOST_NAME, PROCESS_NAME, ")
					.append("UTC_OFFSET_DESC, LOG_YEAR_NUM, LOG_MILLISECOND_TEXT, LOG_FORMAT_DESC, PRODUCT_LOG_TEXT,")
					.append(" MESSAGE_FORMAT_IND, LOCAL_NAME_SPACE_TEXT, EVENT_MESSAGE_CODE, ")
					.append(" LOG_MESSAGE_TEXT, ENGLISH_MESSAGE_TEXT) values(").append(severity).append(",").append(facility).append(",").append(priority)
					.append(", ").append(millisFromEpoch).append(", ").append("'").append(escapeSqlLiteral(hostname)).append("', ").append("'").append(escapeSqlLiteral(processIdent))
					.append("', ").append("'").append(utcOffset).append("', ").append(Integer.parseInt(year)).append(", ").append("'").append(millis)
					.append("', ").append("'").append(logFormat).append("', ").append("'").append(escapeSqlLiteral(productType)).append("', ").append(messageFormat)
					.append(", ").append("'").append(escapeSqlLiteral(nameSpace)).append("', ").append("'").append(escapeSqlLiteral(eventID)).append("', ").append("'").append(escapeSqlLiteral(message))
					.append("', ").append("'").append(escapeSqlLiteral(message)).append("')").toString());

				return outputQuery;
			}

			// Same values in the same order as the Oracle statement, with lower-case column names.
			if (database == Database.POSTGRES)
			{
				outputQuery = (new StringBuilder("insert into ").append(logTable)
					.append(" (priority_num, facility_num, priority_facility_num, log_timestamp_num, host_name, process_name, ")
					.append("utc_offset_desc, log_year_num, log_millisecond_text, log_format_desc, product_log_text,")
					.append(" message_format_ind, local_name_space_text, event_message_code, ")
					.append(" log_message_text, english_message_text ) values(").append(severity).append(",").append(facility).append(", ")
					.append(priority).append(", ").append(millisFromEpoch).append(", ").append("'").append(escapeSqlLiteral(hostname)).append("', ").append("'")
					.append(escapeSqlLiteral(processIdent)).append("', ").append("'").append(utcOffset).append("', ").append(Integer.parseInt(year)).append(", ")
					.append("'").append(millis).append("', ").append("'").append(logFormat).append("', ").append("'").append(escapeSqlLiteral(productType))
					.append("', ").append(messageFormat).append(", ").append("'").append(escapeSqlLiteral(nameSpace)).append("', ").append("'").append(escapeSqlLiteral(eventID))
					.append("', ").append("'").append(escapeSqlLiteral(message)).append("', ").append("'").append(escapeSqlLiteral(message)).append("')").toString());

				return outputQuery;
			}

		}
		// should never get here
		return null;
	}

	public void activateOptions()
	{
		LogLog.debug("FileLayout.activateOptions()");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.log4j.Layout#ignoresThrowable()
	 */
	public boolean ignoresThrowable()
	{
		// Returning false tells log4j that this layout renders the throwable itself, so appenders
		// print no separate stack trace. When the throwable option is off, the trace is left out
		// of the output altogether.
		return false;
	}

	/**
	 * Retrieves just the millisecond values of millisFromEpoch
	 * 
	 * @param millisFromEpoch
	 * @return String containing the millisecond values of millisFromEpoch
	 */
	private String getMillis(final long millisFromEpoch)
	{
		String millis = new Long(millisFromEpoch).toString();
		int pos = millis.length();

		// Keeps the last three digits of the epoch value, so 1436911594123 gives "123". The value
		// must have at least three digits, which the current time always has.
		millis = millis.substring(pos - MAX_MILLIS_LENGTH, pos);

		return millis;
	}

	/**
	 * Returns the current UTC offset of the system default time zone in the form +HH:MM or -HH:MM
	 * 
	 * @param timeZone
	 * @return the offset, or null if timeZone is null
	 */
	private String convertTimeZoneToUtcOffset(final TimeZone timeZone)
	{
		String earlyPart, latePart, gmtStart;

		earlyPart = latePart = gmtStart = EMPTY_STRING;

		if (timeZone == null)
		{
			return null;
		}
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());

		TimeZone defaultTimeZone = SimpleTimeZone.getDefault();
		// Only the system default zone is used here; the argument serves just as a null check. The
		// offset is taken at midnight of today's date, daylight saving included as in effect then.
		// For example -18000000 ms gives "-05:00" and 19800000 ms gives "+05:30".
		int offset = defaultTimeZone.getOffset(GregorianCalendar.AD, calendar.get(GregorianCalendar.YEAR), calendar.get(GregorianCalendar.MONTH),
				calendar.get(GregorianCalendar.DAY_OF_MONTH), calendar.get(GregorianCalendar.DAY_OF_WEEK), 0);

		int totalOffsetInSeconds = offset / 1000;
		if (totalOffsetInSeconds < 0)
		{
			gmtStart = "-";
			totalOffsetInSeconds *= -1;
		}
		else
		{
			gmtStart = "+";
		}

		int hours = totalOffsetInSeconds / 3600;
		earlyPart = new Integer(hours).toString();

		int remainingSeconds = totalOffsetInSeconds - (hours * 3600);
		int minutes = remainingSeconds / 60;
		latePart = new Integer(minutes).toString();

		// Pads hours and minutes to two digits so the offset always has the form +HH:MM.
		if (hours < 10)
		{
			earlyPart = "0" + earlyPart;
		}

		if (minutes < 10)
		{
			latePart = "0" + latePart;
		}

		return gmtStart + earlyPart + ":" + latePart;
	}

	/**
	 * @param inputString
	 * @return null or String
	 */
	private String removeWhiteSpace(final String inputString)
	{
		if (inputString == null)
		{
			return null;
		}
		// Only the space character is replaced; tabs and other whitespace stay as they are.
		return inputString.replace(' ', '_');
	}

	/**
	 * @param inputString
	 * @return null or String
	 */
	private String truncateAtNonAlphaCharacter(final String inputString)
	{
		if (inputString == null)
		{
			return null;
		}
		int ii = 0;
		char tmpchar;

		for (ii = 0; ii < inputString.length(); ii++)
		{
			tmpchar = inputString.charAt(ii);
			// Only ASCII letters and digits continue the scan; any other character, including a
			// non-ASCII letter, ends the kept part.
			if ((tmpchar < 'a' || tmpchar > 'z') && (tmpchar < 'A' || tmpchar > 'Z') && (tmpchar < '0' || tmpchar > '9'))
			{
				break;
			}
		}
		// the inputString has been processed. Return only the alphanumeric part.
		return inputString.substring(0, ii);
	}

	/**
	 * Makes sure hostname is neither null nor empty
	 * 
	 * @param hostname
	 * @return boolean true if hostname is not null and not empty otherwise return false
	 */
	private boolean validateHostname(final String hostname)
	{
		if (hostname == null)
		{
			return false;
		}
		else if (hostname.length() == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * Makes sure processName is neither null nor empty
	 * 
	 * @param processName
	 * @return true if processName is not null and not empty, false otherwise
	 */
	private boolean validateProcessName(final String processName)
	{
		if (processName == null)
		{
			return false;
		}
		else if (processName.length() == 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * makes sure processID is neither null nor empty
	 * 
	 * @param processID
	 * @return true if processID is not null and not empty, false otherwise
	 */
	private boolean validateProcessID(final String processID)
	{
		if (processID == null)
		{
			return false;
		}
		else if (processID.length() == 0)
		{
			return false;
		}
		return true;
	}

	/***************************************************************************
	 * This method is called by the format method to validate and replace the Log
	 * Product Type in the outputed log. It uses the classname as the product name
	 * if a valid Log Product Type is not specified.<p>
	 * Spaces in the Log Product Type are replaced with underscores. The Log Product
	 * Type must contain a dot character, and the section to the right of the last dot
	 * may only contain alphanumeric characters and '-'.<br>If the Log Product Type
	 * starts with a dot, the prefix "com.jaltatia" is prepended.<br>If any of these
	 * conditions fail, the classname is returned unchanged.
	 * 
	 * @param logProductType is the name of the Product Type to be output
	 * @param className is the name of the class context of the object being logged
	 * @return the new LogProductType to be used 
	 **************************************************************************/
	private String updateLogProductType(final String logProductType, final String className) {
		boolean validProductType = true;
		String newLogProductType = removeWhiteSpace(logProductType);

		if ((newLogProductType == null) || (newLogProductType.length() == 0))
		{
			//return the class name as the log product that is beign logged
			validProductType = false;
		}
		else if (newLogProductType.indexOf(".") == -1 )
		{
			//return the class name as the log product that is beign logged
			validProductType = false;
		}
		else 
		{
			// Only the part after the last dot is checked, so a name ending in a dot, such as
			// "com.x.", passes with an empty tail.
			for (int iIndex = newLogProductType.lastIndexOf('.') + 1; iIndex < newLogProductType.length() && validProductType; iIndex++)
			{
				final char tmpChar = newLogProductType.charAt(iIndex);
				if ((tmpChar < 'a' || tmpChar > 'z') && (tmpChar < 'A' || tmpChar > 'Z') && (tmpChar < '0' || tmpChar > '9') && (tmpChar != '-'))
				{
					validProductType = false;
				}
			}
			if (validProductType) {
				if (newLogProductType.charAt(0) == '.')
				{
					// For example, ".tools" becomes "com.jaltatia.tools".
					newLogProductType = "com.jaltatia" + newLogProductType;
				}

			}
		}
		if (!validProductType )
		{
			// Any failed check falls back to the logging class name, unchanged.
			newLogProductType = className;			
		}
			
		return newLogProductType;
	}

	// doubles single quotes so the value can be embedded in an SQL string literal
	private String escapeSqlLiteral(final String value)
	{
		if (value == null)
		{
			return null;
		}
		// Doubling each single quote keeps the value inside one quoted SQL literal, so "O'Neil"
		// becomes "O''Neil".
		return value.replace("'", "''");
	}

	// used for retrieving the stack traces from an exception
	public static String getExceptionString(final Throwable exp)
	{
		final StringWriter errorString = new StringWriter();

		exp.printStackTrace(new PrintWriter(errorString));

		return errorString.toString();
	}

	/**
	 * The throwable flag is used to determine if the throwable part of the logging request is turned on.
	 * By default, it is turned off, so the throwable part is not printed.
	 * Setting to 'true' causes the throwable part to be printed. Anything else (false or anything besides true) will cause the 
	 * throwable part to be ignored.
	 * 
	 * @param throwable
	 *            - true if the throwable part should be printed.
	 */
	public void setThrowable(final boolean throwable)
	{
		this.throwable = throwable;
	}

	/**
	 * Returns if the throwable flag option has been set or not.
	 * 
	 * @return true if the throwable part is printed.
	 */
	public boolean getThrowable()
	{
		return throwable;
	}

	/**
	 * Sets the option to print out the localized (decoded) message for each coded logging request,
	 * instead of the parameter message.
	 * @param localize
	 *            - true if the user wants to have localized messages printed.
	 *            false if the user wants the parameter message printed.
	 */
	public void setLocalizedMessage(final boolean localize)
	{
		this.localize = localize;
	}

	/**
	 * @return boolean representing whether or nor localized messages are going to be printed or not
	 */
	public boolean getLocalizedMessage()
	{
		return localize;
	}

	/**
	 * Sets the overwrite syslog severity option
	 */
	public void setOverwriteSyslogSeverity(final boolean control)
	{
		overwriteSyslogSeverity = control;
	}

	/**
	 * @return boolean representing the overwrite syslog severity option
	 */
	public boolean getOverwriteSyslogSeverity()
	{
		return overwriteSyslogSeverity;
	}

    /**
	 * Sets the fully qualified name of a LogRecordJDO class that is instantiated for each logging request.
	 * 
	 * @param jdoOverwrite
	 */
	public void setJdoOverwrite(final String jdoOverwrite)
	{
		this.jdoOverwrite = jdoOverwrite;
	}

	/**
	 * @return string representing the stored JDO overwrite class name.
	 */
	public String getJdoOverwrite()
	{
		return jdoOverwrite;
	}

	/**
	 * Sets the facility to the specified value. Valid range is 0-23 according to rfc 5424.
	 * If the value is an invalid range, the default value is used. No errors are logged.
	 * 
	 * @param facility
	 *            - syslog facility of the output
	 */
	public void setFacility(final int facility)
	{
		int tmpFacility = facility;

		// if the facility is greater than the max, or smaller than the min, it is out of range so just use the default
		if (tmpFacility > MAX_FACILITY || tmpFacility < MIN_FACILITY)
		{
			tmpFacility = FACILITY_DEFAULT;
		}

		this.facility = tmpFacility;
	}

	/**
	 * @return integer representing the stored integer facility.
	 */
	public int getFacility()
	{
		return facility;
	}

    /**
     * Use this as the top level switch for displaying the class path in the output
     * 
     * @param value
     *            - true to prefix plain messages with the logging class name
     */
    public void setDisplayPathOnDebug(final boolean value)
    {
        displayPath = value;
    }

    /**
     * get the display path switch
     * 
     * @return true if plain messages are prefixed with the logging class name
     */
    public boolean getDisplayPathOnDebug()
    {
        return displayPath;
    }


	/**
	 * @param parameters
	 *            - uncoded Parameter Object Array
	 * @return String
	 */
	public String getParameterMsg(final Object[] parameters)
	{
		return ParameterCoder.decodeParameters(parameters);
	}
}
