package com.jaltatia.common.logging.client;

import java.util.Properties;

import org.apache.log4j.helpers.LogLog;

/**
 * This class encapsulates the default properties that will be created if none are found.
 *
 */
public class DefaultLoggingProperties extends Properties
	{
	private static final long serialVersionUID = 1L;
	/**
	 * Read once per instance; later changes to the variable are not seen.
	 */
	private String commonLogDirectory = System.getenv("JALTATIA_LOG");
	
	/**
	 * To override or set the rootLoggerKey:
	 * this.rootLoggerKey = {insert string};
	 */
	protected String rootLoggerKey       ="log4j.rootLogger";
	
	/**
	 * To override or set the rootLoggerValue:
	 * this.rootLoggerValue = {insert string};
	 */
	protected String rootLoggerValue     ="DEBUG, file";
	
	/**
	 * To override or set the fileKey:
	 * this.fileKey = {insert string};
	 */
	protected String fileKey             ="log4j.appender.file";
	
	/**
	 * To override or set the fileValue:
	 * this.fileValue = {insert string};
	 */
	protected String fileValue           ="org.apache.log4j.RollingFileAppender";
	
	/**
	 * To override or set the fileLocationKey:
	 * this.fileLocationKey = {insert string};
	 */
	protected String fileLocationKey     ="log4j.appender.file.File";
	
	/**
	 * To override or set the fileLocationValue:
	 * this.fileLocationValue = {insert string};
	 */
	protected String fileLocationValue   ="mgmt"
		+ System.getProperty("file.separator")+"logs"
		+ System.getProperty("file.separator")+"default.debug.log";
	
	/**
	 * To override or set the fileAppendKey:
	 * this.fileAppendKey = {insert string};
	 */
	protected String fileAppendKey       = "log4j.appender.file.Append";
	
	/**
	 * To override or set the fileAppendValue:
	 * this.fileAppendValue = {insert string};
	 */
	protected String fileAppendValue     = "true";
	
	/**
	 * To override or set the fileLayoutKey:
	 * this.fileLayoutKey = {insert string};
	 */
	protected String fileLayoutKey       = "log4j.appender.file.layout";
	
	/**
	 * To override or set the fileLayoutValue:
	 * this.fileLayoutValue = {insert string};
	 */
	protected String fileLayoutValue     = "com.jaltatia.common.logging.client.CommonLoggingLayout";
	
	
	/**
	 * Builds a new properties object from the default log configuration that is hard coded into this class.
	 * @return The default properties object for the entire system.
	 */
	public Properties getDefaultLoggingProperties()
		{
		// A new object on each call, so callers can change the result without affecting later
		// calls; this instance itself is never filled.
		final Properties defaultProps = new Properties();
		defaultProps.clear();
		// With JALTATIA_LOG=/var/app on Unix the file is /var/app/mgmt/logs/default.debug.log;
		// without it the path is relative to the working directory.
		String fileLocation = fileLocationValue;
		if (commonLogDirectory!=null)
			fileLocation   = commonLogDirectory
			+ System.getProperty("file.separator") + fileLocation;
		LogLog.debug("Default log location->" + fileLocation);
		
		// The appender name "file" in rootLoggerValue must match the suffix of fileKey and the
		// prefix of the other keys, or log4j finds no appender.
		defaultProps.setProperty(rootLoggerKey, rootLoggerValue);
		defaultProps.setProperty(fileKey, fileValue);
		defaultProps.setProperty(fileLocationKey, fileLocation);
		defaultProps.setProperty(fileAppendKey, fileAppendValue);
		defaultProps.setProperty(fileLayoutKey, fileLayoutValue);
		return defaultProps;
		}

	}
