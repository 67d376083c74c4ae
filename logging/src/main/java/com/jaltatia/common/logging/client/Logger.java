package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.EventCode;
import com.jaltatia.common.logging.helper.EventMsg;
import com.jaltatia.common.logging.helper.LogRecordJDO;

import java.rmi.server.UID;
import java.util.Enumeration;
import java.util.TimeZone;

import org.apache.log4j.Appender;
import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.helpers.OnlyOnceErrorHandler;
import org.apache.log4j.spi.ErrorHandler;

/**
 * Logger class is a wrapper for Log4j Logger
 * class. 
 * Logger wraps Log4j <code>Logger.log()</code>
 * message object with <code>LogRecordJDO(Java
 * data object)</code>. This <code>LogRecordJDO</code> wraps 
 * enterprise specific information around the actual 
 * log message.
 * 
 * This Logger class exports Log4j Logger's API.
 * 
 */
public class Logger {

    /**
     * Passed to log4j as the caller boundary, so location information points at the code calling
     * this wrapper rather than at this class.
     */
    static String FQCN = Logger.class.getName();

    /**
     * Log4j Logger
     */
    protected org.apache.log4j.Logger log4jLogger;
    
    /**
     * CommonLogManager uses logJDO 
     * key to get corresponding LogRecordJDO instance from map.
     * Logger instance belongs to LogRecordJDO instance.
     */
    private String logJDO = null;

    /**
     * Log4j Logger api
     * public static Logger getLogger(String name)
     * 
     * Logger instance is obtained using CommonLogManager
     * This is mapped to log4j Logger.getLogger
     * 
     * @param name Logger name
     * @return Logger object
     */
    public static Logger getLogger(String name) {
        return CommonLogManager.getLogger(name);
    }

    /**
     * Log4j Logger api
     * public static Logger getLogger(Class clazz)
     * 
     * Logger instance is obtained using CommonLogManager
     * This is mapped to log4j Logger.getLogger
     * 
     * @param clazz Logger name derived from class name
     * @return Logger object
     */
    public static Logger getLogger(Class<?> clazz) {
        // The class name is the key, so a class and its name string return the same Logger.
        return CommonLogManager.getLogger(clazz.getName());
    }

    /**
     * Log4j Logger api
     * public static Logger getLogger(String name)
     * 
     * Logger instance is obtained using CommonLogManager
     * This is mapped to log4j Logger.getLogger
     * 
     * @param name Logger name
     * @param uid unique identifier
     * @return Logger object
     */
    public static Logger getLogger(String name, UID uid) {
        return CommonLogManager.getLogger(name, uid);
    }

    /**
     * Log4j Logger api
     * public static Logger getLogger(Class clazz)
     * 
     * Logger instance is obtained using CommonLogManager
     * This is mapped to log4j Logger.getLogger
     * 
     * @param clazz Logger name derived from class name
     * @param uid unique identifier
     * @return Logger object
     */
    public static Logger getLogger(Class<?> clazz, UID uid) {
        // The log4j logger is named by the class, but the record is keyed by the UID.
        return CommonLogManager.getLogger(clazz.getName(), uid);
    }

    /**
     * Log4j Logger api
     * public static Logger getRootLogger()
     * 
     * Logger instance is obtained using CommonLogManager
     * This is mapped to log4j Logger.getRootLogger
     * 
     * @return root Logger object
     */
    public static Logger getRootLogger() {
        // One shared root Logger whose record key is rootLogger.
        return CommonLogManager.getRootLogger();
    }

    /**
     * Constructor using a name
     * @param name The name of the logger
     */
    protected Logger(String name) {
        // creates an Apache Log4J org.apache.log4j.Logger instance
        // using the name of the logger
        this.log4jLogger = org.apache.log4j.Logger.getLogger(name);
        // Runs for every new Logger. With no appender anywhere up the hierarchy, it loads the
        // default properties into log4j.
        setErrorHandler();
    }

    /**
     * Constructor
     */
    protected Logger() {
        // creates root default Apache Log4J org.apache.log4j.Logger instance
        this.log4jLogger = org.apache.log4j.Logger.getRootLogger();
        setErrorHandler();
    }

    /**
     * Gets the log record LogRecord (java data object)
     * which wraps log message
     * @return the log record LogRecordJDO
     */
    protected LogRecordJDO getLogRecordJDO() {
        // Returns the calling thread's copy of this logger's record, creating an empty master if
        // none exists.
        return CommonLogManager.getLogRecordJDO(this.logJDO);
    }

