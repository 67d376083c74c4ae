/*
 * Holds the attributes of one log record and normalises what the setters receive: null or empty
 * values become placeholders or null, and a missing hostname is looked up from the local host once
 * and then cached in a static field that all instances share. The constructors go through the
 * setters, so the same defaulting applies to them. clone bypasses the setters and copies each
 * field as it stands.
 */
package com.jaltatia.common.logging.helper;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.TimeZone;

/***
 * <b>Title:</b> 		LogRecordJDO
 * <br>
 * <b>Description:</b> 	Data transfer object holding the attributes of a log record.
 * </br>
 */
public class LogRecordJDO {


	//  Supported database types...
	public enum Database {NONE, ORACLE, POSTGRES}
	
	/**
	 * Filled by setHostname after the first successful local host lookup, so later records reuse
	 * that name instead of repeating the lookup.
	 */
	public static String inetHost = null; 

	private Database databaseType = Database.NONE;
	private int severity = 7;
	private String hostname = "noHostname";
	private String processName = "NoProcessName";
	private String processId = null;
	private String logProductType = "noProdType";
	private Object logMessage= "";
	private TimeZone timeZone = null;

	/***
	 * Creates a new instance of LogRecordJDO.
	 */
	public LogRecordJDO(){
		super();
		// Passing null makes the no-argument constructor resolve the real host name rather than
		// keep the field's initial placeholder.
		setHostname(null);
	}

	/***
	 * LogRecordJDO is a data transfer object. This constructor is used to instantiate one by passing all the 
	 * attributes as parameters.
	 * @param hostname
	 * @param processName
	 * @param processId
	 * @param logProductType
	 * @param timeZone
	 * @param logMessage
	 */
	public LogRecordJDO(String hostname, String processName, String processId, String logProductType, TimeZone timeZone, Object logMessage){
		super();
		// Each setter applies its own defaulting, so for example an empty processId ends up stored
		// as null.
		setHostname(hostname);
		setProcessName(processName);
		setProcessId(processId);
		setLogProductType(logProductType);
		setTimeZone(timeZone);
		setLogMessage(logMessage);
	}


	public int getSeverity() {
		return severity;
	}


	public void setSeverity(int severity) {
		this.severity = severity;
	}
	
	
	public Database getDatabaseType() {
		return this.databaseType;
	}

	
	public void setDatabaseType(Database aDatabaseType) {
		// Null maps to NONE, so getDatabaseType never returns null.
		if (aDatabaseType == null)
			aDatabaseType = Database.NONE;

		this.databaseType = aDatabaseType;
	}

	
	public String getHostname() {
		return hostname;
	}

	
	public void setHostname(String hostname) {
		// For a null or empty name, the cached host is used if there is one; otherwise a lookup
		// runs. On UnknownHostException "NoHostname" is stored and nothing is cached, so the next
		// call tries the lookup again.
		if (hostname == null || hostname.length() <= 0){
			if(inetHost != null){
				this.hostname = inetHost;
			}
			else{
				try{
					this.hostname = InetAddress.getLocalHost().getHostName();
					inetHost = this.hostname;
				} 
				catch (UnknownHostException e){
					this.hostname = "NoHostname";
				}
			}
		}
		else{
			this.hostname = hostname;
		}	
	}

	
	public String getProcessId() {
		return processId;
	}

	
	public void setProcessId(String processId) {
		// Unlike the other string fields, an empty process id is normalised to null rather than to
		// a placeholder.
		if (processId == null || processId.length() <= 0){
			this.processId = null;
		}	
		else{
			this.processId = processId;
		}	
	}

	
	public String getLogProductType() {
		return logProductType;
	}

	
	public void setLogProductType(String logProductType) {
		if (logProductType == null || logProductType.length() <= 0){
			this.logProductType = "noProdType";
		}	
		else{
			this.logProductType = logProductType;
		}	
	}

	
	public Object getLogMessage() {
		return logMessage;
	}

	
	public void setLogMessage(Object logMessage) {
		this.logMessage = logMessage;
	}

	
	public String getProcessName() {
		return processName;
	}

	
	public void setProcessName(String processName) {
		// Only null is replaced here; an empty string is kept as given, unlike setLogProductType.
		if (processName == null){
			processName = "NoProcessName";
		}	
		
		this.processName = processName;
	}

	
	public TimeZone getTimeZone() {
		return timeZone;
	}

	
	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	
	public String toString(){
		return this.logMessage.toString();
	}

	
	public LogRecordJDO clone(){
		// The no-argument constructor first runs setHostname(null), which may trigger a host
		// lookup. The fields are then assigned directly so the source values are copied without
		// setter normalisation; logMessage and timeZone refer to the same objects as the source.
		LogRecordJDO logRecord = new LogRecordJDO();
		logRecord.databaseType = this.databaseType;
		logRecord.severity = this.severity;
		logRecord.hostname = this.hostname;
		logRecord.processName = this.processName;
		logRecord.processId = this.processId;
		logRecord.logProductType = this.logProductType;
		logRecord.logMessage = this.logMessage;
		logRecord.timeZone = this.timeZone;
		
		return logRecord;
	}

}
