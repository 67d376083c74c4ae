/*
 * Sets record attributes for logger testConsole through initializeJDO, runs a JDOThread to its
 * end, then logs from the main thread and checks that the thread's process id appears only in its
 * own lines.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Record attributes set for all threads (CommonLogManager.initializeJDO) or for one thread
 * only (setInstanceX, as JDOThread does with its process id).
 */
public class RecordAttributesTest
	{
	@Test
	public void instanceAttributesHoldForTheirThreadOnly() throws Exception
		{
		File log = new File(LogTestSupport.logDirectory(), "attributes.log");
		log.delete();
		LogTestSupport.configure(LogTestSupport.join(LogTestSupport.fileAppender("attributes", log),
				"log4j.logger.testConsole=ALL, attributes"));
		CommonLogManager.initializeJDO("testConsole", "hostA", "100", "console", TimeZone.getTimeZone("UTC"), "com.jaltatia.Console");

		JDOThread jdoThread = new JDOThread();
		jdoThread.setName("t1");
		jdoThread.setRepeat(1);
		Thread thread = new Thread(jdoThread);
		thread.start();
		// Joining first makes the main thread's line the last one, as the final match needs.
		thread.join();
		Logger.getLogger("testConsole").info("from main");

		String lines = LogTestSupport.read(log);
		assertTrue(lines, lines.contains(" hostA console[t1sleep]: "));
		assertTrue(lines, lines.contains("com.jaltatia.Console | 2 org.nameSpace0 AU01652 "));
		// The main line still shows process id 100 from initializeJDO, and its time zone field is
		// a signed offset.
		assertTrue(lines, lines.matches("(?s).* hostA console\\[100\\]: [+-]\\d\\d:\\d\\d \\d{4} \\d{3} 1 com.jaltatia.Console \\| 0 from main\\R"));
		}
	}