    /**
     * Sets the log record LogRecord (entity data bean)
     * @param hostname hostname
     * @param processId processId
     * @param processName processName
     * @param logProductType log product type log product name
     */
    protected void initializeJDO(String hostname, String processId,
            String processName, String logProductType) {

        // Loggers made by CommonLogManager already have a key. Otherwise the log4j logger name is
        // used.
        if (logJDO == null)
            logJDO = log4jLogger.getName(); // return logger name

        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(logJDO);

        logRecordJDO.setHostname(hostname);
        logRecordJDO.setProcessId(processId);
        logRecordJDO.setProcessName(processName);
        logRecordJDO.setLogProductType(logProductType);

        // The edited thread copy becomes the master and all threads' cached copies are dropped, so
        // every thread sees these values.
        CommonLogManager.updateLogRecordJDO(logJDO, logRecordJDO);
    }

    /**
     * Key used to look up this logger's record.
     */
    protected void setJDO(String logJDO) {
        this.logJDO = logJDO;
    }

    /**
     * True if this category or any ancestor has at least one appender. Additivity is not
     * considered.
     */
    protected boolean hasAppender(Category category) {
        boolean appenderFound = false;

        Enumeration enumeration = category.getAllAppenders();
        if (enumeration.hasMoreElements()) {
            appenderFound = true;
        } else {
            if (category.getParent() != null) {
                appenderFound=hasAppender(category.getParent());
            }
        }
        return appenderFound;
    }

    /**
     * Replaces the default OnlyOnceErrorHandler of every appender of the category and
     * of its ancestors with a fall back error handler.
     *
     */
    protected void setFallBackErrorHandler(Category category) {
        // Only appenders still using log4j's default OnlyOnceErrorHandler get a new handler. An
        // appender shared with another logger keeps the handler, and the logger list, of the first
        // Logger that reached it.
        Enumeration enumeration = category.getAllAppenders();

        while (enumeration.hasMoreElements()) {
            Appender appender = (Appender) enumeration.nextElement();
            ErrorHandler errHandler = appender.getErrorHandler();
            if (errHandler instanceof OnlyOnceErrorHandler) {
                FallbackErrorHandler newErrorHandler = new FallbackErrorHandler();
                newErrorHandler.setAppender(appender);
                // The handler is given this Logger's log4j logger, not the category that holds the
                // appender. On fallback the backup is added to this logger.
                newErrorHandler.setLogger(this.log4jLogger);
                appender.setErrorHandler(newErrorHandler);
            }
        }
        if (category.getParent() != null) {
            setFallBackErrorHandler(category.getParent());
        }
    }

    /**
     * Installs fallback handlers only when appenders already exist. After loading default
     * properties, none are installed for this logger.
     */
    protected void setErrorHandler() {
        //Check whether appender is attached to the log4j logger.
        //If no appender is found, the default properties are loaded.
        if (!hasAppender(this.log4jLogger)) {
            LogLog.debug("The log4j appender not found load default properties ");
            DefaultLoggingProperties loggingProperties = new DefaultLoggingProperties();
            PropertyConfigurator.configure(loggingProperties.getDefaultLoggingProperties());
        } else {
            setFallBackErrorHandler(this.log4jLogger);
        }
    }

    /**
     * Log4j Logger api
     * public void setLevel(Level level) 
     * @param level Set the priority of this Category.
     */
    public void setLevel(Level level) {
        this.log4jLogger.setLevel(level);
    }

    /**
     * Log4j Logger api
     * public Enumeration getAllAppenders()
     *
     * @return Enumeration
     */
    public Enumeration getAllAppenders() {
        return this.log4jLogger.getAllAppenders();
    }

    /**
     * Log4j Logger api
     * public void addAppender(Appender appender)
     * 
     * @param appender An appender to add to this category.
     */
    public void addAppender(Appender appender) {
        this.log4jLogger.addAppender(appender);
    }

    /**
     * Log4j Logger api
     * public void removeAppender(Appender appender)
     *
     * @param appender An appender to remove from this category.
     */
    public void removeAppender(Appender appender) {
        this.log4jLogger.removeAppender(appender);
    }  

    /**
     * Log4j Logger api
     * public Appender getAppender(String name)
     *
     * @param name Get the appender by name.
     * @return Appender
     */
    public Appender getAppender(String name) {
        return this.log4jLogger.getAppender(name);
    }  

    /**
     * Log4j Logger api
     * public void setAdditivity(boolean flag)
     *
     * @param flag If true, output appended to a category's parent's appenders.
     */
    public void setAdditivity(boolean flag) {
        this.log4jLogger.setAdditivity(flag);
    }


    /**
     * Log4j Logger api
     * public void error(Object message)
     *
     * @param message message
     */
    public void error(Object message) {
        error(message,null);
    }  

