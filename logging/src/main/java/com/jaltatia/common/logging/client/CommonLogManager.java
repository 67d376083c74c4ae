/*
 * Hands out Logger instances from a static cache and keeps the LogRecordJDO templates they log
 * with. A master map holds one JDO per key under its own lock, and each thread keeps private
 * clones in a ThreadLocal map. Any master update swaps in a fresh ThreadLocal, so every thread's
 * cached clones are dropped and recloned on next use. A shared ClientPropertyWatch, created when
 * the class loads, drives configuration reloads through checkConfig.
 */
package com.jaltatia.common.logging.client;

import com.jaltatia.common.logging.helper.LogRecordJDO;

import java.rmi.server.UID;
import java.util.HashMap;
import java.util.TimeZone;

public class CommonLogManager
	{
	static HashMap<String,Logger> staticLoggerList = new HashMap<String,Logger>();	
	static volatile ThreadLocalJDOList jdoHolder = new ThreadLocalJDOList();
	static HashMap<String,LogRecordJDO > staticJdoList = new HashMap<String,LogRecordJDO>();
	static Logger rootLogger = null;
	
	protected static ClientPropertyWatch propertyChecker = new ClientPropertyWatch();
	
	public static synchronized Logger getLogger(String className)
		{
		Logger rtnLogger = staticLoggerList.get(className);	
		if (rtnLogger==null)
			{
			rtnLogger = new Logger(className);
			rtnLogger.setJDO(className);
			staticLoggerList.put(className,	rtnLogger);			
			}		

		return 		rtnLogger;		
		}
	
	public static void checkConfig()
		{
			propertyChecker.check();
		}
	public static synchronized Logger	getLogger(String className,UID uid)
		{
		// Loggers are cached per class and UID pair, but their JDO key is the UID alone, so all
		// loggers created with the same UID share one master JDO.
		Logger rtnLogger = staticLoggerList.get(className+":"+uid);	
		if (rtnLogger==null)
			{
			rtnLogger = new Logger(className);
			rtnLogger.setJDO(uid.toString());
			staticLoggerList.put(className+":"+uid, rtnLogger);			
			}
	
		return 		rtnLogger;		
		}
	
	public static synchronized Logger getRootLogger()
		{
		if (rootLogger==null)
			{
			rootLogger = new Logger();
			rootLogger.setJDO("rootLogger");
			}
		return rootLogger;
		}
	

	public static void initializeJDO(String logRecordKey
								,String logHostName
								,String logProcessID
								,String logProcessName
								,TimeZone systemTimeZone
								,String logProductType
								)
		{			
		initializeLogRecordJDO( logRecordKey
							 , logHostName
							 , logProcessID
							 , logProcessName
							 , systemTimeZone
							 , logProductType
								);
		}
	
	/**
	 * 	
	 * Initialize the hashed Global JDO map with the correct information about the Logger type. 
	 * 
	 * @param instanceID
	 * @param logHostName
	 * @param logProcessID
	 * @param logProcessName
	 * @param systemTimeZone
	 * @param logProductType
	 */
	public static void initializeJDO(UID instanceID
									,String logHostName
									,String logProcessID
									,String logProcessName
									,TimeZone systemTimeZone
									,String logProductType
									)
									
		{		
		initializeLogRecordJDO( instanceID.toString()
							,	logHostName
							,   logProcessID
							,   logProcessName
							,  systemTimeZone
							, logProductType
							);	
		}
	
	private static void initializeLogRecordJDO(String logRecordKey
											 ,String logHostName
											 ,String logProcessID
											 ,String logProcessName
											 ,TimeZone systemTimeZone
											 ,String logProductType
											)
		{	
		LogRecordJDO tempJDO = new LogRecordJDO();
		tempJDO.setHostname(logHostName);
		tempJDO.setProcessId(logProcessID);
		tempJDO.setProcessName(logProcessName);
		tempJDO.setTimeZone(systemTimeZone);
		tempJDO.setLogProductType(logProductType);
		
		synchronized(staticJdoList)
			{
			// Replacing the volatile holder discards every thread's clones at once. Without it,
			// threads would keep logging with the JDO they cloned before this update.
			jdoHolder = new ThreadLocalJDOList();
			staticJdoList.put(logRecordKey, tempJDO);
			}
		}
		
	protected static LogRecordJDO getLogRecordJDO(String instanceID) 
		{
		// Served from this thread's own map without locking. A miss is filled with a clone of the
		// master below.
		LogRecordJDO rtnJDO = jdoHolder.getList().get(instanceID);
		LogRecordJDO masterJDO;
		synchronized(staticJdoList)
			{
			masterJDO = staticJdoList.get(instanceID);
			if (masterJDO==null)
				{
				// An unknown key gets an empty master, which stays in the map so later calls and
				// updates share it.
				masterJDO = new LogRecordJDO();			
				staticJdoList.put(instanceID,masterJDO);
				}
			}
		if (rtnJDO==null)
			{
			// Example: after updateLogRecordJDO("k", j), thread A's next call finds its new map
			// empty and stores its own clone of j, so later edits A makes to that clone stay
			// private to A.
			rtnJDO = masterJDO.clone();
			jdoHolder.getList().put(instanceID, rtnJDO);
			}
		
		return rtnJDO;
		}
	
	
	
	protected static void updateLogRecordJDO(String instanceID,LogRecordJDO inputJDO)
		{
		synchronized(staticJdoList)
			{
			jdoHolder = new ThreadLocalJDOList();
			staticJdoList.put(instanceID, inputJDO);
			}
		}
	
	protected static void updateInstanceLogRecordJDO(String instanceID,LogRecordJDO inputJDO)
		{
		// Stores the given object as is in this thread's map only. It is lost at the next master
		// update, which replaces the holder.
		jdoHolder.getList().put(instanceID, inputJDO);
		}
	
	static class ThreadLocalJDOList extends ThreadLocal<HashMap<String, LogRecordJDO>> {
		 
		   @Override
		    public HashMap<String, LogRecordJDO> initialValue() {
			   return new HashMap<String, LogRecordJDO>();
		    }
		 
		    public HashMap<String, LogRecordJDO> getList() {
		        return super.get();
		    }
		}
	}
