/*
 * Sets four layout options on one file appender, logs an error with an exception through this
 * framework's logger and a warning through plain log4j, and checks how each option shows in the
 * file.
 */
package com.jaltatia.common.logging.client;

import static org.junit.Assert.assertTrue;

import com.jaltatia.common.logging.helper.LogRecordJDO;

import java.io.File;

import org.junit.Test;

/**
 * The layout options Throwable, Facility, JdoOverwrite and DisplayPathOnDebug, set in log4j properties
 * (LocalizedMessage is in CodedEventTest).
 */
public class FormatterOptionsTest
	{
	/** A record type that the JdoOverwrite option names. */
	public static class GatewayRecord extends LogRecordJDO
		{
		public GatewayRecord()
			{
			// JdoOverwrite names this class, and the hostname set here replaces the host field of
			// every line.
			setHostname("gateway");
			}
		}

	@Test
	public void layoutOptionsShapeTheLine() throws Exception
		{
		File log = new File(LogTestSupport.logDirectory(), "options.log");
		log.delete();
		LogTestSupport.configure(LogTestSupport.join(LogTestSupport.fileAppender("options", log,
				"Throwable=true", "Facility=3", "DisplayPathOnDebug=true", "JdoOverwrite=" + GatewayRecord.class.getName()),
				"log4j.logger.options=INFO, options"));

		Logger.getLogger("options").error("it failed", new IllegalStateException("broken"));
		org.apache.log4j.Logger.getLogger("options").warn("a plain log4j message");

		String line = LogTestSupport.read(log);
		// Facility=3 gives priority 3 * 8 + 3 = 27 for ERROR.
		assertTrue(line, line.startsWith("<27>"));
		assertTrue(line, line.contains(" gateway "));
		// DisplayPathOnDebug puts the calling class before the message, and the plain log4j call
		// gets it too.
		assertTrue(line, line.contains("| 0 " + FormatterOptionsTest.class.getName() + " it failed>"));
		assertTrue(line, line.contains("- java.lang.IllegalStateException: broken"));
		assertTrue(line, line.contains("=== End of Stack Trace ==="));
		assertTrue(line, line.contains("| 0 " + FormatterOptionsTest.class.getName() + " a plain log4j message"));
		}
	}