    /**
     * Log4j Logger api
     * public void error(Object message, Throwable t)
     *
     * @param message message object
     * @param t throwable exception object
     */
    public void error(Object message, Throwable t) {
        // Every level method goes through log, so each call also runs the configuration check.
        log(message,t, Level.ERROR);
    }  

    /**
     * Log4j Logger api
     * public void fatal(Object message)
     *
     * @param message message object
     */
    public void fatal(Object message) {
        fatal(message,null);
    }  

    /**
     * Log4j Logger api
     * public void fatal(Object message, Throwable t)
     *
     * @param message message
     * @param t throwable exception object
     */
    public void fatal(Object message, Throwable t) {
        log(message,t, Level.FATAL);
    }  

    /**
     * Log4j Logger api
     * public void fine(Object message)
     *
     * @param message message
     */
    public void fine(Object message) {
        fine(message,null);
    }  

    /**
     * Log4j Logger api
     * public void fine(Object message, Throwable t)
     *
     * @param message message object
     * @param t throwable exception object
     */
    public void fine(Object message, Throwable t) {
        // FINE uses DEBUG's level value, so DEBUG-enabled loggers and thresholds include it.
        log(message,t, LogLevel.FINE);
    }  

    /**
     * Log4j Logger api
     * public void finer(Object message)
     *
     * @param message message
     */
    public void finer(Object message) {
        finer(message,null);
    }  

    /**
     * Log4j Logger api
     * public void finer(Object message, Throwable t)
     *
     * @param message message object
     * @param t throwable exception object
     */
    public void finer(Object message, Throwable t) {
        log(message,t, LogLevel.FINER);
    }  

    /**
     * Log4j Logger api
     * public void finest(Object message)
     *
     * @param message message
     */
    public void finest(Object message) {
        finest(message,null);
    }  

    /**
     * Log4j Logger api
     * public void finest(Object message, Throwable t) 
     *
     * @param message message object
     * @param t throwable exception object
     */
    public void finest(Object message, Throwable t) {
        log(message,t, LogLevel.FINEST);
    }  

    /**
     * Log4j Logger api
     * public void info(Object message)
     *
     * @param message message
     */
    public void info(Object message) {
        info(message,null);
    }  

    /**
     * Log4j Logger api
     * public void info(Object message, Throwable t)
     *
     * @param message message object
     * @param t throwable exception object
     */
    public void info(Object message, Throwable t) {
        log(message,t, Level.INFO);
    }  

    /**
     * Log4j Logger api
     * public void warn(Object message)
     *
     * @param message message object
     */
    public void warn(Object message) {
        warn(message,null);
    }  

    /**
     * Log4j Logger api
     * public void warn(Object message, Throwable t)
     *
     * @param message message
     * @param t throwable exception object
     */
    public void warn(Object message, Throwable t) {
        log(message,t, Level.WARN);
    }  

    /**
     * Log4j Logger api
     * public boolean isEnabledFor(Priority priority)
     *
     * @param priority Log4j <code>Priority</code> object to check
     * @return <code>true</code> if logging is enabled to log4j <code>Priority</code>, <code>false</code> otherwise
     */
    public boolean isEnabledFor(Priority priority) {
        return this.log4jLogger.isEnabledFor(priority);
    }

    /**
     * Log4j Logger api
     * public boolean isFineEnabled()
     *
     * @return <code>true</code> if logging is enabled for <code>LogLevel.FINE</code>, <code>false</code> otherwise
     */
    public boolean isFineEnabled() {
        // Same result as a DEBUG check, because FINE shares DEBUG's level value.
        return this.log4jLogger.isEnabledFor(LogLevel.FINE);
    }

    /**
     * Log4j Logger api
     * public boolean isFinerEnabled()
     *
     * @return <code>true</code> if logging is enabled for <code>LogLevel.FINER</code>, <code>false</code> otherwise
     */
    public boolean isFinerEnabled() {
        return this.log4jLogger.isEnabledFor(LogLevel.FINER);
    }
    
    /**
     * Log4j Logger api
     * public boolean isFinestEnabled()
     *
     * @return <code>true</code> if logging is enabled for <code>LogLevel.FINEST</code>, <code>false</code> otherwise
     */
    public boolean isFinestEnabled() {
        return this.log4jLogger.isEnabledFor(LogLevel.FINEST);
    }

    /**
     * Log4j Logger api
     * public boolean isInfoEnabled()
     *
     * @return <code>true</code> if logging is enabled for <code>Level.INFO</code>, <code>false</code> otherwise
     */
    public boolean isInfoEnabled() {
        return this.log4jLogger.isEnabledFor(Level.INFO);
    }

