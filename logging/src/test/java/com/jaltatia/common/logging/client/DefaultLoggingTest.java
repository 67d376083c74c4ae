/*
 * Checks that a logger with no configuration writes common-format lines to default.debug.log down
 * to FINE, and that concurrent getLogger calls for one new name return one instance.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * With no log4j configuration a logger writes through the default properties to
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
		// <11> is facility 1 times 8 plus severity 3 for ERROR, followed by a syslog time stamp
		// with a space-padded day, the host, the process name with its id in brackets, four
		// fields, the product type and | 0 with the plain message.
		assertTrue(log, log.matches("(?s)<11>\\w{3} [ \\d]\\d \\d\\d:\\d\\d:\\d\\d host1 proc\\[42\\]: \\S+ \\d{4} \\d{3} 1 "
				+ "com\\.jaltatia\\.Test \\| 0 an error\\R.*"));
		assertTrue(log, log.contains("| 0 a fine message"));
		// The fine line does not contain finer, so these checks see only the FINER and FINEST
		// messages, which the FINE threshold drops.
		assertFalse(log, log.contains("finer"));
		assertFalse(log, log.contains("finest"));
		}

	@Test
	public void threadsAskingForOneNameAtOnceShareOneLogger() throws Exception
		{
		ExecutorService threads = Executors.newFixedThreadPool(8);
		try
			{
			// Each round uses a new name, so the eight tasks, released together by the latch, race
			// to create that logger.
			for (int round = 0; round < 50; round++)
				{
				String name = "shared" + round;
				CountDownLatch start = new CountDownLatch(1);
				List<Future<Logger>> loggers = new ArrayList<Future<Logger>>();
				for (int i = 0; i < 8; i++)
					{
					loggers.add(threads.submit(() -> { start.await(); return Logger.getLogger(name); }));
					}
				start.countDown();
				for (Future<Logger> logger : loggers)
					{
					assertSame(name, loggers.get(0).get(), logger.get());
					}
				}
			}
		finally
			{
			threads.shutdown();
			}
		}
	}
