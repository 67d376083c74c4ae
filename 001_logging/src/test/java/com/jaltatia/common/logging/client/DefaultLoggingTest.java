package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * L1: with no log4j configuration a logger writes through the default properties to
 * $JALTATIA_LOG/mgmt/logs/default.debug.log, in the common format, down to FINE.
 */
public class DefaultLoggingTest
	{
	@Test
	public void plainMessagesGoToTheDefaultLogInTheCommonFormat() throws Exception
		{
		File defaultLog = new File(LogTestSupport.logDirectory(), "default.debug.log");
		defaultLog.delete();

		Logger logger = Logger.getLogger(DefaultLoggingTest.class);
		logger.setHostname("host1");
		logger.setProcessName("proc");
		logger.setProcessId("42");
		logger.setLogProductType("com.jaltatia.Test");
		logger.error("an error");
		logger.fine("a fine message");
		logger.finer("a finer message");
		logger.finest("a finest message");

		String log = LogTestSupport.read(defaultLog);
		assertTrue(log, log.matches("(?s)<11>\\w{3} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d host1 proc\\[42\\]: \\S+ \\d{4} \\d{3} 1 "
				+ "com\\.jaltatia\\.Test \\| 0 an error\\R.*"));
		assertTrue(log, log.contains("| 0 a fine message"));
		assertFalse(log, log.contains("finer"));
		assertFalse(log, log.contains("finest"));
		}
	}