    /**
     * Log Message using a predefined message identifier ({@link com.jaltatia.common.logging.helper.EventCode}).
     * A predefined message identifier includes details like
     *     - brief description, 
     *     - explanation of the problem, 
     *     - recommended action
     * 
     * @param logEventCode - message identifier @see {@link com.jaltatia.common.logging.helper.EventCode}
     * @param params - parameters as per message identifier pattern
     */
    public void logEvent(EventCode logEventCode, Object... params) {
        // The event code decides the level, not the caller.
        EventMsg eventMsg = new EventMsg(logEventCode, params);
        log(eventMsg, null, logEventCode.getLogLevel());
    }

    /**
     * Log Message using a predefined message identifier ({@link com.jaltatia.common.logging.helper.EventCode}).
     * A predefined message identifier includes details like
     *     - brief description, 
     *     - explanation of the problem, 
     *     - recommended action
     * 
     * @param logEventCode - message identifier @see {@link com.jaltatia.common.logging.helper.EventCode}
     * @param throwable - throwable exception object
     * @param params - parameters as per message identifier pattern
     */
    public void logEvent(EventCode logEventCode, Throwable throwable, Object... params) {
        EventMsg eventMsg = new EventMsg(logEventCode, params); 
        log(eventMsg, throwable, logEventCode.getLogLevel());
    }

    /**
     * This log contructs LogRecordJDO object and logs message to all 
     * LOG appender attached to the log4j logger 
     * 
     * @param message Log message can be any object
     * @param t Throwable
     * @param p Log Priority
     */
    protected void log(Object message, Throwable t, Priority p) {
        // The configuration is checked on every call, before log4j's level test, so disabled
        // levels pay for it too. A LogRecordJDO message is used as given and its severity is
        // overwritten; no copy is made.
        LogRecordJDO logRecordJDO;
        // FINE, FINER and FINEST all map to syslog severity 7.
        int SysLogSeverity = p.getSyslogEquivalent();
        
        //First check is any configuration change needs to be applied 
        CommonLogManager.checkConfig();
        
        //Check whether the message object is LogRecordJDO and set the severity
        //as per log4j severity
        if (message instanceof LogRecordJDO) {
        	((LogRecordJDO)message).setSeverity(SysLogSeverity);
            //Call log4j logger
            this.log4jLogger.log(FQCN,p,message,t);
        }else{ //If user just a log message then construct the LogRecordJDO
                // Any other message fills this thread's copy, which keeps the last message and
                // severity after the call.
                logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
                logRecordJDO.setLogMessage(message);
                // The clone sent to log4j keeps a buffered event from changing when this thread
                // logs again.
                logRecordJDO.setSeverity(SysLogSeverity);
                //Call log4j logger
                this.log4jLogger.log(FQCN,p,logRecordJDO.clone(),t);
        }
    }

    /**
     * Sets the hostname  of this <code>LogRecordJDO</code> object
     * @param hostname hostname String
     */
    public void setHostname(String hostname){
        // Applies to all threads: the master is replaced and every thread's copy is cloned again
        // on next use.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setHostname(hostname);
        CommonLogManager.updateLogRecordJDO(this.logJDO, logRecordJDO);
    }

    /**
     * Sets the instance hostname of this <code>LogRecordJDO</code> object
     * @param hostname hostname String
     */
    public void setInstanceHostname(String hostname){
        // Applies to this thread only. It is lost when any thread next updates or initializes a
        // master record.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setHostname(hostname);
        CommonLogManager.updateInstanceLogRecordJDO(this.logJDO, logRecordJDO);
    }

    /**
     * Gets the hostname of this  <code>LogRecordJDO</code> object
     * @return <code>String</code> 
     */
    public String getHostname(){
       // Reads this thread's copy, so it reflects an instance value set in this thread.
       return CommonLogManager.getLogRecordJDO(this.logJDO).getHostname();
    }

    /**
     * Gets the instance hostname of this  <code>LogRecordJDO</code> object
     * @return <code>String</code> 
     */
    public String getInstanceHostname(){
       // Same read as getHostname; instance values live in the same thread copy.
       return CommonLogManager.getLogRecordJDO(this.logJDO).getHostname();
    }



    /**
     * Sets the process ID  of this <code>LogRecordJDO</code> object
     * @param processID An instance processID String
     */
    public void setProcessId(String processID){
        // Applies to all threads, like setHostname.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setProcessId(processID);
        CommonLogManager.updateLogRecordJDO(this.logJDO, logRecordJDO);
    }
    
