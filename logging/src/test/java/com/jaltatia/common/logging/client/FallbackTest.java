package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * An appender that fails is replaced by a backup file appender; the error and the
 * next events go to $JALTATIA_LOG/mgmt/logs/&lt;appender&gt;.error.log; where no backup can be made, logging goes on.
 */
public class FallbackTest
	{
	@Test
	public void aFailingAppenderFallsBackToItsErrorLog() throws Exception
		{
		// Deleted first, so only this run's error and events are read.
		File errorLog = new File(LogTestSupport.logDirectory(), "refusingdb.error.log");
		errorLog.delete();
		// Nothing is expected to listen on loopback port 1, so every write fails. bufferSize=1
		// sends each event at once, so the first error already reaches the database.
		LogTestSupport.configure(
				"log4j.logger.fallback=INFO, refusingdb",
				"log4j.appender.refusingdb=com.jaltatia.common.logging.client.DBAppender",
				"log4j.appender.refusingdb.URL=jdbc:postgresql://127.0.0.1:1/logging",
				"log4j.appender.refusingdb.bufferSize=1",
				"log4j.appender.refusingdb.layout=com.jaltatia.common.logging.client.CommonLoggingLayout");

		Logger logger = Logger.getLogger("fallback");
		// This event is lost; its failure triggers the replacement, so the next event goes to the
		// backup appender.
		logger.error("lost with the database");
		logger.error("kept by the backup appender");

		String log = LogTestSupport.read(errorLog);
		assertTrue(log, log.contains("log4j error: Failed to excute sql"));
		assertTrue(log, log.contains("FB: Replacing [refusingdb] by [default-fallback] in logger [fallback]."));
		assertTrue(log, log.contains("| 0 kept by the backup appender"));
		}

	@Test
	public void aFallbackThatCannotBeMadeLeavesTheCallerLogging() throws Exception
		{
		// a folder stands where the error log and the backup appender's file would be made
		new File(LogTestSupport.logDirectory(), "blockeddb.error.log").mkdirs();
		// Same setup as above, but the folder blocks both the error log and the backup file.
		LogTestSupport.configure(
				"log4j.logger.nofallback=INFO, blockeddb",
				"log4j.appender.blockeddb=com.jaltatia.common.logging.client.DBAppender",
				"log4j.appender.blockeddb.URL=jdbc:postgresql://127.0.0.1:1/logging",
				"log4j.appender.blockeddb.bufferSize=1",
				"log4j.appender.blockeddb.layout=com.jaltatia.common.logging.client.CommonLoggingLayout");

		Logger logger = Logger.getLogger("nofallback");
		logger.error("lost with the database");
		logger.error("lost again");
		// The replacement failed, yet the logger still has an appender and no exception reached
		// the caller.
		assertTrue(logger.getAllAppenders().hasMoreElements());
		}
	}