    /**
     * Gets the process ID   of this  <code>LogRecordJDO</code> object
     * @return <code>String</code> The process ID of this LogRecordJDO
     */
    public String getProcessId(){
       return CommonLogManager.getLogRecordJDO(this.logJDO).getProcessId();
    }
    
    /**
     * Sets the process ID  of this <code>LogRecordJDO</code> object
     * @param processID An instance processID string
     */
    public void setInstanceProcessId(String processID){
        // This thread only, like setInstanceHostname.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setProcessId(processID);
        CommonLogManager.updateInstanceLogRecordJDO(this.logJDO, logRecordJDO);
    }
    
    /**
     * Gets the instance process ID   of this  <code>LogRecordJDO</code> object
     * @return <code>String</code> The process ID of this LogRecordJDO
     */
    public String getInstanceProcessId(){
       return CommonLogManager.getLogRecordJDO(this.logJDO).getProcessId();
    }

    /**
     * Sets the process name  of this <code>LogRecordJDO</code> object
     * @param processName A The String value of process name
     */
    public void setProcessName(String processName){
        // Applies to all threads, like setHostname.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setProcessName(processName);
        CommonLogManager.updateLogRecordJDO(this.logJDO, logRecordJDO);
    }

    /**
     * Gets the process Name   of this  <code>LogRecordJDO</code> object
     * @return <code>String</code> The processName of this LogRecordJDO
     */
    public String getProcessName(){
       return CommonLogManager.getLogRecordJDO(this.logJDO).getProcessName();
    }  
    
    
    /**
     * Sets the instance process name  of this <code>LogRecordJDO</code> object
     * @param processName A The String value of process name
     */
    public void setInstanceProcessName(String processName){
        // This thread only, like setInstanceHostname.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setProcessName(processName);
        CommonLogManager.updateInstanceLogRecordJDO(this.logJDO, logRecordJDO);
    }

    /**
     * Gets the instance process Name   of this  <code>LogRecordJDO</code> object
     * @return <code>String</code> The processName of this LogRecordJDO
     */
    public String getInstanceProcessName(){
       return CommonLogManager.getLogRecordJDO(this.logJDO).getProcessName();
    }  


    /**
     * Sets the process log product type  of this <code>LogRecordJDO</code> object
     * @param logProductType Process log product type
     */
    public void setLogProductType(String logProductType){
        // Applies to all threads, like setHostname.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setLogProductType(logProductType);
        CommonLogManager.updateLogRecordJDO(this.logJDO, logRecordJDO);
    }

    /**
     * Gets the process log product type   of this  <code>LogRecordJDO</code> object
     * @return <code>String</code> The process log product type of this LogRecordJDO
     */
    public String getLogProductType(){
       return CommonLogManager.getLogRecordJDO(this.logJDO).getLogProductType();
    }  

    /**
     * Sets the instance process log product type  of this <code>LogRecordJDO</code> object
     * @param logProductType Process log product type
     */
    public void setInstanceLogProductType(String logProductType){
        // This thread only, like setInstanceHostname.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setLogProductType(logProductType);
        CommonLogManager.updateInstanceLogRecordJDO(this.logJDO, logRecordJDO);
    }

    /**
     * Gets the instance process log product type   of this  <code>LogRecordJDO</code> object
     * @return <code>String</code> The process log product type of this LogRecordJDO
     */
    public String getInstanceLogProductType(){
       return CommonLogManager.getLogRecordJDO(this.logJDO).getLogProductType();
    }  
    
    /**
     * Applies to all threads, like setHostname.
     */
    public void setTimeZone(TimeZone timeZone) {
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setTimeZone(timeZone);
        CommonLogManager.updateLogRecordJDO(this.logJDO, logRecordJDO);
    }
    
    public TimeZone getTimeZone() {
        return CommonLogManager.getLogRecordJDO(this.logJDO).getTimeZone();
    }

    /**
     * Sets the instance's TimeZone  of this <code>LogRecordJDO</code> object
     * @param timeZone the time zone
     */
    public void setInstanceTimeZone(TimeZone timeZone) {
        // This thread only, like setInstanceHostname.
        LogRecordJDO logRecordJDO = CommonLogManager.getLogRecordJDO(this.logJDO);
        logRecordJDO.setTimeZone(timeZone);
        CommonLogManager.updateInstanceLogRecordJDO(this.logJDO, logRecordJDO);
    }
    
    /**
     * Reads the same thread copy as getTimeZone.
     */
    public TimeZone getInstanceTimeZone() {
        return CommonLogManager.getLogRecordJDO(this.logJDO).getTimeZone();
    }

}
